package com.microsoft.intune.mam.client.os;

import android.os.Binder;

/**
 * Stand-in for the Intune MAM SDK's MAMBinder; not the real SDK. A plain Binder.
 */
public class MAMBinder extends Binder {
}
