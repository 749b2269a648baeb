/*
 * Exposes a per-user screen resolution as a LiveData of Resolution that follows the current
 * session. The setting is read as a string through ProviderInterface, and each emitted string is
 * turned into a new Resolution object. When the stored value is null, the given default Resolution
 * object is posted instead. One instance's mediators share the valueLiveData field.
 */
package com.rentaVel.customLauncher.data.helper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.rentaVel.customLauncher.data.local.db.AppDatabase;
import com.rentaVel.customLauncher.data.model.Resolution;
import com.rentaVel.customLauncher.data.model.UserSession;

public class ResolutionSettingHelper {

    private final ProviderInterface providerInterface;
    private final LiveData<UserSession> userSession;
    private LiveData<String> valueLiveData;

    public ResolutionSettingHelper(ProviderInterface providerInterface, LiveData<UserSession> userSessionLiveData) {
        this.providerInterface = providerInterface;
        this.userSession = userSessionLiveData;
    }


    public MediatorLiveData<Resolution> getMediatorLiveData(final String key, final Resolution defaultValue) {
        final MediatorLiveData<Resolution> mediatorLiveData = new MediatorLiveData<>();
        // Parsing happens on every emission, so each non-null update yields a fresh Resolution;
        // the default is posted as the same object each time.
        final Observer<String> resultObserver = s -> {
            if (s != null) {
                Resolution resolution = new Resolution(s);
                mediatorLiveData.postValue(resolution);
            } else {
                mediatorLiveData.postValue(defaultValue);
            }
        };

        // The string source is attached only once the provider calls back, so until then the
        // mediator has no value.
        final AppDatabase.DaoProcessCallback<LiveData<String>> callback = newLiveData -> {
            valueLiveData = newLiveData;
            mediatorLiveData.addSource(valueLiveData, resultObserver);
        };

        // On a new non-null session the old string source is detached first, so values from the
        // previous user's row stop flowing; a null session is ignored.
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
