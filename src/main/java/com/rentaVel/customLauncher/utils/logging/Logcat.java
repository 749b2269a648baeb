/*
 * Collects the files in the Timber log directory plus a logcat dump, either merged into one file
 * or as an array of lines. Both public entry points start an AsyncTask on the thread pool and
 * report to a listener from onPostExecute. Each path reads the log files oldest first, adds a
 * "------ Logcat ------" marker, then runs logcat at the chosen level. The constructor and each
 * file build delete the previous combined file, so only the latest export remains.
 */
package com.rentaVel.customLauncher.utils.logging;

import android.content.Context;
import android.os.AsyncTask;

import com.rentaVel.customLauncher.utils.PathBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class Logcat {

    /**
     * The %s takes a logcat priority letter. -d makes logcat print its buffer and exit, so reading
     * its output ends.
     */
    private static final String cmdTemplate = "logcat *:%s -d";

    private File timberLogDirFile, simplifierLogFile;

    public Logcat(Context context) {
        this.timberLogDirFile = PathBuilder.getTimberLogDirectory(context);
        this.simplifierLogFile = PathBuilder.getSimplifierLogFile(context);
        if (simplifierLogFile.exists()) {
            simplifierLogFile.delete();
        }
    }

    public void createLogFile(String logLevel, LogFileTaskListener logFileTaskListener) {
        new LogFileTask(logLevel, logFileTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void getLogs(String logLevel, LogTaskListener logTaskListener) {
        new LogTask(logLevel, logTaskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Deletes first because every write below opens the file in append mode; without this, output
     * would pile onto an earlier export.
     */
    private File createLogFile(String logLevel) throws IOException {
        if (simplifierLogFile.exists()) {
            simplifierLogFile.delete();
        }

        for (File file : getSortedLogFileList(timberLogDirFile.listFiles())) {
            append(file, simplifierLogFile);
        }

        try (FileOutputStream outputStream = new FileOutputStream(simplifierLogFile, true)) {
            outputStream.write("\n------ Logcat ------\n".getBytes());
            // Logcat failures inside getLogsStringBuilder are only logged, so the file can end
            // right after the marker.
            outputStream.write(getLogsStringBuilder(logLevel).toString().getBytes());
        }

        return simplifierLogFile;
    }

    /**
     * listFiles returns null when the directory is missing or unreadable, which gives an empty
     * list. Sorting is ascending by lastModified, so files with times 100 and 200 come out as 100
     * then 200. The fixed-size list from Arrays.asList still allows sort.
     */
    private List<File> getSortedLogFileList(File[] fileList) {
        List<File> files = fileList != null ? Arrays.asList(fileList) : new ArrayList<>();

        Collections.sort(files, (file1, file2) -> {
            if (file1.lastModified() == file2.lastModified()) {
                return 0;
            }
            return file1.lastModified() > file2.lastModified() ? 1 : -1;
        });
        return files;
    }

    /**
     * Copies oldFile onto the end of newFile in 1 KB chunks, creating newFile if it is absent.
     */
    private void append(File oldFile, File newFile) throws IOException {
        try (FileInputStream inputStream = new FileInputStream(oldFile); FileOutputStream outputStream = new FileOutputStream(newFile, true)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
        }
    }

    /**
     * An IOException from exec or from reading is logged, and whatever was read so far is
     * returned; the process is destroyed either way.
     */
    private StringBuilder getLogsStringBuilder(String logLevel) {
        StringBuilder stringBuilder = new StringBuilder();
        String cmd = getLogcatCommand(logLevel);

        Process logProcess = null;
        try {
            logProcess = Runtime.getRuntime().exec(cmd);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(logProcess.getInputStream()))) {

                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
            }
        } catch (IOException e) {
            Timber.e(e);
        } finally {
            if (logProcess != null) logProcess.destroy();
        }

        return stringBuilder;
    }

    /**
     * Maps the LogTree level constants to priority letters, so NATIVE_LOG_LEVEL_INFO gives "logcat
     * *:I -d". NATIVE_LOG_LEVEL_ERROR and any unknown string fall to "E". A null level throws
     * NullPointerException from the string switch, and both tasks catch it.
     */
    private String getLogcatCommand(String logLevel) {
        String cmd;
        switch (logLevel) {
            case LogTree.NATIVE_LOG_LEVEL_VERBOSE:
                cmd = String.format(cmdTemplate, "V");
                break;
            case LogTree.NATIVE_LOG_LEVEL_DEBUG:
                cmd = String.format(cmdTemplate, "D");
                break;
            case LogTree.NATIVE_LOG_LEVEL_INFO:
                cmd = String.format(cmdTemplate, "I");
                break;
            case LogTree.NATIVE_LOG_LEVEL_WARNING:
                cmd = String.format(cmdTemplate, "W");
                break;
            default:
                cmd = String.format(cmdTemplate, "E");
                break;
        }
        return cmd;
    }

    /**
     * Unlike getLogsStringBuilder, exec and read failures propagate here, and LogTask turns them
     * into a one-line message.
     */
    private String[] getLogsStringArr(String logLevel) throws IOException {
        List<String> logs = new ArrayList<>();

        for (File file : getSortedLogFileList(timberLogDirFile.listFiles())) {
            logs.addAll(readLogFile(file));
        }

        logs.add("\n");
        logs.add("------ Logcat ------");

        String cmd = getLogcatCommand(logLevel);

        Process process = Runtime.getRuntime().exec(cmd);
        try (InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
             BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                logs.add(line);
            }
        } finally {
            process.destroy();
        }

        return logs.toArray(new String[]{});
    }

    /**
     * Lines come back without their terminators.
     */
    private List<String> readLogFile(File logFile) throws IOException {
        List<String> lines = new ArrayList<>();
        try (FileInputStream inputStream = new FileInputStream(logFile);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }

    public interface LogFileTaskListener {
        void onSuccess(File logFile);

        void onFailure();
    }

    public interface LogTaskListener {
        void onSuccess(String[] logs);
    }

    /**
     * Runs createLogFile off the main thread. Any exception, including one from a null level,
     * becomes a null file and then onFailure.
     */
    private class LogFileTask extends AsyncTask<Void, Void, File> {

        String mLogLevel;
        LogFileTaskListener mListener;


        LogFileTask(String logLevel, LogFileTaskListener listener) {
            mListener = listener;
            mLogLevel = logLevel;
        }

        @Override
        protected File doInBackground(Void... voids) {
            File file = null;
            try {
                file = createLogFile(mLogLevel);
            } catch (Exception e) {
                Timber.e(e);
            }
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            // With no listener the result is dropped, though the file is still written.
            if (mListener == null) return;

            if (file != null) mListener.onSuccess(file);
            else mListener.onFailure();
        }
    }

    /**
     * Never reports failure: on any exception the array holds a single "Couldn't read error logs:
     * ..." line, which is still delivered through onSuccess.
     */
    public class LogTask extends AsyncTask<Void, Void, String[]> {
        LogTaskListener mListener;
        String mLogLevel;

        LogTask(String logLevel, LogTaskListener logTaskListener) {
            mListener = logTaskListener;
            mLogLevel = logLevel;
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            String[] logLines;
            try {
                logLines = getLogsStringArr(mLogLevel);
            } catch (Exception e) {
                Timber.e(e);
                logLines = new String[]{"Couldn't read error logs: " + e.toString()};
            }
            return logLines;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            if (mListener == null) return;

            mListener.onSuccess(strings);
        }
    }

}
