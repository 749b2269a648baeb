/*
 * Wraps a MobileClientLogDetails under the JSON key "details" and forwards log and network-type
 * access to it. The Activity constructor builds the details from the running app. After the empty
 * constructor, details is null, so setDetails must be called before getLogs, setLogs or
 * setNetworkType, or they throw NullPointerException.
 */
package com.rentaVel.customLauncher.data.model.rest;

import android.app.Activity;

import com.google.gson.annotations.SerializedName;

public class MobileClientLog {

    @SerializedName("details")
    private MobileClientLogDetails details;

    public MobileClientLog() {
    }

    public MobileClientLog(Activity activity, String description) {
        this.details = new MobileClientLogDetails(activity, description);
    }

    public MobileClientLogDetails getDetails() {
        return details;
    }

    public void setDetails(MobileClientLogDetails details) {
        this.details = details;
    }

    public String[] getLogs() {
        return this.details.getLogs();
    }

    public void setLogs(String[] logs) {
        this.details.setLogs(logs);
    }

    public void setNetworkType(String networkType) {
        this.details.setNetworkType(networkType);
    }
}
