package com.honeywell.aidc;

/**
 * Stand-in for Honeywell AIDC's ScannerUnavailableException; not the real SDK. Thrown by
 * BarcodeReader once the reader is closed.
 */
public class ScannerUnavailableException extends Exception {
    public ScannerUnavailableException(String message) {
        super(message);
    }
}
