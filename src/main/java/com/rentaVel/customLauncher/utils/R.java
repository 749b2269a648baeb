package com.rentaVel.customLauncher.utils;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;

import com.rentaVel.Simplifier.BuildConfig;

/**
 * Looks resources up by name in the app package, so that code refers to them by the names in
 * res/ instead of generated ids. An unknown name gives id 0, which the resource calls reject with
 * Resources.NotFoundException.
 */
public final class R {

    private R() {
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, BuildConfig.APPLICATION_ID);
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getAnimation(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    /**
     * Style names keep their dots, e.g. "SimplifierTheme.Light".
     */
    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getXml(Context context, String name) {
        return getIdentifier(context, name, "xml");
    }

    public static int getRaw(Context context, String name) {
        return getIdentifier(context, name, "raw");
    }

    public static int getMenuId(Context context, String name) {
        return getIdentifier(context, name, "menu");
    }

    public static int getArrayId(Context context, String name) {
        return getIdentifier(context, name, "array");
    }

    /**
     * The color that the context's theme gives the attribute, e.g. "colorPrimary".
     */
    public static int getThemeColor(Context context, String attributeName) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(getIdentifier(context, attributeName, "attr"), value, true);
        return value.data;
    }

    /**
     * The string resource, formatted with the arguments when there are any.
     */
    public static String localize(Context context, String name, Object... args) {
        int id = getIdentifier(context, name, "string");
        return args.length == 0 ? context.getString(id) : context.getString(id, args);
    }

    /**
     * The formatted string resource read as HTML, so that markup in it (e.g. <b>) shows.
     */
    public static CharSequence localizeHTML(Context context, String name, Object... args) {
        return Html.fromHtml(localize(context, name, args), Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * The plural form of the resource for the quantity, formatted with the arguments.
     */
    public static String localizeQuantity(Context context, String name, int quantity, Object... args) {
        return context.getResources().getQuantityString(getIdentifier(context, name, "plurals"), quantity, args);
    }
}
