package com.rentaVel.customLauncher.data.model.rest;

import com.google.gson.annotations.SerializedName;

/**
 * The "result" of an app list response; its payload holds the apps.
 */
public class Result {

    @SerializedName("payload")
    private Payload payload;

    public Result() {
    }

    /**
     * Copies the payload through its own constructor, so the copy's app list can change without
     * touching the original's.
     */
    public Result(Result other) {
        this.payload = other.getPayload() != null ? new Payload(other.getPayload()) : null;
    }

    public Payload getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "Result{" +
                "payload = '" + payload + '\'' +
                "}";
    }
}
