/*
 * Update list built on BaseAppListInstallFragment. It supplies its view model, the UPDATE_PROGRESS
 * status and its view tags, and starts an update when an item is tapped.
 */
package com.rentaVel.customLauncher.ui.app.fragments;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.rentaVel.customLauncher.ViewModelProviderFactory;
import com.rentaVel.customLauncher.data.model.rest.AppItem;

public class AppListUpdateFragment extends BaseAppListInstallFragment<AppListUpdateViewModel> {
	public static AppListUpdateFragment newInstance() {
		Bundle args = new Bundle();

		AppListUpdateFragment fragment = new AppListUpdateFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected AppItem.InstallStatus getProgressType() {
		return AppItem.InstallStatus.UPDATE_PROGRESS;
	}

	@Override
	protected AppListUpdateViewModel getViewModel() {
		final ViewModelProviderFactory factory = ViewModelProviderFactory.getInstance();
		return new ViewModelProvider(this, factory).get(AppListUpdateViewModel.class);
	}

	@Override
	public void onItemClick(AppItem appItem, int position) {
		// A tap goes straight to updateApp, with no check of the item's processing state.
		getViewModel().updateApp(appItem);
	}

	@Override
	String getAppListTag() {
		// The tag is built from the simple class name, using the same pattern as the installed
		// list's tag.
		return getClass().getSimpleName() + ".AppList";
	}

	@Override
	String getRefreshLayoutTag() {
		return getClass().getSimpleName() + ".RefreshLayout";
	}
}
