package com.microsoft.intune.mam.client.content;

import android.content.ClipData;
import android.content.ClipboardManager;

/**
 * Stand-in for the Intune MAM SDK's MAMClipboard; not the real SDK. No clipboard policy applies:
 * the clip goes straight to the ClipboardManager.
 */
public final class MAMClipboard {

    private MAMClipboard() {
    }

    public static void setPrimaryClip(ClipboardManager clipboardManager, ClipData clip) {
        clipboardManager.setPrimaryClip(clip);
    }
}
