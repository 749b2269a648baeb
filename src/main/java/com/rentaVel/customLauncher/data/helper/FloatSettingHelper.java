/*
 * Exposes a per-user float setting as a LiveData that follows the session LiveData. On each
 * non-null session it asks ProviderInterface for the setting, swaps the previous source for the
 * new one through the callback, and posts either the stored value or the given default. Every
 * mediator built by one instance shares the valueLiveData field.
 */
package com.rentaVel.customLauncher.data.helper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.rentaVel.customLauncher.data.local.db.AppDatabase;
import com.rentaVel.customLauncher.data.model.UserSession;

public class FloatSettingHelper {

    private final ProviderInterface providerInterface;
    private final LiveData<UserSession> userSession;
    private LiveData<Float> valueLiveData;

    public FloatSettingHelper(ProviderInterface providerInterface, LiveData<UserSession> userSessionLiveData) {
        this.providerInterface = providerInterface;
        this.userSession = userSessionLiveData;
    }


    public MediatorLiveData<Float> getMediatorLiveData(final String key, final float defaultValue) {
        final MediatorLiveData<Float> mediatorLiveData = new MediatorLiveData<>();
        // A null value means nothing is stored for this key, so for example with defaultValue 2.5f
        // observers see 2.5f.
        final Observer<Float> resultObserver = f -> {
            if (f != null) {
                mediatorLiveData.postValue(f);
            } else {
                mediatorLiveData.postValue(defaultValue);
            }
        };

        final AppDatabase.DaoProcessCallback<LiveData<Float>> callback = newLiveData -> {
            valueLiveData = newLiveData;
            mediatorLiveData.addSource(valueLiveData, resultObserver);
        };

        // The old source is removed before the new request, so values for the previous user are no
        // longer forwarded; a null session changes nothing.
        mediatorLiveData.addSource(userSession, session -> {
            if (session != null) {
                if (valueLiveData != null) {
                    mediatorLiveData.removeSource(valueLiveData);
                }
                providerInterface.getFloatSetting(session, key, callback);
            }
        });

        return mediatorLiveData;
    }
}
