package com.microsoft.intune.mam.log;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Stand-in for the Intune MAM SDK's MAMLogHandlerWrapper; not the real SDK. It keeps the handlers
 * added to it. No SDK runs here to log anything: a test playing the SDK hands a record in with
 * publish, and every added handler gets it.
 */
public class MAMLogHandlerWrapper {

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    /**
     * The flag is accepted and not used: no records with personal data are produced here.
     */
    public void addHandler(@NonNull Handler handler, boolean wantsPII) {
        handlers.add(handler);
    }

    /**
     * Test hook: hands the record to every added handler, on the caller's thread.
     */
    public void publish(@NonNull LogRecord record) {
        for (Handler handler : handlers) {
            handler.publish(record);
        }
    }
}
