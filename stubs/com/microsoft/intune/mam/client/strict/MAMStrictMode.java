package com.microsoft.intune.mam.client.strict;

import androidx.annotation.Nullable;

/**
 * Stand-in for the Intune MAM SDK's MAMStrictMode; not the real SDK. global() gives one process-wide
 * instance. No check runs here, so the handler set on it is accepted and not kept.
 */
public final class MAMStrictMode {

    private static final MAMStrictMode GLOBAL = new MAMStrictMode();

    private MAMStrictMode() {
    }

    public static MAMStrictMode global() {
        return GLOBAL;
    }

    public void setHandler(@Nullable MAMStrictViolationHandler handler) {
    }
}
