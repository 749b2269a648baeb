/*
 * Supplies the installed-list fragment with data from AppDataManager: the installed apps, a
 * per-item processing flag, and the dev-mode setting. It also forwards delete, update and cancel
 * requests to the data manager.
 */
package com.rentaVel.customLauncher.ui.app.fragments;

import android.app.Application;
import android.os.Message;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.data.model.rest.AuthResponse;
import com.rentaVel.customLauncher.data.model.rest.ResultWrapper;
import com.rentaVel.customLauncher.ui.BaseViewModel;

import java.util.List;

import timber.log.Timber;

public class AppListInstalledViewModel extends BaseViewModel {
	private final LiveData<List<AppItem>> downloadedApps;

	public AppListInstalledViewModel(Application application, AppDataManager dataManager) {
		super(application, dataManager);
		// The installed-app LiveData is fetched once here, so every caller of getDownloadedApps
		// shares the same instance.
		this.downloadedApps = dataManager.getInstalledApps();
	}

	LiveData<List<AppItem>> getDownloadedApps() {
		return downloadedApps;
	}

	void deleteBusinessApp(AppItem appItem) {
		getDataManager().deleteBusinessApp(appItem);
	}

	LiveData<Boolean> isAppProcessing(AppItem appItem) {
		// Gives true only when the queue holds an item equal to appItem whose status is not one of
		// the three DONE states. A null queue or an absent item gives false. For example, a queued
		// match in UPDATE_PROGRESS gives true, and one in UPDATE_DONE gives false.
		return Transformations.map(getDataManager().getProcessingAppItemQueue(),
				list -> list != null && list.contains(appItem) &&
						list.get(list.indexOf(appItem)).getInstallStatus() != AppItem.InstallStatus.INSTALL_DONE &&
						list.get(list.indexOf(appItem)).getInstallStatus() != AppItem.InstallStatus.UPDATE_DONE &&
						list.get(list.indexOf(appItem)).getInstallStatus() != AppItem.InstallStatus.DELETE_DONE);
	}

	@Override
	public Message updateApp(AppItem appItem) {
		// The tapped installed item is swapped for the updatable-list entry with the same name;
		// the first match wins. Null is returned when there is no data or no name matches.
		final ResultWrapper<AuthResponse> result = getDataManager().getUpdatableApps().getValue();
		if (result == null || result.getData() == null || result.getData().getApps() == null) {
			Timber.w("No app updates available");
			return null;
		} else {
			for (AppItem updatable : result.getData().getApps()) {
				if (updatable.getName().equals(appItem.getName())) {
					return super.updateApp(updatable);
				}
			}
			Timber.w("No update found for app \"%s\"", appItem.getName());
			return null;
		}
	}

	public boolean stopProcessing(AppItem appItem){
		return getDataManager().cancelAppProcessing(appItem);
	}

	public boolean isDevModeEnabled() {
		return getDataManager().isPersistedDevMode();
	}
}
