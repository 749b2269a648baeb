package com.microsoft.intune.mam.client.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Intune MAM SDK's MAMService; not the real SDK. A plain Service whose
 * onStartCommand and onBind hand over to onMAMStartCommand and onMAMBind.
 */
public abstract class MAMService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return onMAMStartCommand(intent, flags, startId);
    }

    public int onMAMStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return onMAMBind(intent);
    }

    public abstract IBinder onMAMBind(Intent intent);
}
