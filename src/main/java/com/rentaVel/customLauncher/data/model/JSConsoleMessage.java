/*
 * Wraps a WebView ConsoleMessage and stamps it with the time the wrapper was created. It can
 * report the source path relative to the app's files directory. Equality and hashing include that
 * timestamp, so two identical messages created at different moments are not equal.
 */
package com.rentaVel.customLauncher.data.model;

import android.content.Context;
import android.webkit.ConsoleMessage;

import com.rentaVel.customLauncher.utils.PathBuilder;

import java.io.File;
import java.util.Objects;

import org.joda.time.DateTime;

public class JSConsoleMessage extends ConsoleMessage {
    /**
     * Taken when this object is constructed, because the wrapped ConsoleMessage carries no time.
     */
    private DateTime mDate = DateTime.now();

    JSConsoleMessage(String message, String sourceID, int lineNumber, MessageLevel msgLevel) {
        super(message, sourceID, lineNumber, msgLevel);
    }

    public JSConsoleMessage(ConsoleMessage consoleMessage) {
        this(consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.messageLevel());
    }

    public DateTime messageDate() {
        return mDate;
    }

    public String sourceId(Context context) {
        String absolutePath = PathBuilder.getFilesDir(context).getAbsolutePath();
        String subStr = absolutePath + File.separator;
        String[] splitSource = super.sourceId().split(subStr);
        if (splitSource.length == 1) {//source doesn't contain the files dir prefix
            return splitSource[0];
        } else {
            return splitSource[1];
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        JSConsoleMessage that = (JSConsoleMessage) o;
        // hashCode below uses the same five fields, so equal messages always hash alike.
        return Objects.equals(messageDate(), that.messageDate()) &&
                Objects.equals(messageLevel(), that.messageLevel()) &&
                Objects.equals(message(), that.message()) &&
                Objects.equals(sourceId(), that.sourceId()) &&
                Objects.equals(lineNumber(), that.lineNumber());
    }

    @Override
    public int hashCode() {
        return Objects.hash(messageDate(), messageLevel(), message(), sourceId(), lineNumber());
    }
}
