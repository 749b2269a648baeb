package com.honeywell.aidc;

import androidx.annotation.NonNull;

import java.nio.charset.Charset;

/**
 * Stand-in for Honeywell AIDC's BarcodeReadEvent; not the real SDK. A decoded barcode; a test
 * playing the scanner builds one and hands it in with BarcodeReader.deliverBarcodeEvent.
 */
public class BarcodeReadEvent {

    private final String barcodeData;
    private final Charset charset;
    private final String codeId;
    private final String aimId;
    private final String timestamp;

    public BarcodeReadEvent(String barcodeData, @NonNull Charset charset, String codeId, String aimId, String timestamp) {
        this.barcodeData = barcodeData;
        this.charset = charset;
        this.codeId = codeId;
        this.aimId = aimId;
        this.timestamp = timestamp;
    }

    public String getBarcodeData() {
        return barcodeData;
    }

    @NonNull
    public Charset getCharset() {
        return charset;
    }

    public String getCodeId() {
        return codeId;
    }

    public String getAimId() {
        return aimId;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
