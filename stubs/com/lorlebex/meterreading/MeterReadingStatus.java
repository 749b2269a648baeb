package com.lorlebex.meterreading;

import androidx.annotation.NonNull;

/**
 * Stand-in for the status of a meter-reading SDK reading; not the real SDK. Its value is whatever
 * the test playing the camera gives it.
 */
public final class MeterReadingStatus {

    private final String value;

    public MeterReadingStatus(@NonNull String value) {
        this.value = value;
    }

    @NonNull
    public String getValue() {
        return value;
    }

    @NonNull
    @Override
    public String toString() {
        return value;
    }
}
