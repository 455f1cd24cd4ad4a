/*
 * Links biometric login between Android and native code by storing credentials encrypted in
 * private shared preferences and, after a successful biometric prompt, decrypting them and handing
 * them to native callbacks. Saving goes through encrypt, which uses an AES-GCM key held in the
 * Android Keystore, and a successful prompt reads the same preference keys back through decrypt.
 * RequestBiometricAuthentication resets the failure counter and shows the prompt on the UI thread.
 * The prompt's callback reports success, cancel or failure through the three native methods.
 */
package com.bralevo.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.bralevo.PokerLog;

import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

public class AndroidBiometricAuth {
    private final FragmentActivity m_activity;
    private final BiometricPrompt m_biometricPrompt;

    private final SharedPreferences m_credentialsPreferences;

    private int m_iFingerprintAttempts = 0;

    public AndroidBiometricAuth(Activity activity) {
        // The caller must pass a FragmentActivity, which BiometricPrompt needs; any other Activity
        // throws ClassCastException here.
        m_activity = (FragmentActivity) activity;

        // One private preferences file holds all three entries, credentials, portalUsername and
        // portalPassword, each as Base64 text of the IV followed by the ciphertext.
        m_credentialsPreferences = m_activity.getSharedPreferences("fingerprint_settings", Context.MODE_PRIVATE);

        // Callbacks run on this single-thread executor, so the native methods are called from one
        // background thread and never two at once.
        Executor executor = Executors.newSingleThreadExecutor();
        BiometricPrompt.AuthenticationCallback authenticationCallback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

                PokerLog.v("===== Android Biometric: ", "onAuthenticationError: " + errorCode);

                // A tap on the negative button and a user cancel both count as cancellation; no
                // enrolled biometrics and every other error code count as failure.
                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    PokerLog.i("===== Android Biometric: ", "onNegativeButtonClicked");

                    cppOnProcessCancelBiometricAuthentication();
                } else if (errorCode == BiometricPrompt.ERROR_USER_CANCELED) {
                    PokerLog.i("===== Android Biometric: ", "onUserCancelled");

                    cppOnProcessCancelBiometricAuthentication();
                } else if (errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS) {
                    PokerLog.i("===== Android Biometric: ", "onErrorNoBiometrics");

                    cppOnProcessFailedBiometricAuthentication();
                } else {
                    PokerLog.i("===== Android Biometric: ", "onAuthenticationError common");

                    cppOnProcessFailedBiometricAuthentication();
                }
            }

            @Override
            public void onAuthenticationSucceeded(
                    @NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                PokerLog.i("===== Android Biometric: ", "onAuthenticationSucceeded");

                // A missing entry reads as "", decodes to an empty array and comes back unchanged
                // from decrypt, so it yields an empty string rather than an exception.
                try {
                    byte[] readDataCredentials = Base64.decode(m_credentialsPreferences.getString("credentials", "").getBytes("UTF-8"), Base64.DEFAULT);
                    String strCredentials = new String(decrypt(readDataCredentials), "UTF-8");

                    byte[] readDataPortalUsername = Base64.decode(m_credentialsPreferences.getString("portalUsername", "").getBytes("UTF-8"), Base64.DEFAULT);
                    String strPortalUsername = new String(decrypt(readDataPortalUsername), "UTF-8");

                    byte[] readDataPortalPassword = Base64.decode(m_credentialsPreferences.getString("portalPassword", "").getBytes("UTF-8"), Base64.DEFAULT);
                    String strPortalPassword = new String(decrypt(readDataPortalPassword), "UTF-8");

                    // Stored credentials win over the portal pair. For example, if credentials are
                    // empty and both portal values are non-empty, username and password are sent;
                    // if either portal value is empty, failure is reported.
                    if (strCredentials.length() > 0) {
                        cppOnProcessBiometricAuthentication("", strCredentials);
                    } else if ((strPortalUsername.length() > 0) && (strPortalPassword.length() > 0)) {
                        cppOnProcessBiometricAuthentication(strPortalUsername, strPortalPassword);
                    } else {
                        cppOnProcessFailedBiometricAuthentication();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    cppOnProcessFailedBiometricAuthentication();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                PokerLog.i("===== Android Biometric: ", "onAuthenticationFailed");

                m_iFingerprintAttempts++;

                // Equality means native code hears of failure once, on the third miss; a fourth or
                // later miss is only logged until RequestBiometricAuthentication resets the
                // counter.
                if (m_iFingerprintAttempts == 3) {
                    PokerLog.i("===== Android Biometric: ", "onAuthenticationFailed 3 attempts");

                    cppOnProcessFailedBiometricAuthentication();
                }
            }
        };

        m_biometricPrompt = new BiometricPrompt(m_activity, executor, authenticationCallback);
    }

    private native void cppOnProcessBiometricAuthentication(String username, String password);
    private native void cppOnProcessCancelBiometricAuthentication();
    private native void cppOnProcessFailedBiometricAuthentication();

    /**
     * Returns true only on API level M or later with the fingerprint system feature present and at
     * least one fingerprint enrolled; any exception leaves the result false.
     */
    public boolean GetDeviceBiometricEnabled() {
        boolean fingerprintHardwareInstalled = false;

        try {
            // biometric auth is available only from M on
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return false;
            }

            // first check if we even have the feature
            if (!m_activity.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_FINGERPRINT)) {
                // no fingerprint feature
                fingerprintHardwareInstalled = false;
            } else {
                // fingerprint feature exists, but we dont know if they have a finger print enrolled
                FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(m_activity);

                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    fingerprintHardwareInstalled = false;
                } else {
                    fingerprintHardwareInstalled = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fingerprintHardwareInstalled;
    }

    // credentials are stored AES-GCM encrypted, IV first, with a key that the Android Keystore keeps
    private static Cipher getCredentialsCipher(int mode, byte[] iv) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);

        // The key is created on first use under a fixed alias and reused afterwards, so every
        // stored entry depends on this one key.
        if (!keyStore.containsAlias("fingerprint_credentials")) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder("fingerprint_credentials", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            keyGenerator.generateKey();
        }

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // For encryption no IV is passed, so the cipher chooses a fresh one that is read back with
        // getIV; decryption must supply the stored IV with the same 128-bit tag length.
        cipher.init(mode, keyStore.getKey("fingerprint_credentials", null), (iv == null) ? null : new GCMParameterSpec(128, iv));
        return cipher;
    }

    private static byte[] encrypt(byte[] data) throws Exception {
        Cipher cipher = getCredentialsCipher(Cipher.ENCRYPT_MODE, null);
        byte[] encrypted = cipher.doFinal(data);

        // The layout is IV then ciphertext with its tag. For example, five input bytes give 21
        // bytes of ciphertext plus tag, copyOf grows the 12-byte IV to a 33-byte array, and the
        // ciphertext is copied in at offset 12.
        byte[] result = Arrays.copyOf(cipher.getIV(), 12 + encrypted.length);
        System.arraycopy(encrypted, 0, result, 12, encrypted.length);
        return result;
    }

    private static byte[] decrypt(byte[] data) throws Exception {
        // nothing stored
        if (data.length == 0) {
            return data;
        }

        // Splits that layout back apart: the first 12 bytes are the IV, and the rest is ciphertext
        // plus tag, which doFinal checks before returning plaintext.
        return getCredentialsCipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, 12)).doFinal(data, 12, data.length - 12);
    }

    /**
     * Overwrites the single credentials entry. It returns true once the edit is queued, because
     * apply writes to disk asynchronously, and false if encoding or encryption throws.
     */
    public boolean SaveCredentialsToSecureStorage(String strValue) {
        boolean result = false;

        try {
            SharedPreferences.Editor editor = m_credentialsPreferences.edit();

            byte[] data = strValue.getBytes("UTF-8");

            String base64 = Base64.encodeToString(encrypt(data), Base64.DEFAULT);

            editor.putString("credentials", base64);
            editor.apply();

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean SavePortalCredentialsToSecureStorage(String portalUsername, String portalPassword) {
        boolean result = false;

        try {
            SharedPreferences.Editor editor = m_credentialsPreferences.edit();

            // Both values are encrypted before anything is put, so an exception from either one
            // leaves the stored pair unchanged.
            byte[] dataPortalUsername = portalUsername.getBytes("UTF-8");
            String base64PortalUsername = Base64.encodeToString(encrypt(dataPortalUsername), Base64.DEFAULT);

            byte[] dataPortalPassword = portalPassword.getBytes("UTF-8");
            String base64PortalPassword = Base64.encodeToString(encrypt(dataPortalPassword), Base64.DEFAULT);

            editor.putString("portalUsername", base64PortalUsername);
            editor.putString("portalPassword", base64PortalPassword);
            editor.apply();

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public void RequestBiometricAuthentication() {
        // resets fingerprint attempts
        PokerLog.i("===== Android Biometric: ", "Request biometric");
        m_iFingerprintAttempts = 0;

        // BiometricPrompt must be shown from the main thread, so building and showing the prompt
        // is posted there.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PokerLog.i("===== Android Biometric: ", "Request biometric on UiThread");

                Resources resources = m_activity.getResources();

                // The title and button texts are looked up by name in the app's own resources at
                // run time, so both string resources must exist or getString throws.
                String strTitle = resources.getString(resources.getIdentifier("biometric_title", "string", m_activity.getPackageName()));
                String strNegativeText = resources.getString(resources.getIdentifier("biometric_negative_button", "string", m_activity.getPackageName()));

                BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle(strTitle)
                        .setSubtitle("")
                        .setDescription("")
                        .setNegativeButtonText(strNegativeText)
                        .build();

                if (m_biometricPrompt != null) {
                    m_biometricPrompt.authenticate(promptInfo);
                }
            }
        });
    }

    public void CancelBiometricAuthentication() {
        PokerLog.i("===== Android Biometric: ", "Cancel biometric");

        // Cancellation is posted to the UI thread, because that is where the prompt is shown.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PokerLog.i("===== Android Biometric: ", "Cancel biometric on UiThread");

                if (m_biometricPrompt != null) {
                    m_biometricPrompt.cancelAuthentication();
                }
            }
        });
    }
}
