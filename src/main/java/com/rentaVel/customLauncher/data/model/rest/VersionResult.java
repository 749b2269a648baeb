/*
 * Gson model reading the "version" string; it has no setter, so only deserialization fills it, and
 * it stays null when the key is missing.
 */
package com.rentaVel.customLauncher.data.model.rest;

import com.google.gson.annotations.SerializedName;

public class VersionResult {

    @SerializedName("version")
    private String version;

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "VersionResult{" +
                "version='" + version + '\'' +
                '}';
    }
}
