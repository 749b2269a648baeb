/*
 * Base view model for the install list screens: it holds the app-list LiveData that subclasses
 * assign, and it requires a cancel operation whose boolean result tells the fragment whether to
 * reset a row.
 */
package com.rentaVel.customLauncher.ui.app.fragments;

import android.app.Application;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.data.model.rest.AuthResponse;
import com.rentaVel.customLauncher.data.model.rest.ResultWrapper;
import com.rentaVel.customLauncher.ui.BaseViewModel;

public abstract class BaseAppListInstallViewModel extends BaseViewModel {

    /**
     * Nullable until a subclass assigns it; getAppList returns it unchanged.
     */
    @Nullable
    protected LiveData<ResultWrapper<AuthResponse>> appList;


    public BaseAppListInstallViewModel(Application application, AppDataManager appDataManager) {
        super(application, appDataManager);
    }


    public LiveData<ResultWrapper<AuthResponse>> getAppList() {
        return appList;
    }

    /**
     * Package-private; the fragment calls it from the card's cancel button and from row aborts,
     * and a true result resets the row's status to NONE.
     */
    abstract boolean cancelAppProcessing(AppItem item);

}
