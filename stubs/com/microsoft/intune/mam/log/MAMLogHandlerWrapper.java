package com.microsoft.intune.mam.log;

import androidx.annotation.NonNull;

import java.util.logging.Handler;

/**
 * Stand-in for the Intune MAM SDK's MAMLogHandlerWrapper; not the real SDK. No SDK runs here to
 * log anything, so the handlers added to it are accepted and not kept.
 */
public class MAMLogHandlerWrapper {

    public void addHandler(@NonNull Handler handler, boolean wantsPII) {
    }
}
