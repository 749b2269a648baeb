package com.bosphere.filelogger;

import android.os.Process;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the file logger library's FL; not the real library. A small working file logger:
 * each call at or above the configured minimum level formats its message with
 * String.format(format, args) and appends one line
 * {@code "yyyy-MM-dd HH:mm:ss.SSS pid-tid L/tag: message"} (plus the stack trace for e) to the
 * file the config's formatter names inside the config's directory, synchronously on the calling
 * thread. Nothing is logged before init, or while disabled.
 */
public final class FL {

    private static final Object LOCK = new Object();
    /**
     * The directory's total size is checked against the retention limit every this many lines.
     */
    private static final int RETENTION_CHECK_INTERVAL = 50;

    private static volatile FLConfig config;
    private static volatile boolean enabled = true;
    private static int linesSinceRetentionCheck;

    private FL() {
    }

    public static void init(@NonNull FLConfig flConfig) {
        synchronized (LOCK) {
            config = flConfig;
            linesSinceRetentionCheck = RETENTION_CHECK_INTERVAL;
        }
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void v(String tag, String format, Object... args) {
        log(Log.VERBOSE, tag, null, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        log(Log.DEBUG, tag, null, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        log(Log.INFO, tag, null, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        log(Log.WARN, tag, null, format, args);
    }

    public static void e(String tag, @Nullable Throwable tr, String format, Object... args) {
        log(Log.ERROR, tag, tr, format, args);
    }

    private static void log(int priority, String tag, @Nullable Throwable tr, String format, Object[] args) {
        final FLConfig current = config;
        if (current == null || !enabled || priority - Log.VERBOSE < current.minLevel) {
            return;
        }
        final String message = format == null ? "null" : String.format(Locale.US, format, args);

        if (current.logToFile) {
            final long now = System.currentTimeMillis();
            StringBuilder line = new StringBuilder()
                    .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(now)))
                    .append(' ').append(Process.myPid()).append('-').append(Process.myTid())
                    .append(' ').append(levelLetter(priority)).append('/').append(tag).append(": ")
                    .append(message).append('\n');
            if (tr != null) {
                StringWriter trace = new StringWriter();
                tr.printStackTrace(new PrintWriter(trace));
                line.append(trace);
            }
            write(current, now, line.toString());
        }
    }

    private static void write(FLConfig current, long now, String line) {
        synchronized (LOCK) {
            if (!current.dir.isDirectory() && !current.dir.mkdirs()) {
                Log.e("FL", "cannot create log directory " + current.dir);
                return;
            }
            File file = new File(current.dir, current.formatter.formatFileName(now));
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                writer.write(line);
            } catch (IOException e) {
                Log.e("FL", "cannot write log file " + file, e);
                return;
            }
            if (++linesSinceRetentionCheck >= RETENTION_CHECK_INTERVAL) {
                linesSinceRetentionCheck = 0;
                applyRetention(current);
            }
        }
    }

    /**
     * Deletes the oldest files until the directory is within maxTotalSize (a single file that is
     * still too large is deleted as well, and the next line starts it afresh).
     */
    private static void applyRetention(FLConfig current) {
        if (current.retentionPolicy != FLConfig.RETENTION_POLICY_TOTAL_SIZE || current.maxTotalSize <= 0) {
            return;
        }
        File[] files = current.dir.listFiles(File::isFile);
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; i < files.length && total > current.maxTotalSize; i++) {
            long size = files[i].length();
            if (files[i].delete()) {
                total -= size;
            }
        }
    }

    private static char levelLetter(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return 'V';
            case Log.DEBUG:
                return 'D';
            case Log.INFO:
                return 'I';
            case Log.WARN:
                return 'W';
            case Log.ERROR:
                return 'E';
            default:
                return 'A';
        }
    }
}
