package com.multidots.fingerprintauth;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Stand-in for the fingerprint-auth library's FingerPrintAuthHelper; not the real library. No
 * sensor is read. startAuth asks the platform (FingerprintManagerCompat, which Robolectric
 * shadows) whether a sensor and enrolled fingerprints exist and reports onBelowMarshmallow,
 * onNoFingerPrintHardwareFound or onNoFingerPrintRegistered when scanning is impossible; otherwise
 * the helper is scanning until stopAuth or a match. A test playing the sensor finds the scanning
 * helper with getScanningHelper and hands in a match with deliverAuthSuccess, which reaches the
 * callback on the caller's thread.
 */
public final class FingerPrintAuthHelper {

    private static FingerPrintAuthHelper scanningHelper;

    private final Context context;
    private final FingerPrintAuthCallback callback;
    private boolean scanning;

    private FingerPrintAuthHelper(Context context, FingerPrintAuthCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static FingerPrintAuthHelper getHelper(@NonNull Context context, @NonNull FingerPrintAuthCallback callback) {
        return new FingerPrintAuthHelper(context, callback);
    }

    public void startAuth() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onBelowMarshmallow();
            return;
        }
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        if (!fingerprintManager.isHardwareDetected()) {
            callback.onNoFingerPrintHardwareFound();
            return;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            callback.onNoFingerPrintRegistered();
            return;
        }
        synchronized (FingerPrintAuthHelper.class) {
            scanning = true;
            scanningHelper = this;
        }
    }

    public void stopAuth() {
        synchronized (FingerPrintAuthHelper.class) {
            scanning = false;
            if (scanningHelper == this) {
                scanningHelper = null;
            }
        }
    }

    public boolean isScanning() {
        synchronized (FingerPrintAuthHelper.class) {
            return scanning;
        }
    }

    // region test hooks: the sensor's side

    /**
     * The helper that started scanning last and has not stopped, or null.
     */
    @Nullable
    public static FingerPrintAuthHelper getScanningHelper() {
        synchronized (FingerPrintAuthHelper.class) {
            return scanningHelper;
        }
    }

    /**
     * A finger matched: scanning ends and the callback gets onAuthSuccess.
     */
    public void deliverAuthSuccess(@Nullable FingerprintManager.CryptoObject cryptoObject) {
        stopAuth();
        callback.onAuthSuccess(cryptoObject);
    }

    // endregion
}
