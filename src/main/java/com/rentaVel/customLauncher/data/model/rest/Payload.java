/*
 * Gson model for the "APPS" list of AppItem entries.
 */
package com.rentaVel.customLauncher.data.model.rest;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Payload {
    @SerializedName("APPS")
    private List<AppItem> apps;

    public Payload() {
    }

    /**
     * The list is copied shallowly: adding or removing items leaves the source untouched, but both
     * payloads share the same AppItem objects. A null source list stays null.
     */
    Payload(Payload sourcePayload) {
        List<AppItem> apps = sourcePayload.getApps();
        this.apps = apps != null ? new ArrayList<>(apps) : null;
    }

    public List<AppItem> getApps() {
        return apps;
    }

    public void setApps(List<AppItem> apps) {
        this.apps = apps;
    }

    @Override
    public String toString() {
        return "Payload{" +
                "apps = '" + apps + '\'' +
                "}";
    }
}
