/*
 * OkHttp interceptor that keeps the session token and its lifetime current from each response.
 * Non-401 responses update the stored token timeout from the remainingtokenlifetime header. On a
 * 401, a credential login with automatic renewal on fetches a new token synchronously and retries
 * the request once with it; any other session is marked expired. The new token is handed to the
 * data manager on the main thread only when the retry is not also a 401.
 */
package com.rentaVel.customLauncher.data.rest;

import android.os.Handler;
import android.os.Looper;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.data.model.rest.GenToken;
import com.rentaVel.customLauncher.data.model.rest.TokenResponse;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class RequestInterceptor implements Interceptor {
    private final AppDataManager dataManager;

    public RequestInterceptor(AppDataManager manager) {
        this.dataManager = manager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);


        switch (response.code())
        {
            case 401: {

                Timber.e("request requires authentication\nurl: %s", request.url());

                UserSession userSession = dataManager.getUserSession();
                // Read from LiveData without observing, so it can be null before a value is set,
                // and null counts as disabled in the check below.
                Boolean tokenAutoRenew = dataManager.isAutomaticRenewAuthEnabled().getValue();


                // Only credential logins can renew, because the token request resends the stored
                // name and password.
                if (userSession != null && tokenAutoRenew != null && tokenAutoRenew && userSession.getLoginType() == UserSession.LoginType.CREDENTIAL)
                {
                    Timber.w("fetching new token");
                    retrofit2.Response<TokenResponse> tokenResponse;
                    try
                    {
                    tokenResponse = dataManager.getRestRepository().genTokenSync(new GenToken(userSession.getName(), userSession.getPassword())).execute();

                    // An absent header stores -1. A non-numeric one throws NumberFormatException,
                    // caught below, where the 401 response is closed before rethrowing so its
                    // connection is released.
                    if (tokenResponse.headers().get("remainingtokenlifetime") != null)
                    {

                        dataManager.setTokenTimeout(Integer.parseInt(Objects.requireNonNull(tokenResponse.headers().get("remainingtokenlifetime"))), false);
                    } else
                    {
                        dataManager.setTokenTimeout(-1, false);
                    }
                    } catch (IOException | RuntimeException e)
                    {
                        response.close();
                        throw e;
                    }
                    String newToken = null;
                    if (tokenResponse.body() != null) {
                        newToken = Objects.requireNonNull(tokenResponse.body()).getToken();
                    }

                    if (tokenResponse.isSuccessful() && tokenResponse.code() != 401 && tokenResponse.body() != null && newToken != null)
                    {
                        // The 401 response is closed before proceeding again; otherwise its
                        // connection stays held.
                        response.close();
                        // Lets try the request we failed due to no authentication with the new token
                        response = chain.proceed(request.newBuilder().header("SimplifierToken", newToken).build());


                        if (response.code() == 401)
                        {
                            Timber.e("second request failed - logging out");
                            //second try failed, logout - bye
                            dataManager.setUserExpired();
                            return response;
                        } else
                        {
                            // Finally update token live data with handler()
                            String finalNewToken = newToken;
                            // Posted to the main looper because intercept runs on an OkHttp
                            // thread. Any retry result other than 401, even a 500, takes this
                            // path, and the retry's own lifetime header is not read.
                            new Handler(Looper.getMainLooper()).post(() -> dataManager.updateToken(finalNewToken));

                        }
                    } else
                    {
                        // Reached when the token call is unsuccessful or has no body or token; the
                        // original 401 is returned unchanged.
                        Timber.e("Token refresh failed");
                        dataManager.setUserExpired();
                        return response;
                    }
                } else
                {
                    Timber.w("autorefresh turned off - requesting new authentication");
                    // Falls through to the break and returns the original 401.
                    dataManager.setUserExpired();

                }
            }
            break;
            default:
                // For example, a header value of 3600 stores 3600 via setTokenTimeout(3600,
                // false).
                if (response.headers().get("remainingtokenlifetime") != null)
                {
                    try
                    {
                        dataManager.setTokenTimeout(Integer.parseInt(Objects.requireNonNull(response.headers().get("remainingtokenlifetime"))), false);
                    } catch (RuntimeException e)
                    {
                        response.close();
                        throw e;
                    }
                } else
                {
                    dataManager.setTokenTimeout(-1, false);
                }
                break;
        }

        return response;
    }
}
