// Stand-in for the Batch push SDK, which no registry here serves: it keeps what it is given and logs it under the tag "Batch".
package com.batch.android;

import android.util.Log;

public final class Batch {
    static final String TAG = "Batch";

    private static Config s_config;
    private static int s_smallIconResourceId;
    private static String s_userIdentifier;

    public static void setConfig(Config config) {
        s_config = config;
        Log.i(TAG, "config api key: " + config.apiKey);
    }

    public static final class Push {
        public static void setSmallIconResourceId(int resourceId) {
            s_smallIconResourceId = resourceId;
            Log.i(TAG, "push small icon: " + resourceId);
        }
    }

    public static final class User {
        public static Editor editor() {
            return new Editor();
        }
    }

    public static final class Editor {
        private String m_identifier;

        public Editor setIdentifier(String identifier) {
            m_identifier = identifier;
            return this;
        }

        public void save() {
            s_userIdentifier = m_identifier;
            Log.i(TAG, "user identifier: " + m_identifier);
        }
    }
}
