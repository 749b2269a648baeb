/*
 * Exposes a per-user string setting as a LiveData that follows the current session. For each
 * non-null session the helper requests the setting from ProviderInterface, replaces the previously
 * attached source with the delivered one and forwards its values, posting the given default for
 * null. The valueLiveData field is shared by every mediator one instance returns.
 */
package com.rentaVel.customLauncher.data.helper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.rentaVel.customLauncher.data.local.db.AppDatabase;
import com.rentaVel.customLauncher.data.model.UserSession;

public class StringSettingHelper {

    private final ProviderInterface providerInterface;
    private final LiveData<UserSession> userSession;
    private LiveData<String> valueLiveData;

    public StringSettingHelper(ProviderInterface providerInterface, LiveData<UserSession> userSessionLiveData) {
        this.providerInterface = providerInterface;
        this.userSession = userSessionLiveData;
    }


    public MediatorLiveData<String> getMediatorLiveData(final String key, final String defaultValue) {
        final MediatorLiveData<String> mediatorLiveData = new MediatorLiveData<>();
        // A stored null is replaced by defaultValue, so an unset key with default "info" yields
        // "info"; an empty string is not null and passes through unchanged.
        final Observer<String> resultObserver = s -> {
            if (s != null) {
                mediatorLiveData.postValue(s);
            } else {
                mediatorLiveData.postValue(defaultValue);
            }
        };

        final AppDatabase.DaoProcessCallback<LiveData<String>> callback = newLiveData -> {
            valueLiveData = newLiveData;
            mediatorLiveData.addSource(valueLiveData, resultObserver);
        };

        // Removing the previous source before requesting the new one keeps the mediator from
        // observing two users' rows at once; null sessions are skipped.
        mediatorLiveData.addSource(userSession, session -> {
            if (session != null) {
                if (valueLiveData != null) {
                    mediatorLiveData.removeSource(valueLiveData);
                }
                providerInterface.getStringSetting(session, key, callback);
            }
        });

        return mediatorLiveData;
    }
}
