/*
 * Holds the name of an app to open and its query string, built either from a deep-link URI or from
 * a bare app name.
 */
package com.rentaVel.customLauncher.data.model;

import android.net.Uri;

public class AppLaunch {
    private String uriParams;
    private String appName;

    public AppLaunch(Uri deepLinkUri) {
        this.uriParams = deepLinkUri.getEncodedQuery();
        // The URI must have at least one path segment; for ".../myApp?x=1" the app name is "myApp"
        // and the params are "x=1".
        this.appName = deepLinkUri.getPathSegments().get(0);
    }

    public AppLaunch(String appName) {
        this.uriParams = null;
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public String getUriParams() {
        // A missing query, or the name-only constructor, reads as an empty string rather than
        // null.
        return uriParams == null ? "" : uriParams;
    }
}
