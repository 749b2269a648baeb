package com.microsoft.intune.mam.client.strict;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Stand-in for the Intune MAM SDK's MAMStrictMode; not the real SDK. global() gives one process-wide
 * instance that keeps the handler set on it. No check runs by itself: a test reports a violation
 * with reportViolation, which reaches the handler.
 */
public final class MAMStrictMode {

    private static final MAMStrictMode GLOBAL = new MAMStrictMode();

    private volatile MAMStrictViolationHandler handler;

    private MAMStrictMode() {
    }

    public static MAMStrictMode global() {
        return GLOBAL;
    }

    public void setHandler(@Nullable MAMStrictViolationHandler handler) {
        this.handler = handler;
    }

    /**
     * Test hook: passes a violation to the handler set with setHandler. Returns false when no
     * handler is set.
     */
    public boolean reportViolation(@NonNull MAMStrictCheck check, String className, Error detail) {
        MAMStrictViolationHandler current = handler;
        if (current == null) {
            return false;
        }
        current.checkFailed(check, className, detail);
        return true;
    }
}
