// Stand-in for Firebase Messaging, whose token only Google Play services and Google's servers give:
// it hands out a token of its own, made once per process from random data.
package com.google.firebase.messaging;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public final class FirebaseMessaging {
    private static final FirebaseMessaging s_instance = new FirebaseMessaging();

    private final String m_token;

    private FirebaseMessaging() {
        byte[] random = new byte[32];
        new SecureRandom().nextBytes(random);
        m_token = Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static FirebaseMessaging getInstance() {
        return s_instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(m_token);
    }
}
