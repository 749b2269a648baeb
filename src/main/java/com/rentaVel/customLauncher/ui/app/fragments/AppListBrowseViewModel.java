/*
 * Gives the browse screen the data manager's available apps as its app list. Cancelling an app
 * here means cancelling that app's install.
 */
package com.rentaVel.customLauncher.ui.app.fragments;

import android.app.Application;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.data.model.rest.AppItem;

public class AppListBrowseViewModel extends BaseAppListInstallViewModel {
    public AppListBrowseViewModel(Application application, AppDataManager dataManager) {
        super(application, dataManager);
        appList = dataManager.getAvailableApps();
    }

    @Override
    boolean cancelAppProcessing(AppItem curApp) {
        return getDataManager().cancelAppInstall(curApp);
    }
}
