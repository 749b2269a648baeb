/*
 * Shows the apps available for install. It uses a fragment-scoped AppListBrowseViewModel and the
 * base install fragment's list handling, with its own empty text, progress status and view state
 * tags. observeAndInstallAppList chains two one-shot observers: it waits for the first app list
 * that carries data, then for a known VFS flag, and then asks the view model to install every
 * listed app with that flag.
 */
package com.rentaVel.customLauncher.ui.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.rentaVel.customLauncher.ViewModelProviderFactory;
import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.data.model.rest.AuthResponse;
import com.rentaVel.customLauncher.data.model.rest.ResultWrapper;
import com.rentaVel.customLauncher.utils.R;

public class AppListBrowseFragment extends BaseAppListInstallFragment<AppListBrowseViewModel> {

    public static AppListBrowseFragment newInstance() {
        Bundle args = new Bundle();
        AppListBrowseFragment fragment = new AppListBrowseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected AppListBrowseViewModel getViewModel() {
        // Scoped to this fragment rather than the activity, so the instance is kept only while
        // this fragment is.
        return new ViewModelProvider(this, ViewModelProviderFactory.getInstance()).get(AppListBrowseViewModel.class);
    }

    @Override
    protected AppItem.InstallStatus getProgressType() {
        return AppItem.InstallStatus.INSTALL_PROGRESS;
    }

    @Override
    protected void initView(View view, final Context context) {
        super.initView(view, context);
        emptyText.setText(R.localize(context, "browse_emptylist"));
    }

    private boolean observeAndInstallAppList(View view) {
        getViewModel().getAppList().observe(this, new Observer<ResultWrapper<AuthResponse>>() {
            @Override
            public void onChanged(ResultWrapper<AuthResponse> authResponseResultWrapper) {
                if (authResponseResultWrapper != null && authResponseResultWrapper.getData() != null) {
                    // Removed as soon as data arrives, so a later refresh of the list does not
                    // install the apps again.
                    getViewModel().getAppList().removeObserver(this);
                    getViewModel().isVfsEnabled().observe(AppListBrowseFragment.this, new Observer<Boolean>() {
                        @Override
                        public void onChanged(Boolean isVfsEnabled) {
                            if (isVfsEnabled == null) {
                                // VFS status not known yet
                                return;
                            }
                            // Removed only after a non-null value, so installation runs once, with
                            // the first known VFS setting.
                            getViewModel().isVfsEnabled().removeObserver(this);
                            for (AppItem curApp : authResponseResultWrapper.getData().getApps()) {
                                getViewModel().installBusinessApp(curApp, isVfsEnabled);
                            }
                        }
                    });
                }

            }
        });
        return true;
    }

    @Override
    String getAppListTag() {
        // Gives, for example, "AppListBrowseFragment.AppList"; because it uses getClass, a
        // subclass gets its own tag.
        return getClass().getSimpleName() + ".AppList";
    }

    @Override
    String getRefreshLayoutTag() {
        return getClass().getSimpleName() + ".RefreshLayout";
    }
}
