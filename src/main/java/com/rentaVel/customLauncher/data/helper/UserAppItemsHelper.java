/*
 * Builds a LiveData list of the current user's apps, sorted by name, that follows the session
 * LiveData. Each non-null session detaches the previous list source and requests the user's
 * BusinessAppDB list from ProviderInterface. The observer wraps each row in an AppItem and sorts
 * the list before posting it. Unlike the setting helpers, a null session clears the output to an
 * empty list. Mediators from one instance share valueLiveData.
 */
package com.rentaVel.customLauncher.data.helper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.rentaVel.customLauncher.data.local.db.AppDatabase;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.data.model.db.BusinessAppDB;
import com.rentaVel.customLauncher.data.model.rest.AppItem;

import java.util.ArrayList;
import java.util.List;

public class UserAppItemsHelper {

    private final ProviderInterface providerInterface;
    private final LiveData<UserSession> userSession;
    private LiveData<List<BusinessAppDB>> valueLiveData;

    public UserAppItemsHelper(ProviderInterface providerInterface, LiveData<UserSession> userSessionLiveData) {
        this.providerInterface = providerInterface;
        this.userSession = userSessionLiveData;
    }

    public MediatorLiveData<List<AppItem>> getMediatorLiveData() {
        final MediatorLiveData<List<AppItem>> mediatorLiveData = new MediatorLiveData<>();
        // empty list posted while there is no user session or no result
        final List<AppItem> defaultValue = new ArrayList<>();

        // A null result is posted as the shared empty list, while any non-null result, even an
        // empty one, is posted as a newly built list.
        Observer<List<BusinessAppDB>> resultObserver = businessAppList -> {
            if (businessAppList == null) {
                mediatorLiveData.postValue(defaultValue);
            } else {
                final List<AppItem> appItemList = new ArrayList<>();
                for (BusinessAppDB businessApp : businessAppList) {
                    appItemList.add(new AppItem(businessApp));
                }
                // Sorting ignores case, so names "beta", "Alpha" and "Gamma" come out as "Alpha",
                // "beta", "Gamma". A null name would throw here.
                appItemList.sort((item1, item2) -> item1.getName().compareToIgnoreCase(item2.getName()));
                mediatorLiveData.postValue(appItemList);
            }
        };

        // The provider returns the list LiveData through this callback, so the new source is
        // attached only when the callback runs.
        AppDatabase.DaoProcessCallback<LiveData<List<BusinessAppDB>>> callback = newLiveData -> {
            valueLiveData = newLiveData;
            mediatorLiveData.addSource(valueLiveData, resultObserver);
        };


        // Each session change rebinds the mediator: the old list source is detached first so the
        // previous user's apps stop arriving.
        mediatorLiveData.addSource(userSession, session -> {
            if (session != null) {
                if (valueLiveData != null) {
                    mediatorLiveData.removeSource(valueLiveData);
                }
                providerInterface.getUserAppItemList(session, callback);
            } else {
                if (valueLiveData != null) {
                    mediatorLiveData.removeSource(valueLiveData);
                }
                mediatorLiveData.postValue(defaultValue);
            }
        });

        return mediatorLiveData;
    }
}
