/*
 * Gson model for the "requiredLibs" array of Library entries, the libraries named as required in a
 * response. As the field note says, the list may be null or empty, so callers must handle both
 * before iterating.
 */
package com.rentaVel.customLauncher.data.model.rest;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LibraryDependencyResponse {

    /**
     * Can be NULL/empty.
     */
    @SerializedName("requiredLibs")
    private List<Library> requiredLibs;

    public List<Library> getRequiredLibs() {
        return requiredLibs;
    }

    public void setRequiredLibs(List<Library> requiredLibs) {
        this.requiredLibs = requiredLibs;
    }

    @Override
    public String toString() {
        return "LibraryDependencyResponse{"
                + "requiredLibs=" + requiredLibs
                + '}';
    }
}
