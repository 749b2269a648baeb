package com.rentaVel.customLauncher.data.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body of genToken/: the credentials a token is issued for.
 */
public class GenToken {

    @SerializedName("username")
    @Expose
    private final String username;

    @SerializedName("password")
    @Expose
    private final String password;

    public GenToken(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
