package com.honeywell.aidc;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Honeywell AIDC's AidcManager; not the real SDK. There is no scanner service:
 * create only keeps the request. A test playing the device's scanner service completes the kept
 * requests with connectPendingManagers, which builds a manager for each and reports it to its
 * callback on the caller's thread. The readers a manager created are listed by getBarcodeReaders.
 */
public final class AidcManager {

    private static final Map<AidcManagerCallback, Context> PENDING = new LinkedHashMap<>();

    private final Context context;
    private final List<BarcodeReader> readers = new ArrayList<>();
    private boolean closed;

    private AidcManager(Context context) {
        this.context = context;
    }

    public static void create(@NonNull Context context, @NonNull AidcManagerCallback callback) {
        synchronized (PENDING) {
            PENDING.put(callback, context);
        }
    }

    /**
     * Test hook: the scanner service connects; every kept create request gets its manager.
     */
    @NonNull
    public static List<AidcManager> connectPendingManagers() {
        Map<AidcManagerCallback, Context> requests;
        synchronized (PENDING) {
            requests = new LinkedHashMap<>(PENDING);
            PENDING.clear();
        }
        List<AidcManager> managers = new ArrayList<>();
        for (Map.Entry<AidcManagerCallback, Context> request : requests.entrySet()) {
            AidcManager manager = new AidcManager(request.getValue());
            managers.add(manager);
            request.getKey().onCreated(manager);
        }
        return managers;
    }

    public Context getContext() {
        return context;
    }

    public synchronized BarcodeReader createBarcodeReader() {
        if (closed) {
            throw new IllegalStateException("AidcManager is closed");
        }
        BarcodeReader reader = new BarcodeReader();
        readers.add(reader);
        return reader;
    }

    /**
     * Closes the manager and every reader it created.
     */
    public synchronized void close() {
        closed = true;
        for (BarcodeReader reader : readers) {
            reader.close();
        }
    }

    /**
     * Test hook: the readers this manager created, oldest first.
     */
    @NonNull
    public synchronized List<BarcodeReader> getBarcodeReaders() {
        return Collections.unmodifiableList(new ArrayList<>(readers));
    }
}
