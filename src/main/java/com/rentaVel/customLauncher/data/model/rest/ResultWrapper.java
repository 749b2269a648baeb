/*
 * Carries the outcome of a Retrofit call: the payload, the originating Call, the raw Response, a
 * CustomBaseThrowable and a STATUS. The convenience constructors fix the status: ERROR for those
 * taking a throwable, and SUCCESS for the data, call and response form. The STATUS-only form, e.g.
 * LOADING, leaves every other field null, so callers should check getStatus before reading data or
 * response.
 */
package com.rentaVel.customLauncher.data.model.rest;

import com.rentaVel.customLauncher.utils.exceptions.CustomBaseThrowable;

import retrofit2.Call;
import retrofit2.Response;

public class ResultWrapper<T> {
    private final T data;
    private final Call<T> call;
    private final CustomBaseThrowable throwable;
    private final Response<T> response;
    private final STATUS status;

    public ResultWrapper(T data, Call<T> call, CustomBaseThrowable throwable, Response<T> response, STATUS status) {
        this.data = data;
        this.call = call;
        this.throwable = throwable;
        this.response = response;
        this.status = status;
    }

    /**
     * Keeps the call, throwable, response and status of the given wrapper and swaps in only the
     * data, e.g. substituting a processed value of the same type.
     */
    public ResultWrapper(T data, ResultWrapper<T> resultWrapper) {
        this(data, resultWrapper.getCall(), resultWrapper.getThrowable(), resultWrapper.getResponse(),
             resultWrapper.getStatus());
    }

    public ResultWrapper(Call<T> call, CustomBaseThrowable throwable) {
        this(null, call, throwable, null, ResultWrapper.STATUS.ERROR);
    }

    public ResultWrapper(Call<T> call, CustomBaseThrowable throwable, Response<T> response) {
        this(null, call, throwable, response, ResultWrapper.STATUS.ERROR);
    }

    public ResultWrapper(T data, Call<T> call, Response<T> response) {
        this(data, call, null, response, ResultWrapper.STATUS.SUCCESS);
    }

    public ResultWrapper(STATUS status) {
        this(null, null, null, null, status);
    }

    public T getData() {
        return data;
    }

    public Call<T> getCall() {
        return call;
    }

    public CustomBaseThrowable getThrowable() {
        return throwable;
    }

    public Response<T> getResponse() {
        return response;
    }

    public STATUS getStatus() {
        return status;
    }

    /**
     * LOADING is set only through the STATUS-only or the full constructor; no convenience
     * constructor chooses it.
     */
    public enum STATUS {SUCCESS, ERROR, LOADING}
}
