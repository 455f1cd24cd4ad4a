/*
 * Robolectric tests of the fingerprint login in AndroidBiometricAuth, driven through the helper
 * that PokerActivity builds. Each test clears the recorded native calls, installs
 * AndroidKeyStoreStandIn and builds the activity, then plays the device's answers with
 * ShadowBiometricPrompt. It then compares NativeSide.CALLS, in order, with the expected callbacks.
 * Prompt results run on the main looper, so every step is followed by idle, and callbacks are
 * waited for with awaitCalls before asserting.
 */
package com.bralevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.util.Base64;

import com.bralevo.platform.AndroidBiometricAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeSide.ShadowAndroidBiometricAuth.class)
public class AndroidBiometricAuthTest {
    /**
     * Recorded form of the argument-less callbacks: the method name followed by an empty list,
     * "[]".
     */
    private static final String CANCEL = "cppOnProcessCancelBiometricAuthentication[]";
    private static final String FAILED = "cppOnProcessFailedBiometricAuthentication[]";
    /**
     * Ends the current prompt with a recognised fingerprint.
     */
    private static final Runnable SUCCEED = ShadowBiometricPrompt::authenticateCurrentSessionSuccessfully;
    /**
     * Rejects one finger; as the third-attempt test shows, the prompt stays open for another try.
     */
    private static final Runnable FAIL = ShadowBiometricPrompt::failCurrentSessionOnce;

    private PokerActivity activity;
    private AndroidBiometricAuth biometricAuth;

    @Before
    public void start() {
        // CALLS is static, so without clearing, the previous test's calls would lead the list.
        NativeSide.CALLS.clear();
        // Installed before the activity, because creating the activity builds the biometric
        // helper.
        AndroidKeyStoreStandIn.install();
        activity = Robolectric.buildActivity(PokerActivity.class).setup().get();
        biometricAuth = activity.m_androidBiometricAuth;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Runnable error(int errorCode) {
        return () -> ShadowBiometricPrompt.authenticateCurrentSessionWithError(errorCode, "error " + errorCode);
    }

    // asks for a fingerprint login, then the device answers it in turn with each of the given actions
    private void login(Runnable... device) {
        biometricAuth.RequestBiometricAuthentication();
        // Idle once first, so the prompt is showing before the device gives its first answer.
        idle();
        for (Runnable action : device) {
            action.run();
            idle();
        }
    }

    @Test
    public void biometricsNeedFingerprintFeatureAndEnrolledFinger() {
        // False with neither the feature nor a finger, still false with only the feature, and true
        // once one finger is also enrolled.
        assertFalse(biometricAuth.GetDeviceBiometricEnabled());
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        assertFalse(biometricAuth.GetDeviceBiometricEnabled());
        ((ShadowFingerprintManager) Shadow.extract(activity.getSystemService(FingerprintManager.class))).setDefaultFingerprints(1);
        assertTrue(biometricAuth.GetDeviceBiometricEnabled());
    }

    @Test
    public void successHandsStoredCredentialsElsePortalOnesElseFails() throws Exception {
        // Nothing is saved yet, so even a recognised finger gives FAILED.
        login(SUCCEED);
        NativeSide.awaitCalls(1);
        // With nothing else stored, a success hands these portal credentials on as username and
        // password.
        biometricAuth.SavePortalCredentialsToSecureStorage("player", "secret");
        login(SUCCEED);
        NativeSide.awaitCalls(2);
        biometricAuth.SaveCredentialsToSecureStorage("stored-credentials");
        // Kept in the fingerprint_settings preferences under credentials as Base64 text whose
        // decoded bytes don't contain the plain string.
        String stored = activity.getSharedPreferences("fingerprint_settings", 0).getString("credentials", "");
        assertFalse(new String(Base64.decode(stored, Base64.DEFAULT), "UTF-8").contains("stored-credentials"));
        // Both kinds are now stored and the stored credentials win, sent with an empty username.
        login(SUCCEED);
        NativeSide.awaitCalls(3);
        assertEquals(Arrays.asList(FAILED, "cppOnProcessBiometricAuthentication[player, secret]",
                "cppOnProcessBiometricAuthentication[, stored-credentials]"), NativeSide.CALLS);
    }

    @Test
    public void negativeButtonAndUserCancelCancelOtherErrorsFail() throws Exception {
        // Four logins without waiting in between: codes 13 and 10 (negative button and user
        // cancel, as the test's name has it) give CANCEL, and 11 and 7 give FAILED.
        login(error(13));
        login(error(10));
        login(error(11));
        login(error(7));
        NativeSide.awaitCalls(4);
        assertEquals(Arrays.asList(CANCEL, CANCEL, FAILED, FAILED), NativeSide.CALLS);
    }

    @Test
    public void thirdFailedAttemptFailsAndEachRequestCountsAnew() throws Exception {
        // Two rejected fingers and then error 10 give CANCEL, not FAILED, because the limit is
        // three.
        login(FAIL, FAIL, error(10));
        NativeSide.awaitCalls(1);
        // If the count carried over, this request's first FAIL would be the third overall (2+1)
        // and give FAILED, but the expected result is CANCEL again.
        login(FAIL, FAIL, error(10));
        NativeSide.awaitCalls(2);
        // The third rejection alone gives FAILED, with no error code needed.
        login(FAIL, FAIL, FAIL);
        NativeSide.awaitCalls(3);
        assertEquals(Arrays.asList(CANCEL, CANCEL, FAILED), NativeSide.CALLS);
    }

    @Test
    public void cancelEndsThePromptAndTheNativeSideIsToldItFailed() throws Exception {
        login();
        // Called while the prompt is showing; after idle the prompt is gone and the native side
        // gets FAILED, not CANCEL.
        biometricAuth.CancelBiometricAuthentication();
        idle();
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        NativeSide.awaitCalls(1);
        assertEquals(Collections.singletonList(FAILED), NativeSide.CALLS);
    }
}
