/*
 * Exposes a per-user integer setting as a LiveData that follows the current session. When the
 * session LiveData emits a non-null session, the helper removes the previously attached setting
 * source, requests the new user's LiveData from ProviderInterface and forwards its values through
 * the mediator. Every mediator this instance creates shares the valueLiveData field.
 */
package com.rentaVel.customLauncher.data.helper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.rentaVel.customLauncher.data.local.db.AppDatabase;
import com.rentaVel.customLauncher.data.model.UserSession;

public class IntegerSettingHelper {

    private final ProviderInterface providerInterface;
    private final LiveData<UserSession> userSession;
    private LiveData<Integer> valueLiveData;

    public IntegerSettingHelper(ProviderInterface providerInterface, LiveData<UserSession> userSessionLiveData) {
        this.providerInterface = providerInterface;
        this.userSession = userSessionLiveData;
    }


    public MediatorLiveData<Integer> getMediatorLiveData(final String key, final int defaultValue) {
        final MediatorLiveData<Integer> mediatorLiveData = new MediatorLiveData<>();
        // The default replaces a null stored value, so with key unset and defaultValue 30
        // observers receive 30.
        final Observer<Integer> resultObserver = i -> {
            if (i != null) {
                mediatorLiveData.postValue(i);
            } else {
                mediatorLiveData.postValue(defaultValue);
            }
        };

        // The provider delivers the LiveData through this callback rather than returning it, so
        // the field is set and the source attached only once the callback runs.
        final AppDatabase.DaoProcessCallback<LiveData<Integer>> callback = newLiveData -> {
            valueLiveData = newLiveData;
            mediatorLiveData.addSource(valueLiveData, resultObserver);
        };

        // Nothing happens for a null session; the previous value and source remain in place.
        mediatorLiveData.addSource(userSession, session -> {
            if (session != null) {
                if (valueLiveData != null) {
                    mediatorLiveData.removeSource(valueLiveData);
                }
                providerInterface.getIntegerSetting(session, key, callback);
            }
        });

        return mediatorLiveData;
    }
}
