/*
 * On creation, hands the activity to BatchPushServices first and only then builds one
 * AndroidNative and one AndroidBiometricAuth from it. Each new creation makes fresh helpers, and
 * the package-private fields let the tests in this package reach them after setup.
 */
package com.bralevo;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.bralevo.batch.BatchPushServices;
import com.bralevo.platform.AndroidBiometricAuth;
import com.bralevo.platform.AndroidNative;

// The launcher activity: starts push and creates the helpers that the native game side calls through JNI.
public class PokerActivity extends FragmentActivity {
    AndroidNative m_androidNative;
    AndroidBiometricAuth m_androidBiometricAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BatchPushServices.setMainActivity(this);

        m_androidNative = new AndroidNative(this);
        m_androidBiometricAuth = new AndroidBiometricAuth(this);
    }
}
