// Stand-in for the native (C++) game side, which can't be had here: Robolectric shadows of the helpers' native
// cppOnProcess... methods that record each call, with its arguments, and log it.
package com.bralevo;

import android.util.Log;

import com.bralevo.platform.AndroidBiometricAuth;
import com.bralevo.platform.AndroidNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NativeSide {
    // each call as its name and arguments, e.g. "cppOnProcessAdvertisingId[id]"; the calls come from several threads
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    static void received(String method, Object... args) {
        String call = method + Arrays.asList(args);
        CALLS.add(call);
        Log.i("NativeSide", call);
    }

    // waits, five seconds at the most, until the native side has received n calls in all
    public static void awaitCalls(int n) throws InterruptedException {
        for (int i = 0; (i < 500) && (CALLS.size() < n); i++) {
            Thread.sleep(10);
        }
    }

    @Implements(AndroidNative.class)
    public static class ShadowAndroidNative {
        @Implementation
        protected void cppOnProcessFirebaseToken(String strToken) {
            received("cppOnProcessFirebaseToken", strToken);
        }

        @Implementation
        protected void cppOnProcessAdvertisingId(String adsId) {
            received("cppOnProcessAdvertisingId", adsId);
        }
    }

    @Implements(AndroidBiometricAuth.class)
    public static class ShadowAndroidBiometricAuth {
        @Implementation
        protected void cppOnProcessBiometricAuthentication(String username, String password) {
            received("cppOnProcessBiometricAuthentication", username, password);
        }

        @Implementation
        protected void cppOnProcessCancelBiometricAuthentication() {
            received("cppOnProcessCancelBiometricAuthentication");
        }

        @Implementation
        protected void cppOnProcessFailedBiometricAuthentication() {
            received("cppOnProcessFailedBiometricAuthentication");
        }
    }
}
