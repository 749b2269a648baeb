/*
 * Static helpers with no shared state; the private constructor keeps the class from being
 * instantiated. getMemoryInfo formats its figures through getHumanReadableByteCount. The AppItem
 * overload of showCustomAlertDialog picks a title and hands over to the overload that builds the
 * dialog.
 */
package com.rentaVel.customLauncher.utils;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.rentaVel.Simplifier.BuildConfig;
import com.rentaVel.customLauncher.data.model.rest.AppItem;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Helpers shared by the screens and services: sizes, bitmaps, assets and error dialogs.
 */
public final class Helper {

    private Helper() {
    }

    /**
     * Formats a byte count, e.g. 1536 as "1.5 KiB" (binary) or, with si, 1500 as "1.5 kB".
     */
    public static String getHumanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Counts below one unit, negative counts included, come back as plain bytes, e.g. 999 as
        // "999 B".
        if (bytes < unit) {
            return bytes + " B";
        }
        // exp is the largest power of unit not above bytes: 1536 gives log(1536) / log(1024) ≈
        // 1.06, so exp is 1 and the prefix is "K" plus "i". Because bytes is at least unit here,
        // exp is at least 1, and even Long.MAX_VALUE only reaches 6, the last prefix letter.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        // 1536 / 1024^1 = 1.5, which prints as "1.5 KiB"; the decimal separator follows the
        // default locale.
        return String.format(Locale.getDefault(), "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    /**
     * Scales the bitmap down to fit into the given box without changing its aspect ratio.
     */
    public static Bitmap scaleBitmapAndKeepRatio(Bitmap bitmap, int maxWidth, int maxHeight) {
        Matrix matrix = new Matrix();
        // CENTER uses one factor for both sides, the smaller of the two box-to-bitmap ratios, e.g.
        // 400x200 into a 100x100 box gives 0.25 and a 100x50 result.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, maxWidth, maxHeight), Matrix.ScaleToFit.CENTER);
        // The whole source bitmap is used, so only the matrix sets the size; filter true smooths
        // the scaled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static int dpToPx(int dp) {
        // Uses the system display density rather than a context's; e.g. 16 dp at density 2.75 is
        // 44 px after rounding.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The text that goes with an error log: the user's description, then app, device and network
     * details.
     */
    public static String getErrorReportDetails(Context context, String description, boolean networkConnected, String connectionType) {
        // The heading is localized through R.localize, and the date is the moment of the call in
        // Joda's default time zone.
        return R.localize(context, "error_report_description") + ":\n" + description + "\n\n"
                + "App: " + BuildConfig.APPLICATION_ID + " " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "Network connected: " + networkConnected + "\n"
                + "Connection type: " + connectionType + "\n"
                + "Date: " + new DateTime();
    }

    /**
     * Reads a text file from the app's assets, e.g. the build information JSON.
     */
    public static String readJSONFileFromAssets(Context context, String path) throws IOException {
        try (InputStream inputStream = context.getAssets().open(path)) {
            // The buffer is sized once from available(), so the text read is never longer than
            // that.
            byte[] buffer = new byte[inputStream.available()];
            int read = 0;
            while (read < buffer.length) {
                int count = inputStream.read(buffer, read, buffer.length - read);
                // read() returns -1 at the end of the stream; only the bytes read so far are
                // decoded as UTF-8.
                if (count < 0) break;
                read += count;
            }
            return new String(buffer, 0, read, StandardCharsets.UTF_8);
        }
    }

    /**
     * Shows why processing the app failed: the localized error key as title and the exception's
     * message as text.
     */
    public static void showCustomAlertDialog(Context context, AppItem appItem) {
        // A null or empty error key falls back to generic_error; any other key is itself looked up
        // through R.localize.
        String title = appItem.getErrorMsg() != null && !appItem.getErrorMsg().isEmpty()
                ? R.localize(context, appItem.getErrorMsg())
                : R.localize(context, "generic_error");
        showCustomAlertDialog(context, title, appItem.getException());
    }

    /**
     * The message falls back to generic_error when there is no exception or it has no localized
     * message.
     */
    public static void showCustomAlertDialog(Context context, String title, Exception exception) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(exception != null && exception.getLocalizedMessage() != null
                        ? exception.getLocalizedMessage() : R.localize(context, "generic_error"))
                .setPositiveButton(R.localize(context, "ok"), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Puts the error title into the error view's text field.
     */
    public static void handleCustomErrorView(LinearLayoutCompat errorContainer, String title) {
        // The text view's id is found at run time from its resource name, error_text.
        TextView errorText = errorContainer.findViewById(R.getId(errorContainer.getContext(), "error_text"));
        errorText.setText(title);
    }

    /**
     * Memory figures of the device and of this process, for the log.
     */
    public static String getMemoryInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        Runtime runtime = Runtime.getRuntime();
        // Device figures come from ActivityManager; heap used is the Java heap's allocated memory
        // minus its free part, set against the most the heap may grow to.
        return "Memory: available " + getHumanReadableByteCount(memoryInfo.availMem, false)
                + " of " + getHumanReadableByteCount(memoryInfo.totalMem, false)
                + ", low " + memoryInfo.lowMemory
                + " | heap used " + getHumanReadableByteCount(runtime.totalMemory() - runtime.freeMemory(), false)
                + " of " + getHumanReadableByteCount(runtime.maxMemory(), false);
    }

    /**
     * The name of an onTrimMemory level.
     */
    public static String getTrimMemoryType(int level) {
        // Any level other than these seven comes back as UNKNOWN with its number, e.g. "UNKNOWN
        // (42)".
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                return "TRIM_MEMORY_COMPLETE";
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                return "TRIM_MEMORY_MODERATE";
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                return "TRIM_MEMORY_BACKGROUND";
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                return "TRIM_MEMORY_UI_HIDDEN";
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                return "TRIM_MEMORY_RUNNING_CRITICAL";
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                return "TRIM_MEMORY_RUNNING_LOW";
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                return "TRIM_MEMORY_RUNNING_MODERATE";
            default:
                return "UNKNOWN (" + level + ")";
        }
    }
}
