package com.microsoft.intune.mam.client.content.pm;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Intune MAM SDK's MAMPackageManagement; not the real SDK. The call goes straight
 * to the PackageManager.
 */
public final class MAMPackageManagement {

    private MAMPackageManagement() {
    }

    public static PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, flags);
    }
}
