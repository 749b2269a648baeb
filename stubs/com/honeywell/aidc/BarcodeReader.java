package com.honeywell.aidc;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Honeywell AIDC's BarcodeReader; not the real SDK. It keeps whether the app claimed
 * it, whether it decodes, and the barcode listeners the app adds (properties, aimer, light and
 * trigger listeners are accepted and not kept); it scans nothing by itself. A test playing the
 * scanner hands in a decoded barcode with deliverBarcodeEvent, which reaches every added barcode
 * listener on the caller's thread.
 * <p>aim, light and decode throw ScannerUnavailableException once the reader is closed and
 * ScannerNotClaimedException while it is not claimed; claim throws ScannerUnavailableException
 * once it is closed.</p>
 */
public final class BarcodeReader {

    public interface BarcodeListener {
        void onBarcodeEvent(BarcodeReadEvent event);

        void onFailureEvent(BarcodeFailureEvent event);
    }

    public interface TriggerListener {
        void onTriggerEvent(TriggerStateChangeEvent event);
    }

    private final List<BarcodeListener> barcodeListeners = new CopyOnWriteArrayList<>();
    private boolean claimed;
    private boolean closed;
    private boolean decoding;

    BarcodeReader() {
    }

    public void addBarcodeListener(BarcodeListener listener) {
        barcodeListeners.add(listener);
    }

    public void removeBarcodeListener(BarcodeListener listener) {
        barcodeListeners.remove(listener);
    }

    public void addTriggerListener(TriggerListener listener) {
    }

    public void removeTriggerListener(TriggerListener listener) {
    }

    public void setProperty(String name, String value) throws UnsupportedPropertyException {
    }

    public void setProperties(Map<String, Object> newProperties) {
    }

    public synchronized void claim() throws ScannerUnavailableException {
        if (closed) {
            throw new ScannerUnavailableException("barcode reader is closed");
        }
        claimed = true;
    }

    /**
     * Gives the scanner up; decoding stops.
     */
    public synchronized void release() {
        claimed = false;
        decoding = false;
    }

    public synchronized void close() {
        release();
        closed = true;
    }

    public synchronized void aim(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
        checkUsable();
    }

    public synchronized void light(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
        checkUsable();
    }

    public synchronized void decode(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
        checkUsable();
        decoding = on;
    }

    private void checkUsable() throws ScannerNotClaimedException, ScannerUnavailableException {
        if (closed) {
            throw new ScannerUnavailableException("barcode reader is closed");
        }
        if (!claimed) {
            throw new ScannerNotClaimedException("barcode reader is not claimed");
        }
    }

    // region test hooks: the device's side

    public void deliverBarcodeEvent(@NonNull BarcodeReadEvent event) {
        for (BarcodeListener listener : barcodeListeners) {
            listener.onBarcodeEvent(event);
        }
    }

    public synchronized boolean isDecoding() {
        return decoding;
    }

    // endregion
}
