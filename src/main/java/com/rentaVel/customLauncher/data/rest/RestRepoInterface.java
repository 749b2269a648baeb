/*
 * Gives access to the repository's configured OkHttp client alone.
 */
package com.rentaVel.customLauncher.data.rest;

import okhttp3.OkHttpClient;

public interface RestRepoInterface {
    OkHttpClient getOkHttpClient();

}
