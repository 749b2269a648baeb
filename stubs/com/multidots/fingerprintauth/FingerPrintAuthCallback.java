package com.multidots.fingerprintauth;

import android.hardware.fingerprint.FingerprintManager;

/**
 * Stand-in for the fingerprint-auth library's FingerPrintAuthCallback; not the real library.
 * Receives what FingerPrintAuthHelper reports.
 */
public interface FingerPrintAuthCallback {
    void onNoFingerPrintHardwareFound();

    void onNoFingerPrintRegistered();

    void onBelowMarshmallow();

    void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject);

    void onAuthFailed(int errorCode, String errorMessage);
}
