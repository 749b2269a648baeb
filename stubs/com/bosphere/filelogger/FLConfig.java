package com.bosphere.filelogger;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the file logger library's FLConfig; not the real library. An immutable set of
 * settings for FL, made with the Builder:
 * <ul>
 * <li>minLevel: lowest level written, counted from 0 for verbose through debug, info and warning
 * to 4 for error, as the app's level setting passes it (default 0);</li>
 * <li>formatter: gives the log file name for a time (DefaultFormatter: one file per day);</li>
 * <li>dir: directory of the log files (default: "filelogger" in the cache directory);</li>
 * <li>logToFile: whether lines are written to files at all (default true);</li>
 * <li>retentionPolicy and maxTotalSize: with retention policy 2, the oldest files in dir are
 * deleted once all files together exceed maxTotalSize bytes; other policies keep every file.</li>
 * </ul>
 * Builder.logger (an extra sink) is accepted and not kept: the app passes null.
 */
public final class FLConfig {

    static final int RETENTION_POLICY_TOTAL_SIZE = 2;

    final int minLevel;
    final DefaultFormatter formatter;
    final File dir;
    final boolean logToFile;
    final int retentionPolicy;
    final long maxTotalSize;

    private FLConfig(Builder builder) {
        minLevel = builder.minLevel;
        formatter = builder.formatter;
        dir = builder.dir;
        logToFile = builder.logToFile;
        retentionPolicy = builder.retentionPolicy;
        maxTotalSize = builder.maxTotalSize;
    }

    /**
     * Names the log file for a point in time.
     */
    public static class DefaultFormatter {

        public String formatFileName(long timeInMillis) {
            return "log_" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timeInMillis)) + ".txt";
        }
    }

    public static class Builder {
        private int minLevel = 0;
        private DefaultFormatter formatter = new DefaultFormatter();
        private File dir;
        private boolean logToFile = true;
        private int retentionPolicy;
        private long maxTotalSize;

        public Builder(@NonNull Context context) {
            dir = new File(context.getCacheDir(), "filelogger");
        }

        public Builder minLevel(int minLevel) {
            this.minLevel = minLevel;
            return this;
        }

        public Builder formatter(@Nullable DefaultFormatter formatter) {
            this.formatter = formatter != null ? formatter : new DefaultFormatter();
            return this;
        }

        public Builder logger(@Nullable Loggable logger) {
            return this;
        }

        public Builder dir(@NonNull File dir) {
            this.dir = dir;
            return this;
        }

        public Builder retentionPolicy(int retentionPolicy) {
            this.retentionPolicy = retentionPolicy;
            return this;
        }

        public Builder maxTotalSize(long maxTotalSize) {
            this.maxTotalSize = maxTotalSize;
            return this;
        }

        public Builder logToFile(boolean logToFile) {
            this.logToFile = logToFile;
            return this;
        }

        public FLConfig build() {
            return new FLConfig(this);
        }
    }
}
