/*
 * Holds an app's dependencies as read from JSON: one required system library plus lists of
 * required libraries and modules. The lists start empty, but Gson can overwrite them with null
 * when the JSON value is null. AppItem.setDependencies swaps such nulls for empty lists.
 */
package com.rentaVel.customLauncher.data.model.rest;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllDependencies
{
    @SerializedName("requiredSystemLib")
    Library requiredSystemLib;

    @SerializedName("requiredLibs")
    List<Library> requiredLibs = new ArrayList<>();

    @SerializedName("requiredModules")
    List<Module> requiredModules = new ArrayList<>();

    public List<Library> getRequiredLibs()
    {
        return requiredLibs;
    }

    public void setRequiredLibs(List<Library> requiredLibs)
    {
        this.requiredLibs = requiredLibs;
    }

    public List<Module> getRequiredModules()
    {
        return requiredModules;
    }

    public void setRequiredModules(List<Module> requiredModules)
    {
        this.requiredModules = requiredModules;
    }

    /**
     * Null when the JSON has no system library; AppItem.setDependencies copies it as is.
     */
    public Library getRequiredSystemLib()
    {
        return requiredSystemLib;
    }

    public void setRequiredSystemLib(Library requiredSystemLib)
    {
        this.requiredSystemLib = requiredSystemLib;
    }

    @Override
    public String
    toString()
    {
        return "AllDependencies{" +
                "requiredLibs=" + requiredLibs +
                ", requiredModules=" + requiredModules +
                ", requiredSystemLib=" + requiredSystemLib +
                '}';
    }
}
