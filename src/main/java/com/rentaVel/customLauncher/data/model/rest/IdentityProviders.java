/*
 * Gson model for the "identityProviders" JSON array, held as a list of IdentityProvider entries.
 */
package com.rentaVel.customLauncher.data.model.rest;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class IdentityProviders {
    @SerializedName("identityProviders")
    private List<IdentityProvider> identityProviders;

    public IdentityProviders(List<IdentityProvider> identityProviders) {
        this.identityProviders = identityProviders;
    }

    /**
     * Delegates with a fresh ArrayList, so an instance built here returns an empty list, not null,
     * unless deserialization later replaces the field.
     */
    public IdentityProviders() {
        this(new ArrayList<>());
    }

    public List<IdentityProvider> getIdentityProviders() {
        return identityProviders;
    }

    @Override
    public String toString() {
        return "IdentityProviders{" +
                "identityProviders = '" + identityProviders + '\'' +
                "}";
    }
}
