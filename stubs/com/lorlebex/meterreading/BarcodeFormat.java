package com.lorlebex.meterreading;

import androidx.annotation.NonNull;

/**
 * Stand-in for the meter-reading SDK's BarcodeFormat; not the real SDK. Common barcode
 * symbologies; each one's string value is its constant name (e.g. "QR_CODE").
 */
public enum BarcodeFormat {
    AZTEC,
    CODABAR,
    CODE_39,
    CODE_93,
    CODE_128,
    DATA_MATRIX,
    EAN_8,
    EAN_13,
    ITF,
    PDF_417,
    QR_CODE,
    UPC_A,
    UPC_E;

    @NonNull
    public String getStringValue() {
        return name();
    }

    /**
     * Throws EnumConstantNotPresentException for an unknown string.
     */
    @NonNull
    public static BarcodeFormat barcodeFormatFromString(String value) {
        for (BarcodeFormat format : values()) {
            if (format.getStringValue().equals(value)) {
                return format;
            }
        }
        throw new EnumConstantNotPresentException(BarcodeFormat.class, String.valueOf(value));
    }
}
