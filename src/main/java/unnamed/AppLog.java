package unnamed;

import timber.log.Timber;

/**
 * The push code's logger; it writes through Timber, so its lines reach the app's log tree.
 */
public final class AppLog {

    private AppLog() {
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void error(Throwable throwable, String message, Object... args) {
        Timber.e(throwable, message, args);
    }
}
