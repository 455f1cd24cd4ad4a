/*
 * Configures the Batch push SDK from a main activity: it reads an API key from the app's XML
 * settings and, only when that key is non-empty, sets the notification small icon, installs the
 * Batch config and registers Batch's lifecycle helper on the Application. The activity is kept in
 * a static field. Every failure is caught and printed, so a missing key or a failing step leaves
 * push unconfigured instead of throwing to the caller.
 */
package com.bralevo.batch;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.batch.android.Batch;
import com.batch.android.BatchActivityLifecycleHelper;
import com.batch.android.Config;
import com.bralevo.xmlParser.JavaXMLParser;

public class BatchPushServices {

    private static Activity m_activity = null;

    public static void setMainActivity(Activity activity) {
        try {
            Log.i("BatchPushServices", "===== BatchPushServices setMainActivity");

            m_activity = activity;

            String batchApiKey = JavaXMLParser.getInstance().GetXMLValueAsString("mobile.batch.push.android.api.key");
            if ((batchApiKey != null) && (!batchApiKey.isEmpty())) {
                Log.i("BatchPushServices", "===== BatchPushServices batch api key exists");

                // Stays 0 when the manifest meta-data lookup throws or has no entry under that
                // key, since Bundle.getInt defaults to 0, and 0 is then what gets passed on.
                int smallIconId = 0;

                try {
                    ApplicationInfo ai = m_activity.getPackageManager().getApplicationInfo(m_activity.getPackageName(), PackageManager.GET_META_DATA);

                    if(ai != null){
                        Bundle metaData = ai.metaData;
                        smallIconId = metaData.getInt("com.google.firebase.messaging.default_notification_icon");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Batch.Push.setSmallIconResourceId(smallIconId);

                Config batchAppConfig = new Config(batchApiKey);

                Batch.setConfig(batchAppConfig);

                if (m_activity.getApplication() != null) {
                    m_activity.getApplication().registerActivityLifecycleCallbacks(new BatchActivityLifecycleHelper());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
