package com.honeywell.aidc;

import androidx.annotation.NonNull;

/**
 * Stand-in for Honeywell AIDC's BarcodeFailureEvent; not the real SDK. A scan that decoded
 * nothing, as the app's barcode listener takes it; nothing here raises one.
 */
public class BarcodeFailureEvent {

    private final String timestamp;

    public BarcodeFailureEvent(String timestamp) {
        this.timestamp = timestamp;
    }

    @NonNull
    @Override
    public String toString() {
        return "BarcodeFailureEvent{timestamp=" + timestamp + "}";
    }
}
