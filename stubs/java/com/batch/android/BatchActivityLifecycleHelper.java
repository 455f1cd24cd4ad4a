// Stand-in for the Batch push SDK's lifecycle helper (see Batch): logs the activities that start and stop.
package com.batch.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class BatchActivityLifecycleHelper implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityStarted(Activity activity) {
        // Only logged here; Batch's helper passes the activity to Batch.onStart instead.
        Log.i(Batch.TAG, "activity started: " + activity.getClass().getName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.i(Batch.TAG, "activity stopped: " + activity.getClass().getName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
