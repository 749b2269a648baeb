package com.rentaVel.customLauncher.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

/**
 * MutableLiveData that starts with a value, so getValue never returns null as long as no caller
 * sets null.
 */
public class NonNullMutableLiveData<T> extends MutableLiveData<T> {

    public NonNullMutableLiveData(@NonNull T value) {
        super(value);
    }

    @NonNull
    @Override
    public T getValue() {
        //noinspection ConstantConditions
        return super.getValue();
    }
}
