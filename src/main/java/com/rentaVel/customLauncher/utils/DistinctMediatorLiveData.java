package com.rentaVel.customLauncher.utils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.Objects;

/**
 * Follows a source LiveData but passes a value on only when it differs (by equals) from the last
 * one passed on. Room's LiveData emits again on every change to a table it reads, even when the
 * queried rows stay the same.
 */
public class DistinctMediatorLiveData<T> extends MediatorLiveData<T> {

    private boolean initialized = false;
    private T lastValue;

    public DistinctMediatorLiveData(LiveData<T> source) {
        addSource(source, value -> {
            if (!initialized || !Objects.equals(lastValue, value)) {
                initialized = true;
                lastValue = value;
                setValue(value);
            }
        });
    }

    public LiveData<T> asLiveData() {
        return this;
    }
}
