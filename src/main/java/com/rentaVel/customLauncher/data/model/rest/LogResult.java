/*
 * Gson model holding a single "msg" string from a response; it stays null when the key is absent.
 */
package com.rentaVel.customLauncher.data.model.rest;

import com.google.gson.annotations.SerializedName;

public class LogResult {
    @SerializedName("msg")
    private String msg;

    public LogResult(){}

    public LogResult(String msg){
        this.msg = msg;
    }

    public String getMsg() { return msg; }
}
