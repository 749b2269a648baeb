/*
 * Routes Timber log calls into the FL file logger, which writes into the Timber log directory
 * under a fixed file name taken from PathBuilder. The constructor keeps one FLConfig.Builder. Each
 * setter changes that builder and re-initializes FL with a fresh build, so earlier settings carry
 * over into later configs. log() escapes percent signs, derives a tag when Timber supplies none
 * and dispatches by priority. If the FL call throws, it falls back to Android's Log.e.
 */
package com.rentaVel.customLauncher.utils.logging;

import android.content.Context;
import android.util.Log;

import com.bosphere.filelogger.FL;
import com.bosphere.filelogger.FLConfig;
import com.bosphere.filelogger.Loggable;
import com.rentaVel.customLauncher.utils.PathBuilder;

import java.io.File;

import timber.log.Timber;

public class LogTree extends Timber.Tree {
    public static final String NATIVE_LOG_LEVEL_INFO = "info_native_log_level";
    public static final String NATIVE_LOG_LEVEL_ERROR = "error_native_log_level";
    public static final String NATIVE_LOG_LEVEL_WARNING = "warning_native_log_level";
    public static final String NATIVE_LOG_LEVEL_DEBUG = "debug_native_log_level";
    public static final String NATIVE_LOG_LEVEL_VERBOSE = "verbose_native_log_level";
    /**
     * 5 × 1,048,576 = 5,242,880 bytes, passed to FL as maxTotalSize.
     */
    private static final int MAX_LOG_FILE_SIZE = 5 * 1048576; //5MB
    Loggable loggable = new Loggable() {
        @Override
        public void v(String tag, String msg) {
            Log.v(tag, msg);
        }

        @Override
        public void d(String tag, String msg) {
            Log.d(tag, msg);
        }

        @Override
        public void i(String tag, String msg) {
            Log.i(tag, msg);
        }

        @Override
        public void w(String tag, String msg) {
            Log.w(tag, msg);
        }

        @Override
        public void e(String tag, String msg) {
            Log.e(tag, msg);
        }

        @Override
        public void e(String tag, String msg, Throwable tr) {
            Log.e(tag, msg, tr);
        }
    };
    private final FLConfig.Builder flConfigBuilder;

    public LogTree(Context context) {
        File dir = PathBuilder.getTimberLogDirectory(context);

        flConfigBuilder = new FLConfig.Builder(context)
                .minLevel(Log.DEBUG)
                .formatter(new FLConfig.DefaultFormatter() {
                    @Override
                    public String formatFileName(long timeInMillis) {
                        return PathBuilder.getTimberLogFileName();
                    }
                })
                .logger(null)
                .dir(dir)
                .retentionPolicy(2)
                .maxTotalSize(MAX_LOG_FILE_SIZE);
        flConfigBuilder.logger(null);

        // Enabling file logging calls FL.init itself, so FL is initialized twice here; both inits
        // are built from the same builder state.
        setFileLoggingEnabled(true);
        FL.init(flConfigBuilder.build());
        FL.setEnabled(true);
    }

    /**
     * Takes an android.util.Log priority such as Log.INFO and re-initializes FL with it, keeping
     * the directory, size and other settings already held by the builder.
     */
    public void setMinLevel(int level) {
        flConfigBuilder.minLevel(level);
        FL.init(flConfigBuilder.build());
    }

    public void setFileLoggingEnabled(boolean enabled) {
        flConfigBuilder.logToFile(enabled);
        FL.init(flConfigBuilder.build());
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        message = message.replace("%", "%%"); //' %' can cause IllegalFormatException
        if (tag == null) {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            // The tag is the simple name of the class in stack frame 7, so
            // com.example.ui.MainActivity becomes MainActivity. A name without a dot is kept
            // whole, because lastIndexOf returns -1.
            StackTraceElement element = trace[7];
            tag = element.getClassName().substring(element.getClassName().lastIndexOf(".") + 1);
        }

        Exception exception;

        // Log.VERBOSE, Log.ASSERT and any other priority go to FL.v. In the error case FL.e takes
        // the throwable before the message.
        switch (priority) {
            case Log.DEBUG:
                try {
                    FL.d(tag, message, t);
                    return;
                } catch (Exception e) {
                    exception = e;
                }
                break;
            case Log.INFO:
                try {
                    FL.i(tag, message, t);
                    return;
                } catch (Exception e) {
                    exception = e;
                }
                break;
            case Log.WARN:
                try {
                    FL.w(tag, message, t);
                    return;
                } catch (Exception e) {
                    exception = e;
                }
                break;
            case Log.ERROR:
                try {
                    FL.e(tag, t, message);
                    return;
                } catch (Exception e) {
                    exception = e;
                }
                break;
            default:
                try {
                    FL.v(tag, message, t);
                    return;
                } catch (Exception e) {
                    exception = e;
                }
                break;
        }

        // Reached only when the FL call threw. It logs the tag, the message and the throwable's
        // message under this class's name, with the FL exception attached, and prints
        // "Throwable:null" when t is null.
        Log.e(getClass().getSimpleName(), String.format("TAG: %s\nMessage: %s\nThrowable:%s", tag, message, (t != null ? t.getMessage() : "null")), exception);
    }
}
