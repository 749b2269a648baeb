/*
 * Describes one login provider as read from JSON: redirect endpoint, name, icon, display name and
 * mechanism, plus an origin Uri without @SerializedName that is set through setOrigin. Gson uses
 * the no-argument constructor, so mechanism stays OAUTH2 when the JSON omits it.
 */
package com.rentaVel.customLauncher.data.model.rest;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

public class IdentityProvider
{
    @SerializedName("redirectEndpoint")
    private String redirectEndpoint;

    @SerializedName("name")
    private String name;

    @SerializedName("icon")
    private String icon;

    /**
     * The JSON key description fills displayName, and toString prints it under that same label.
     */
    @SerializedName("description")
    private String displayName;

    @SerializedName("mechanism")
    private MechanismType mechanism = MechanismType.OAUTH2;

    private Uri origin;

    public IdentityProvider()
    {
    }

    public IdentityProvider(String name, String displayName, MechanismType mechanism)
    {
        this.name = name;
        this.displayName = displayName;
        this.mechanism = mechanism;
    }

    public String getRedirectEndpoint()
    {
        return redirectEndpoint;
    }

    public void setRedirectEndpoint(String redirectEndpoint)
    {
        this.redirectEndpoint = redirectEndpoint;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String description)
    {
        this.displayName = description;
    }

    public MechanismType getMechanism()
    {
        return mechanism;
    }

    public void setMechanism(MechanismType mechanism)
    {
        this.mechanism = mechanism;
    }

    public Uri getOrigin()
    {
        return origin;
    }

    public void setOrigin(Uri origin)
    {
        this.origin = origin;
    }

    @Override
    public String toString()
    {
        // Prints the icon's length instead of its content, or 0 when it is null.
        return "IdentityProvider{" +
                "redirectEndpoint = '" + redirectEndpoint + '\'' +
                ",name = '" + name + '\'' +
                ",icon size ='" + (icon != null ? icon.length() : 0) + '\'' +
                ",description = '" + displayName + '\'' +
                ",mechanism = '" + mechanism + '\'' +
                ",origin = '" + origin + '\'' +
                "}";
    }

    /**
     * OAUTH2 and SAML are written as OAuth2 and SAML in JSON, while the other three use their
     * constant names. Gson turns an unrecognized string into null, which replaces the OAUTH2
     * default.
     */
    public enum MechanismType
    {
        @SerializedName("OAuth2")
        OAUTH2,
        @SerializedName("SAML")
        SAML,
        Simplifier,
        Certificate,
        None
    }
}
