package com.microsoft.intune.mam.client.identity;

import android.content.Context;

import androidx.annotation.Nullable;

import com.microsoft.intune.mam.client.app.MAMComponents;
import com.microsoft.intune.mam.policy.MAMUserInfo;

import timber.log.Timber;

/**
 * Stand-in for the Intune MAM SDK's MAMPolicyManager; not the real SDK. No device is enrolled and
 * no policy is delivered: getPolicy gives null. The current identity is the primary user a test
 * set through MAMUserInfo.setPrimaryUser (null until then). showDiagnostics has no screen to show
 * and only logs.
 */
public final class MAMPolicyManager {

    private MAMPolicyManager() {
    }

    @Nullable
    public static String getCurrentIdentity(Context context) {
        MAMUserInfo userInfo = MAMComponents.get(MAMUserInfo.class);
        return userInfo != null ? userInfo.getPrimaryUser() : null;
    }

    @Nullable
    public static Object getPolicy(Context context) {
        return null;
    }

    public static void showDiagnostics(Context context) {
        Timber.i("MAM diagnostics requested; no MAM service in this build");
    }
}
