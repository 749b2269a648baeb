/*
 * Request body carrying one MacAddress field that starts as an empty string.
 */
package com.rentaVel.customLauncher.data.model.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthBody
{
    @SerializedName("MacAddress")
    @Expose
    private String macAddress = "";
}
