/*
 * Builds the JSON body for a batch of JavaScript console messages. The body holds one log level,
 * the fixed platform "Android", and a details list containing a single Details entry for the named
 * business app. Details turns each JSConsoleMessage into a JSLog carrying its date, text, source,
 * line and level name, keeping the order of the input list.
 */
package com.rentaVel.customLauncher.data.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.rentaVel.customLauncher.data.model.JSConsoleMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WebViewLog {

    @SerializedName("platform")
    private final String platform = "Android";
    @SerializedName("logLevel")
    private String logLevel;
    @SerializedName("details")
    private List<Details> details;

    /**
     * The logLevel key is normalised before the details are built; the resulting details list
     * always has exactly one entry.
     */
    public WebViewLog(ArrayList<JSConsoleMessage> logMap, String logLevel, String businessAppName) {
        super();
        setLogLevel(logLevel);
        this.details = new ArrayList<>();
        this.details.add(new Details(logMap, businessAppName));
    }

    /**
     * Maps the three known keys to short names, e.g. "warning_js_log_level" becomes "warning"; any
     * other value passes through unchanged. A null logLevel throws NullPointerException, because a
     * String switch dereferences its argument.
     */
    private void setLogLevel(String logLevel) {
        switch (logLevel) {
            case "info_js_log_level":
                this.logLevel = "info";
                break;
            case "warning_js_log_level":
                this.logLevel = "warning";
                break;
            case "error_js_log_level":
                this.logLevel = "error";
                break;
            default:
                this.logLevel = logLevel;
                break;
        }
    }

    @Override
    public String toString() {
        return "WebViewLog{"
                + "platform='" + platform + '\''
                + ", logLevel='" + logLevel + '\''
                + ", details=" + details
                + '}';
    }

    /**
     * One business app's share of the batch: its name and the converted console messages.
     */
    static class Details {
        @SerializedName("businessApp")
        @Expose
        private String businessApp;
        @SerializedName("logs")
        @Expose
        private JSLog[] logs;

        Details(ArrayList<JSConsoleMessage> logMap, String businessAppName) {
            super();
            ArrayList<JSLog> logs = new ArrayList<>();
            for (JSConsoleMessage logMessage : logMap) {
                logs.add(new JSLog(logMessage));
            }
            // An empty input list gives an empty array, which serializes as []; a null logMap
            // throws in the loop above.
            this.logs = logs.toArray(new JSLog[0]);
            this.businessApp = businessAppName;
        }

        @Override
        public String toString() {
            return "Details{"
                    + "businessApp='" + businessApp + '\''
                    + ", logs=" + Arrays.toString(logs)
                    + '}';
        }

        static class JSLog {
            @SerializedName("date")
            @Expose
            private String date;
            @SerializedName("log")
            @Expose
            private String log;
            @SerializedName("source")
            @Expose
            private String source;
            @SerializedName("line")
            @Expose
            private int line;
            @SerializedName("level")
            @Expose
            private String level;

            JSLog(JSConsoleMessage message) {
                super();
                // messageDate() and messageLevel() must be non-null here. The date is sent in its
                // toString form and the level as the result of name().
                this.date = message.messageDate().toString();
                this.log = message.message();
                this.source = message.sourceId();
                this.line = message.lineNumber();
                this.level = message.messageLevel().name();
            }

            @Override
            public String toString() {
                return "JSLog{"
                        + "date='" + date + '\''
                        + ", log='" + log + '\''
                        + ", source='" + source + '\''
                        + ", line=" + line
                        + ", level='" + level + '\''
                        + '}';
            }
        }
    }
}
