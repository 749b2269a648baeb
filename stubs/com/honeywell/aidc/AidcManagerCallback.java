package com.honeywell.aidc;

/**
 * Stand-in for the callback Honeywell AIDC's AidcManager.create reports to; not the real SDK.
 */
public interface AidcManagerCallback {
    void onCreated(AidcManager manager);
}
