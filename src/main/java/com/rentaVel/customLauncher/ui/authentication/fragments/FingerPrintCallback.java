/*
 * Reports fingerprint scan outcome: success, scan impossible, or scan stopped.
 */
package com.rentaVel.customLauncher.ui.authentication.fragments;

public interface FingerPrintCallback {
    void onFingerprintSuccess();
    void onNoScanPossible();
    void onScanStopped();
}
