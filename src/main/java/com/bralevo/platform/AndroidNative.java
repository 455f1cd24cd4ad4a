/*
 * Gives native code access to device services: vibration, a device serial number, a random UUID,
 * the Firebase messaging token, the advertising ID, and user identifiers for Emarsys and Batch.
 * Calls that need no waiting return a result directly. The Firebase token and advertising ID
 * arrive later through native callbacks, one from a task listener and one from a worker thread.
 * Every external call catches and prints its exceptions instead of throwing back to the caller.
 */
package com.bralevo.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import androidx.annotation.NonNull;

import com.batch.android.Batch;
import com.emarsys.Emarsys;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bralevo.PokerLog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

public class AndroidNative {
    private final Activity m_activity;
    private Vibrator m_vibrator;

    public AndroidNative(Activity activity) {
        PokerLog.i("===== AndroidNative", "AndroidNative");

        m_activity = activity;

        // Both branches fetch the same vibrator service and differ only in the log line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            m_vibrator = (Vibrator) m_activity.getSystemService(Context.VIBRATOR_SERVICE);
            PokerLog.i("===== AndroidNative", ">= Build.VERSION_CODES.M");
        }
        else {
            m_vibrator = (Vibrator) m_activity.getSystemService(Context.VIBRATOR_SERVICE);
            PokerLog.i("===== AndroidNative", "< Build.VERSION_CODES.M");
        }
    }

    public void StartVibration() {
        // Vibrates once for 500 ms, as a one-shot VibrationEffect from API level O and through the
        // older vibrate(long) call below that.
        if (m_vibrator.hasVibrator()) {
            PokerLog.i("===== Android Vibration", "hasVibrator");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                m_vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                PokerLog.i("===== Android Vibration Started", ">= Build.VERSION_CODES.O");
            }
            else {
                m_vibrator.vibrate(500);
                PokerLog.i("===== Android Vibration Started", "< Build.VERSION_CODES.O");
            }
        } else {
            PokerLog.i("===== Android Vibration", "No vibrator");
        }
    }

    /**
     * Returns the first non-empty value among four system properties read through the hidden
     * SystemProperties.get, then Build.SERIAL. It returns null if all of them are empty or if
     * reflection throws.
     */
    public String getSerialNumber() {
        String serial = null;

        try {
            @SuppressLint("PrivateApi") Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);

            // Passing c as the receiver works because get is static, and invoke ignores the target
            // object for static methods.
            String value = (String) get.invoke(c, "gsm.sn1");
            if (value.equals(""))
                value = (String) get.invoke(c, "ril.serialnumber");
            if (value.equals(""))
                value = (String) get.invoke(c, "ro.serialno");
            if (value.equals(""))
                value = (String) get.invoke(c, "sys.serialnumber");
            if (value.equals(""))
                value = Build.SERIAL;

            // If none of the methods above worked, serial stays null
            if (!value.equals("")) {
                serial = value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serial;
    }

    /**
     * Returns a new random UUID on every call, so the value is not stable across calls or
     * launches.
     */
    public String getUUIDNumber() {
        return UUID.randomUUID().toString();
    }

    public void RequestFirebaseToken() {
        try {
            // getToken completes asynchronously; the native callback fires only on success, and a
            // failed task is logged and dropped.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                PokerLog.i("===== Android FCM registration", "token failed");
                                return;
                            }

                            // Get new FCM token
                            String strToken = task.getResult();

                            PokerLog.i("===== Android FCM registration is", strToken);

                            cppOnProcessFirebaseToken(strToken);
                        }
                    });
        }
        catch (Exception e) {
            e.printStackTrace();
            PokerLog.i("===== Android FCM registration", "exception");
        }
    }

    private native void cppOnProcessFirebaseToken(String strToken);

    public void RequestAdvertisingInfo() {
        // getAdvertisingIdInfo blocks and may not run on the main thread, so the lookup runs on
        // its own new thread, and the native callback is called from that thread.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_activity.getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    PokerLog.i("===== Android AdvertisingInfo", "GooglePlayServicesNotAvailableException");
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    PokerLog.i("===== Android AdvertisingInfo", "GooglePlayServicesRepairableException");
                    e.printStackTrace();
                } catch (IOException e) {
                    PokerLog.i("===== Android AdvertisingInfo", "IOException");
                    e.printStackTrace();
                }

                // advertisingId
                try {
                    String advertisingId = adInfo.getId();

                    PokerLog.i("===== Android AdvertisingInfo id is", advertisingId);

                    cppOnProcessAdvertisingId(advertisingId);
                } catch (NullPointerException e) {
                    PokerLog.i("===== Android AdvertisingInfo", "NullPointerException");
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
    private native void cppOnProcessAdvertisingId(String adsId);

    public void SetEmarsysContactFieldValue(String strEmail) {
        try {
            Log.i("===== AndroidNative emarsys contact field is", strEmail);

            // The value is passed straight to Emarsys.setContact with no null or empty check.
            Emarsys.setContact(strEmail);
        }
        catch (Exception e) {
            Log.i("===== AndroidNative emarsys contact field", "Exception");
            e.printStackTrace();
        }
    }

    public void SetBatchUserID(String strUserID) {
        try {
            // String.valueOf lets a null ID be logged as "null" instead of throwing.
            Log.i("===== AndroidNative batch username is", String.valueOf(strUserID));

            // A null or empty ID clears the Batch identifier by saving null, and any other value
            // is saved as the identifier.
            if ((strUserID == null) || (strUserID.isEmpty())) {
                Log.i("===== AndroidNative batch username", "Reset");

                Batch.User.editor().setIdentifier(null).save();
            }
            else {
                Log.i("===== AndroidNative batch username", "Set");

                Batch.User.editor().setIdentifier(strUserID).save();
            }
        }
        catch (Exception e) {
            Log.i("===== AndroidNative batch username", "Exception");
            e.printStackTrace();
        }
    }
}
