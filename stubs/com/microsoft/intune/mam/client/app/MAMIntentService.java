package com.microsoft.intune.mam.client.app;

import android.app.IntentService;

/**
 * Stand-in for the Intune MAM SDK's MAMIntentService; not the real SDK. A plain IntentService.
 */
@SuppressWarnings("deprecation")
public abstract class MAMIntentService extends IntentService {

    public MAMIntentService(String name) {
        super(name);
    }
}
