package com.microsoft.intune.mam.client.strict;

import androidx.annotation.NonNull;

/**
 * Stand-in for the Intune MAM SDK's MAMStrictCheck; not the real SDK. Names the check a strict-mode
 * violation failed, as the app's MAMStrictViolationHandler takes it; nothing here reports one.
 */
public final class MAMStrictCheck {

    private final String name;

    public MAMStrictCheck(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    @Override
    public String toString() {
        return name;
    }
}
