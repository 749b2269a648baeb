package com.microsoft.intune.mam.client.app;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the Intune MAM SDK's MAMAlertDialogBuilder; not the real SDK. A plain
 * android.app.AlertDialog.Builder.
 */
public class MAMAlertDialogBuilder extends AlertDialog.Builder {

    public MAMAlertDialogBuilder(Context context) {
        super(context);
    }
}
