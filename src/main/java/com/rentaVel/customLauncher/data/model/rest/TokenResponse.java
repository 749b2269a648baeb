/*
 * Gson model for a token reply in which the token arrives under the "result" key, alongside a
 * "success" flag. There are no setters, so values come only from Gson or the two-argument
 * constructor.
 */
package com.rentaVel.customLauncher.data.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TokenResponse {

    @SerializedName("result")
    @Expose
    private String token;
    @SerializedName("success")
    @Expose
    private boolean success;

    public TokenResponse() {
    }

    public TokenResponse(String token, boolean success) {
        this.token = token;
        this.success = success;
    }

    public String getToken() {
        return token;
    }

    public boolean isSuccess() {
        return success;
    }

}
