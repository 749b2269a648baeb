package com.microsoft.intune.mam.client.app;

import android.app.Application;

/**
 * Stand-in for the Intune MAM SDK's MAMApplication; not the real SDK. A plain Application whose
 * onCreate hands over to onMAMCreate, where the app does its start-up work. No MAM service is
 * contacted.
 */
public class MAMApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        onMAMCreate();
    }

    /**
     * Called from onCreate. Subclasses override it and call super.
     */
    public void onMAMCreate() {
    }
}
