// Stand-in for the Batch push SDK, which no registry here serves: it logs what it is given under the tag "Batch".
package com.batch.android;

import android.util.Log;

public final class Batch {
    static final String TAG = "Batch";

    public static void setConfig(Config config) {
        Log.i(TAG, "config api key: " + config.apiKey);
    }

    public static final class Push {
        public static void setSmallIconResourceId(int resourceId) {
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

        /**
         * Only logs here; the Batch SDK's save applies the identifier to the user.
         */
        public void save() {
            Log.i(TAG, "user identifier: " + m_identifier);
        }
    }
}
