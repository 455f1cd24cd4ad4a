/*
 * Runs as a Robolectric test but asserts nothing. It prints every log to standard output, builds
 * PokerActivity with both helpers' native callbacks shadowed, and calls each method the native
 * side uses, one after another. Results come back as printed return values, as logs under the
 * Batch, Emarsys and NativeSide tags, and as a final listing of NativeSide.CALLS in arrival order.
 * Main-looper work is run with idle, and callbacks are waited for with awaitCalls, whose count is
 * the running total.
 */
package com.bralevo;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.bralevo.platform.AndroidBiometricAuth;
import com.bralevo.platform.AndroidNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;

// The start: launches the app and plays what the native game side does through JNI, printing what it gets back.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeSide.ShadowAndroidNative.class, NativeSide.ShadowAndroidBiometricAuth.class})
public class NativeSideExample {
    @Test
    public void playNativeSide() throws Exception {
        // Set before the activity is built, so its startup logs print too.
        ShadowLog.stream = System.out;
        // Installed before the activity, because creating the activity builds the biometric
        // helper.
        AndroidKeyStoreStandIn.install();
        PokerActivity activity = Robolectric.buildActivity(PokerActivity.class).setup().get();
        AndroidNative androidNative = activity.m_androidNative;
        AndroidBiometricAuth biometricAuth = activity.m_androidBiometricAuth;

        androidNative.StartVibration();
        System.out.println("getSerialNumber: " + androidNative.getSerialNumber());
        System.out.println("getUUIDNumber: " + androidNative.getUUIDNumber());
        androidNative.RequestFirebaseToken();
        idle();
        androidNative.RequestAdvertisingInfo();
        NativeSide.awaitCalls(2);
        androidNative.SetEmarsysContactFieldValue("player@example.com");
        androidNative.SetBatchUserID("player-42");
        // An empty ID resets the Batch user and is logged as null.
        androidNative.SetBatchUserID("");

        // The fingerprint feature is turned on and one finger is enrolled, so
        // GetDeviceBiometricEnabled prints true.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ((ShadowFingerprintManager) Shadow.extract(activity.getSystemService(FingerprintManager.class))).setDefaultFingerprints(1);
        System.out.println("GetDeviceBiometricEnabled: " + biometricAuth.GetDeviceBiometricEnabled());
        System.out.println("SavePortalCredentialsToSecureStorage: " + biometricAuth.SavePortalCredentialsToSecureStorage("player", "secret"));

        biometricAuth.RequestBiometricAuthentication();
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        // SaveCredentialsToSecureStorage was never called, so this third call carries the portal
        // username and password.
        NativeSide.awaitCalls(3);

        biometricAuth.RequestBiometricAuthentication();
        idle();
        // Cancelling the open prompt gives the fourth call, FAILED.
        biometricAuth.CancelBiometricAuthentication();
        idle();
        NativeSide.awaitCalls(4);

        System.out.println("The native side received:");
        for (String call : NativeSide.CALLS) {
            System.out.println("  " + call);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
