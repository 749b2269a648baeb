package com.honeywell.aidc;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Honeywell AIDC's BarcodeReader; not the real SDK. It keeps the state the app sets
 * (claimed, aimer, light, decoding, properties) and the listeners it adds; it scans nothing by
 * itself. A test playing the scanner hands in a decoded barcode, a failed scan or a trigger press
 * with deliverBarcodeEvent, deliverFailureEvent and deliverTriggerEvent; each reaches every added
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
    private final List<TriggerListener> triggerListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Object> properties = new HashMap<>();
    private boolean claimed;
    private boolean closed;
    private boolean aiming;
    private boolean lightOn;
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
        triggerListeners.add(listener);
    }

    public void removeTriggerListener(TriggerListener listener) {
        triggerListeners.remove(listener);
    }

    public synchronized void setProperty(String name, String value) throws UnsupportedPropertyException {
        properties.put(name, value);
    }

    public synchronized void setProperties(Map<String, Object> newProperties) {
        properties.putAll(newProperties);
    }

    public synchronized void claim() throws ScannerUnavailableException {
        if (closed) {
            throw new ScannerUnavailableException("barcode reader is closed");
        }
        claimed = true;
    }

    /**
     * Gives the scanner up; aimer, light and decoding stop.
     */
    public synchronized void release() {
        claimed = false;
        aiming = false;
        lightOn = false;
        decoding = false;
    }

    public synchronized void close() {
        release();
        closed = true;
    }

    public synchronized void aim(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
        checkUsable();
        aiming = on;
    }

    public synchronized void light(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
        checkUsable();
        lightOn = on;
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

    public void deliverFailureEvent(@NonNull BarcodeFailureEvent event) {
        for (BarcodeListener listener : barcodeListeners) {
            listener.onFailureEvent(event);
        }
    }

    public void deliverTriggerEvent(@NonNull TriggerStateChangeEvent event) {
        for (TriggerListener listener : triggerListeners) {
            listener.onTriggerEvent(event);
        }
    }

    public synchronized boolean isClaimed() {
        return claimed;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized boolean isAiming() {
        return aiming;
    }

    public synchronized boolean isLightOn() {
        return lightOn;
    }

    public synchronized boolean isDecoding() {
        return decoding;
    }

    @NonNull
    public synchronized Map<String, Object> getProperties() {
        return Collections.unmodifiableMap(new HashMap<>(properties));
    }

    // endregion
}
