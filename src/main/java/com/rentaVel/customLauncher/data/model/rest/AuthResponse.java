/*
 * Wraps a server reply as a success flag plus a Result. getApps and setApps reach through result
 * and payload to the app list, guarding each step against null.
 */
package com.rentaVel.customLauncher.data.model.rest;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AuthResponse
{
    @SerializedName("result")
    private Result result;

    @SerializedName("success")
    private boolean success;

    public AuthResponse()
    {
    }

    /**
     * Builds a new Result from the other's result instead of sharing it, so setResult on one
     * response does not affect the other.
     */
    public AuthResponse(AuthResponse other)
    {
        this.result = new Result(other.getResult());
        this.success = other.isSuccess();
    }

    public Result getResult()
    {
        return result;
    }

    public void setResult(Result result)
    {
        this.result = result;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public List<AppItem> getApps()
    {
        // The empty fallback list is not attached to the response, so adding to it changes
        // nothing.
        return (this.getResult() != null && this.getResult().getPayload() != null && this.getResult().getPayload().getApps() != null)
                ? this.getResult().getPayload().getApps()
                : new ArrayList<>();
    }

    public void setApps(List<AppItem> appsList)
    {
        if (this.getResult() != null && this.getResult().getPayload() != null)
            this.getResult().getPayload().setApps(appsList);
    }

    @Override
    public String toString()
    {
        return "AuthResponse{" +
                "result = '" + result + '\'' +
                ",success = '" + success +
                '\'' + "}";
    }

}
