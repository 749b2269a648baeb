package com.honeywell.aidc;

/**
 * Stand-in for Honeywell AIDC's UnsupportedPropertyException; not the real SDK. Declared by
 * BarcodeReader.setProperty; the stand-in accepts every property and never throws it.
 */
public class UnsupportedPropertyException extends Exception {
    public UnsupportedPropertyException(String message) {
        super(message);
    }
}
