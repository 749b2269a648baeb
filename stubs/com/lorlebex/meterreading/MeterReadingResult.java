package com.lorlebex.meterreading;

import androidx.annotation.NonNull;

/**
 * Stand-in for the meter-reading SDK's MeterReadingResult; not the real SDK. One counter reading;
 * a test playing the camera builds it and hands it in with MeterReadingFragment.deliverScanReadings.
 */
public class MeterReadingResult {

    private final String rawReading;
    private final String cleanReading;
    private final String obisCode;
    private final MeterReadingStatus status;

    public MeterReadingResult(String rawReading, String cleanReading, String obisCode, @NonNull MeterReadingStatus status) {
        this.rawReading = rawReading;
        this.cleanReading = cleanReading;
        this.obisCode = obisCode;
        this.status = status;
    }

    public String rawReadingString() {
        return rawReading;
    }

    public String cleanReadingString() {
        return cleanReading;
    }

    public String OBISCode() {
        return obisCode;
    }

    @NonNull
    public MeterReadingStatus status() {
        return status;
    }
}
