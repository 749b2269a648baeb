package com.microsoft.intune.mam.client.app;

import androidx.annotation.StyleRes;

/**
 * Stand-in for the Intune MAM SDK's MAMThemeManager; not the real SDK. No MAM screens exist here,
 * so the theme is only kept; a test reads it back with getAppTheme().
 */
public final class MAMThemeManager {

    private static volatile int appTheme;

    private MAMThemeManager() {
    }

    public static void setAppTheme(@StyleRes int themeResId) {
        appTheme = themeResId;
    }

    /**
     * Test hook: the theme last passed to setAppTheme, or 0.
     */
    @StyleRes
    public static int getAppTheme() {
        return appTheme;
    }
}
