package com.honeywell.aidc;

/**
 * Stand-in for Honeywell AIDC's ScannerNotClaimedException; not the real SDK. Thrown by
 * BarcodeReader when the scanner is used without being claimed.
 */
public class ScannerNotClaimedException extends Exception {
    public ScannerNotClaimedException(String message) {
        super(message);
    }
}
