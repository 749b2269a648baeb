package com.lorlebex.meterreading;

import androidx.annotation.NonNull;

/**
 * Stand-in for the meter-reading SDK's BarcodeReadingResult; not the real SDK. One barcode the
 * camera decoded; a test playing the camera builds it and hands it in with
 * MeterReadingFragment.deliverScanBarcodes.
 */
public class BarcodeReadingResult {

    public final BarcodeFormat barcodeFormat;
    public final String value;

    public BarcodeReadingResult(@NonNull BarcodeFormat barcodeFormat, String value) {
        this.barcodeFormat = barcodeFormat;
        this.value = value;
    }
}
