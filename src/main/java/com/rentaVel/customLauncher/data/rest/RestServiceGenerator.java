package com.rentaVel.customLauncher.data.rest;

import retrofit2.Retrofit;

/**
 * Generates a Retrofit service for a given api interface.
 */
public class RestServiceGenerator {

    static <S> S createService(Class<S> serviceClass, Retrofit.Builder retrofit) {

        return retrofit
                .build()
                .create(serviceClass);
    }
}
