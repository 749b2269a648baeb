/*
 * Turns a per-user boolean setting into a LiveData that follows the current user session. Each
 * non-null session makes the helper request that user's setting LiveData from ProviderInterface,
 * detach the previous source and forward new values, posting the default whenever the stored value
 * is null. The valueLiveData field is shared by every mediator this instance builds.
 */
package com.rentaVel.customLauncher.data.helper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.rentaVel.customLauncher.data.local.db.AppDatabase;
import com.rentaVel.customLauncher.data.model.UserSession;

public class BoolSettingHelper {

    private final ProviderInterface providerInterface;
    private final LiveData<UserSession> userSession;
    private LiveData<Boolean> valueLiveData;

    public BoolSettingHelper(ProviderInterface providerInterface, LiveData<UserSession> userSession) {
        this.providerInterface = providerInterface;
        this.userSession = userSession;
    }


    public MediatorLiveData<Boolean> getMediatorLiveData(final String key, final boolean defaultValue) {
        final MediatorLiveData<Boolean> mediatorLiveData = new MediatorLiveData<>();
        // A missing row arrives as null, so for example with defaultValue false observers see
        // false rather than null.
        final Observer<Boolean> resultObserver = b -> {
            if (b != null) {
                mediatorLiveData.postValue(b);
            } else {
                mediatorLiveData.postValue(defaultValue);
            }
        };

        final AppDatabase.DaoProcessCallback<LiveData<Boolean>> callback = newLiveData -> {
            valueLiveData = newLiveData;
            mediatorLiveData.addSource(valueLiveData, resultObserver);
        };

        // A null session is ignored here, so the mediator keeps the last value and its last source
        // stays attached.
        mediatorLiveData.addSource(userSession, session -> {
            if (session != null) {
                if (valueLiveData != null) {
                    mediatorLiveData.removeSource(valueLiveData);
                }
                providerInterface.getBoolSetting(session, key, callback);
            }
        });

        return mediatorLiveData;
    }
}
