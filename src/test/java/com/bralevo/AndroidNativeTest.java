/*
 * Robolectric tests of AndroidNative, the helper that PokerActivity builds for the native side.
 * Device state is set through Robolectric shadows: the vibrator, system properties and
 * Build.SERIAL. Results are read from return values, from the calls NativeSide records for the
 * shadowed native callbacks, and from the messages logged under the Batch and Emarsys tags. The
 * log buffer is cleared after setup, because starting the activity already logs under the Batch
 * tag.
 */
package com.bralevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;

import com.bralevo.platform.AndroidNative;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeSide.ShadowAndroidNative.class)
public class AndroidNativeTest {
    private PokerActivity activity;
    private AndroidNative androidNative;

    @Before
    public void start() {
        // CALLS is static, so it is emptied before setup and earlier tests' callbacks aren't
        // counted.
        NativeSide.CALLS.clear();
        activity = Robolectric.buildActivity(PokerActivity.class).setup().get();
        androidNative = activity.m_androidNative;
        ShadowLog.clear();
    }

    /**
     * Messages only, in the order they were logged.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void vibratesHalfASecondOnlyWithAVibrator() {
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        // Without a vibrator, StartVibration does nothing.
        vibrator.setHasVibrator(false);
        androidNative.StartVibration();
        assertFalse(vibrator.isVibrating());

        vibrator.setHasVibrator(true);
        androidNative.StartVibration();
        assertTrue(vibrator.isVibrating());
        // The vibration asked for lasts 500 ms.
        assertEquals(500, vibrator.getMilliseconds());
    }

    @Test
    public void serialNumberIsFirstNonEmptyPropertyThenBuildSerialElseNull() {
        String[] keys = {"gsm.sn1", "ril.serialnumber", "ro.serialno", "sys.serialnumber"};
        for (String key : keys) {
            // All four are set at first, and each later round expects the current key's value and
            // then blanks it, so the array order is the lookup order: with all set, the result is
            // gsm.sn1-serial; after gsm.sn1 is blanked, it is ril.serialnumber-serial.
            ShadowSystemProperties.override(key, key + "-serial");
        }
        for (String key : keys) {
            assertEquals(key + "-serial", androidNative.getSerialNumber());
            ShadowSystemProperties.override(key, "");
        }
        // Build.SERIAL counts only once all four properties are empty; it is set by reflection
        // because the field is static final.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "build-serial");
        assertEquals("build-serial", androidNative.getSerialNumber());
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "");
        // When Build.SERIAL is empty as well, the result is null, not an empty string.
        assertNull(androidNative.getSerialNumber());
    }

    @Test
    public void uuidIsNewOnEachCall() {
        String uuid = androidNative.getUUIDNumber();
        // A round trip through UUID.fromString checks that the value is in UUID's lowercase
        // hyphenated form.
        assertEquals(uuid, UUID.fromString(uuid).toString());
        // Two calls give different values, so nothing is cached.
        assertNotEquals(uuid, androidNative.getUUIDNumber());
    }

    @Test
    public void nativeSideReceivesPushToken() {
        androidNative.RequestFirebaseToken();
        // Idling runs the queued main-looper work that passes the token to the native side.
        shadowOf(Looper.getMainLooper()).idle();
        // FirebaseMessaging makes one token per process, so asking again yields the same token the
        // helper got.
        assertEquals(Collections.singletonList("cppOnProcessFirebaseToken[" + FirebaseMessaging.getInstance().getToken().getResult() + "]"),
                NativeSide.CALLS);
    }

    @Test
    public void nativeSideReceivesAdvertisingId() throws Exception {
        androidNative.RequestAdvertisingInfo();
        // Waited for by polling, not by idling the main looper.
        NativeSide.awaitCalls(1);
        // The id is fixed for the process, so it matches what the helper sent.
        assertEquals(Collections.singletonList("cppOnProcessAdvertisingId[" + AdvertisingIdClient.getAdvertisingIdInfo(activity).getId() + "]"),
                NativeSide.CALLS);
    }

    @Test
    public void contactReachesEmarsys() {
        androidNative.SetEmarsysContactFieldValue("player@example.com");
        // The contact reaches Emarsys.setContact unchanged.
        assertEquals(Collections.singletonList("contact: player@example.com"), logs("Emarsys"));
    }

    @Test
    public void batchUserIdIsSavedAndResetByEmptyOrNull() {
        androidNative.SetBatchUserID("player-42");
        androidNative.SetBatchUserID("");
        androidNative.SetBatchUserID(null);
        // An empty string is saved as a null identifier, the same as null itself.
        assertEquals(Arrays.asList("user identifier: player-42", "user identifier: null", "user identifier: null"), logs("Batch"));
    }
}
