// Stand-in for Firebase Messaging, whose token only Google Play services and Google's servers give:
// it hands out a token of its own, a random UUID made once per process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseMessaging {
    private static final FirebaseMessaging s_instance = new FirebaseMessaging();

    private final String m_token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return s_instance;
    }

    public Task<String> getToken() {
        // Already complete; Firebase's task completes later, asynchronously.
        return Tasks.forResult(m_token);
    }
}
