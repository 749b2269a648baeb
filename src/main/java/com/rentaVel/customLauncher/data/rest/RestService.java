/*
 * Declares the server's HTTP endpoints for Retrofit, which turns each method into a request
 * against the base URL given when the service is built. Methods that return LiveData of
 * ResultWrapper need the custom LiveData call adapter. Methods that return Call must be executed
 * or enqueued by the caller. Paths that start with a slash replace the base URL's path, while the
 * others resolve relative to it.
 */
package com.rentaVel.customLauncher.data.rest;

import androidx.lifecycle.LiveData;

import com.rentaVel.customLauncher.data.model.rest.AllDependencies;
import com.rentaVel.customLauncher.data.model.rest.AuthBody;
import com.rentaVel.customLauncher.data.model.rest.AuthResponse;
import com.rentaVel.customLauncher.data.model.rest.GenToken;
import com.rentaVel.customLauncher.data.model.rest.IdentityProviders;
import com.rentaVel.customLauncher.data.model.rest.LibraryDependencyResponse;
import com.rentaVel.customLauncher.data.model.rest.LogResult;
import com.rentaVel.customLauncher.data.model.rest.MobileClientLog;
import com.rentaVel.customLauncher.data.model.rest.ResultWrapper;
import com.rentaVel.customLauncher.data.model.rest.ServerConfigResult;
import com.rentaVel.customLauncher.data.model.rest.TokenResponse;
import com.rentaVel.customLauncher.data.model.rest.VersionResult;
import com.rentaVel.customLauncher.data.model.rest.WebViewLog;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface RestService {
    @POST("/client/1.0/auth")
    LiveData<ResultWrapper<AuthResponse>> getAppList(@Body AuthBody authObject);

    /**
     * Same path as getAllDependencies, but parsed as LibraryDependencyResponse; the leading slash
     * makes it resolve against the host root.
     */
    @GET("/client/2.0/appDeps/{identifier}")
    Call<LibraryDependencyResponse> getLibDependencyList(@Path(value = "identifier") String identifier);

    @GET("client/1.0/configInfo")
    Call<ServerConfigResult.ServerConfig> getServerConfig();

    @POST("genToken/")
    LiveData<ResultWrapper<TokenResponse>> genToken(@Body GenToken authObject);

    /**
     * Sends the token header with an empty value; the LiveData genToken sets no header of its own.
     */
    @Headers("SimplifierToken: ")
    @POST("genToken/")
    Call<TokenResponse> genTokenSync(@Body GenToken authObject);

    @Streaming
    @GET("client/2.0/apps/{appName}")
    Call<ResponseBody> downloadApp(@Path(value = "appName") String appName);

    /**
     * Uses the same URL pattern as downloadApp, so a module is fetched from the apps path by its
     * name.
     */
    @Streaming
    @GET("client/2.0/apps/{moduleName}")
    Call<ResponseBody> downloadModule(@Path(value = "moduleName") String moduleName);

    @Streaming
    @GET("/client/2.0/libs/{libId}")
    Call<ResponseBody> downloadLib(@Path(value = "libId") String libId);

    @Streaming
    @GET("client/2.0/systemLibs/{libId}")
    Call<ResponseBody> downloadSystemLib(@Path(value = "libId") String libId);


    @Headers("Accept:application/json")
    @GET("client/2.0/AuthIdentityProviders")
    LiveData<ResultWrapper<IdentityProviders>> getIdentityProviders();

    @POST("client/2.0/log/WebView")
    Call<LogResult> sendWebViewLog(@Body WebViewLog logItem);


    @POST("client/2.0/log/MobileClient")
    LiveData<ResultWrapper<LogResult>> sendMobileLog(@Body MobileClientLog mobileClientLog);

    @GET("client/2.0/version")
    Call<VersionResult> getServerVersion();

    @GET("client/2.0/appDeps/{appName}")
    Call<AllDependencies> getAllDependencies(@Path(value = "appName") String appName);

}
