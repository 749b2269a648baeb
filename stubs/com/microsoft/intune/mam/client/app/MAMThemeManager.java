package com.microsoft.intune.mam.client.app;

import androidx.annotation.StyleRes;

/**
 * Stand-in for the Intune MAM SDK's MAMThemeManager; not the real SDK. No MAM screens exist here,
 * so the theme the app sets is accepted and not kept.
 */
public final class MAMThemeManager {

    private MAMThemeManager() {
    }

    public static void setAppTheme(@StyleRes int themeResId) {
    }
}
