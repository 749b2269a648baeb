/*
 * OkHttp interceptor that logs failed exchanges without changing what later code receives.
 * Transport exceptions are logged and rethrown, and successful responses pass through untouched.
 * For a non-2xx response it buffers the body into a string, logs at a detail chosen by the
 * logLevel string, and returns a copy whose body is rebuilt from that string so it can still be
 * read.
 */
package com.rentaVel.customLauncher.data.rest;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import timber.log.Timber;

public class ErrorHttpLogInterceptor implements Interceptor {
    /**
     * Matched by exact string in intercept; this default and any unrecognised value fall to the
     * short one-line message.
     */
    private String logLevel = "error_native_log_level";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            Timber.e(e, "HTTP failed for %s %s", request.method(), request.url());
            throw e; // re-throw so upstream callers can still handle it
        }

        if (!response.isSuccessful()) {
            int code = response.code();
            ResponseBody responseBody = response.body();
            String string = null;

            if (responseBody != null) {
                // string() reads the whole body into memory and consumes it, which is why the
                // response is rebuilt below.
                string = responseBody.string();
            }
            
            // Every branch logs at error priority and only the amount of detail differs; the
            // warning and info levels give identical output.
            switch (this.logLevel) {
                case "warning_native_log_level":
                case "info_native_log_level": {
                    Timber.e("HTTP failed for %s %s\nCode: %d\nProtocol: %s\nRedirected: %b", request.method(), request.url(), code, response.protocol().toString(), response.isRedirect());
                    break;
                }
                case "debug_native_log_level": {
                    if (responseBody != null) {
                        Timber.e("HTTP failed for %s %s\nCode: %d\nProtocol: %s\nRedirected: %b\nBody length: %d",
                                request.method(), request.url(), code, response.protocol().toString(), response.isRedirect(), string.length());
                    } else {
                        Timber.e("HTTP failed for %s %s\nCode: %d\nProtocol: %s\nRedirected: %b\nBody: No response body available", request.method(), request.url(), code, response.protocol().toString(), response.isRedirect());
                    }
                    break;
                }
                case "verbose_native_log_level":
                    if (responseBody != null) {
                        // The body is cut to its first 250 characters, e.g. a 1,000-character
                        // error page logs characters 0 to 249.
                        Timber.e("HTTP failed for %s %s\nCode: %d\nProtocol: %s\nRedirected: %b\nBody: %s",
                                request.method(), request.url(), code, response.protocol().toString(),
                                response.isRedirect(), string.substring(0, Math.min(string.length(), 250)));
                    } else {
                        Timber.e("HTTP failed for %s %s\nCode: %d\nProtocol: %s\nRedirected: %b\nBody: No response body available",
                                request.method(), request.url(), code, response.protocol().toString(), response.isRedirect());
                    }
                    break;
                default:
                    Timber.e("HTTP failed for %s %s with code %d", request.method(), request.url(), code);
                    break;
            }

            // Rebuild response so body can be consumed again
            if (responseBody != null) {
                // The new body keeps the original content type, so downstream converters see the
                // same media type and text.
                response = response.newBuilder()
                        .body(ResponseBody.create(string, responseBody.contentType()))
                        .build();
            } else {
                response = response.newBuilder().build();
            }
        }

        return response;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }
}
