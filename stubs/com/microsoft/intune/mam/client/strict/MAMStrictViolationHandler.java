package com.microsoft.intune.mam.client.strict;

import androidx.annotation.NonNull;

/**
 * Stand-in for the Intune MAM SDK's MAMStrictViolationHandler; not the real SDK.
 */
public interface MAMStrictViolationHandler {
    void checkFailed(@NonNull MAMStrictCheck check, String className, Error detail);
}
