/*
 * Feeds the base install view model with the data manager's updatable apps and routes cancellation
 * to cancelAppUpdate.
 */
package com.rentaVel.customLauncher.ui.app.fragments;

import android.app.Application;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.data.model.rest.AppItem;

public class AppListUpdateViewModel extends BaseAppListInstallViewModel {

	public AppListUpdateViewModel(Application application, AppDataManager dataManager) {
		super(application, dataManager);
		// Sets the base class's appList to the updatable-app LiveData.
		appList = dataManager.getUpdatableApps();
	}

	@Override
	boolean cancelAppProcessing(AppItem item) {
		return getDataManager().cancelAppUpdate(item);
	}
}
