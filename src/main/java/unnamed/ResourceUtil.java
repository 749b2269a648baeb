package unnamed;

import android.content.Context;

/**
 * Looks up the plugin's resources by name, since a plugin's sources are built without the app's R
 * class.
 */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    /**
     * The string resource of that name in the app's package. A name the app does not define is
     * returned as it is, so a dialog still shows something.
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return 0 == id ? name : context.getString(id);
    }
}
