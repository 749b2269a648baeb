/*
 * Retrofit CallAdapter that turns a Call into a LiveData of ResultWrapper. The first time the
 * LiveData becomes active, it posts a LOADING wrapper and enqueues the request; later activations
 * do nothing, so the call runs at most once per adapted LiveData. The Retrofit callback then posts
 * either a success wrapper carrying the body or an error wrapper. The error's throwable classifies
 * the failure: authentication, other HTTP status, SSL, unknown host, insecure connection, or
 * anything else.
 */
package com.rentaVel.customLauncher.data.rest;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.rentaVel.customLauncher.data.model.rest.ResultWrapper;
import com.rentaVel.customLauncher.utils.exceptions.HTTPConnectionThrowable;
import com.rentaVel.customLauncher.utils.exceptions.HTTPResponseThrowable;
import com.rentaVel.customLauncher.utils.exceptions.SSLThrowable;
import com.rentaVel.customLauncher.utils.exceptions.UnauthenticatedThrowable;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class LiveDataCallAdapter<R> implements CallAdapter<R, LiveData<ResultWrapper<R>>> {

    /**
     * Given back to Retrofit as the type the response body is converted to.
     */
    private final Type responseType;

    LiveDataCallAdapter(Type responseType) {
        this.responseType = responseType;
    }

    @Override
    public Type responseType() {
        return responseType;
    }

    @NonNull
    @Override
    public LiveData<ResultWrapper<R>> adapt(@NonNull final Call<R> call) {
        return new LiveData<ResultWrapper<R>>() {
            // Kept per LiveData instance and flipped once by compareAndSet, so an observer removed
            // and re-added does not enqueue the same Call again, which Retrofit would reject as
            // already executed.
            private final AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();
                if (started.compareAndSet(false, true)) {

                    postValue( new ResultWrapper<>(null, call, null, null, ResultWrapper.STATUS.LOADING));

                    call.enqueue(new Callback<R>() {
                        @Override
                        public void onResponse(@NonNull Call<R> call, @NonNull Response<R> response)
                        {
                            ResultWrapper<R> responseWrapper;
                            // A 2xx status and a non-null body are both required; a 204 or other
                            // empty 2xx falls into the error path with its own code.
                            if (response.isSuccessful() && response.body() != null)
                            {
                                responseWrapper = new ResultWrapper<>(response.body(), call, response);
                                postValue(responseWrapper);
                            } else
                            {
                                final int code = response.code();

                                HTTPResponseThrowable error;
                                // 401 and 403 both map to UnauthenticatedThrowable, and no
                                // description is read for them.
                                if (code == 401 || code == 403)
                                {
                                    error = new UnauthenticatedThrowable(code);
                                } else
                                {
                                    // The description starts as fixed text and is replaced by the
                                    // body's toString if a body exists. It is replaced again by
                                    // the error body text if one exists; a failed read is logged
                                    // and the earlier text kept.
                                    String errorDescription = "No response available";
                                    if (response.body() != null) errorDescription = response.body().toString();
                                    try
                                    {
                                        if (response.errorBody() != null)
                                        {
                                            errorDescription = response.errorBody().string();
                                        }
                                    } catch (IOException e)
                                    {
                                        Timber.e(e);
                                    }
                                    error = new HTTPResponseThrowable(code, errorDescription);
                                }

                                responseWrapper = new ResultWrapper<>(call, error, response);

                                postValue(responseWrapper);
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<R> call, @NonNull Throwable t)
                        {
                            Timber.e(t);

                            // Falls back to getMessage when the localized message is null; both
                            // may be null.
                            String errorDescription = t.getLocalizedMessage() != null ? t.getLocalizedMessage() : t.getMessage();
                            HTTPConnectionThrowable connectionException;
                            if (t instanceof SSLHandshakeException || t instanceof SSLPeerUnverifiedException)
                            {
                                connectionException = new SSLThrowable(errorDescription, t);

                            } else if (t instanceof UnknownHostException)
                            {

                                connectionException = new HTTPConnectionThrowable("error_incorrect_server_address", errorDescription, t );
                            } else if (t instanceof UnknownServiceException && !call.request().isHttps()){
                                connectionException = new HTTPConnectionThrowable("error_not_secure_connection",errorDescription, t );
                            }else
                            {
                                Timber.e(t, "Request result with unhandled Exception");
                                connectionException = new HTTPConnectionThrowable(errorDescription, t);
                            }
                            // Failure wrappers carry no Retrofit Response, unlike the HTTP-error
                            // wrappers built in onResponse.
                            ResultWrapper<R> responseWrapper = new ResultWrapper<>(call, connectionException, null);
                            postValue(responseWrapper);
                        }
                    });
                }
            }
        };
    }
}
