package com.rentaVel.customLauncher.data.rest;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.rentaVel.customLauncher.data.model.rest.ResultWrapper;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Lets RestService methods return LiveData&lt;ResultWrapper&lt;T&gt;&gt;: for those it hands Retrofit a
 * {@link LiveDataCallAdapter} for T, and leaves every other return type (such as Call) to
 * Retrofit's own adapters.
 */
public class LiveDataCallAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(@NonNull Type returnType, @NonNull Annotation[] annotations, @NonNull Retrofit retrofit) {
        if (getRawType(returnType) != LiveData.class) {
            return null;
        }
        Type observableType = getParameterUpperBound(0, (ParameterizedType) returnType);
        if (getRawType(observableType) != ResultWrapper.class || !(observableType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("LiveData must hold a ResultWrapper<T>");
        }
        return new LiveDataCallAdapter<>(getParameterUpperBound(0, (ParameterizedType) observableType));
    }
}
