/*
 * Holds the values Gson writes or reads under the listed JSON keys for a WebView session: server,
 * user, token, cordova value, server configuration result, a client code and an application URL.
 * The full constructor stores its arguments as given, fixes clientCode at 1 and derives
 * applicationUrl from the server and application name through PathBuilder. The empty constructor
 * leaves all fields null.
 */
package com.rentaVel.customLauncher.data.model.cordova;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.rentaVel.customLauncher.data.model.rest.ServerConfigResult;
import com.rentaVel.customLauncher.utils.PathBuilder;

public class WebViewConfig {

    @SerializedName("server")
    @Expose
    private String server;

    @SerializedName("user")
    @Expose
    private String user;

    @SerializedName("simplifierToken")
    @Expose
    private String simplifierToken;

    @SerializedName("cordova")
    @Expose
    private String cordova;

    @SerializedName("serverConfig")
    @Expose
    private ServerConfigResult.Result serverConfig;

    @SerializedName("clientCode")
    @Expose
    private Integer clientCode;

    @SerializedName("applicationUrl")
    @Expose
    private String applicationUrl;

    public WebViewConfig() {
    }

    public WebViewConfig(String server, String user, String simplifierToken, String cordova, ServerConfigResult.Result serverConfig, String applicationName) {
        this.server = server;
        this.user = user;
        this.simplifierToken = simplifierToken;
        this.cordova = cordova;
        this.serverConfig = serverConfig;
        this.clientCode = 1;
        this.applicationUrl = PathBuilder.getAppDirectLaunchIndexHTML(server, applicationName);
    }

}
