/*
 * View model that exposes the data manager's downloaded user apps with one extra entry, named by
 * the localized none text, placed first. The mapping runs again each time the source list changes.
 * The dialog fragment relies on index 0 of this list being that extra entry.
 */
package com.rentaVel.customLauncher.ui.app.fragments.preferences;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.ui.BaseViewModel;
import com.rentaVel.customLauncher.utils.R;

import java.util.ArrayList;
import java.util.List;

public class AutoStartPreferenceViewModel extends BaseViewModel {
    private LiveData<List<AppItem>> autoStartApps;

    public AutoStartPreferenceViewModel(Application application, AppDataManager appDataManager) {
        super(application, appDataManager);

        autoStartApps = Transformations.map(
                appDataManager.getDownloadedUserApps(),
                apps -> {
                    // Copied into a new list so that the insert at index 0 does not change the
                    // source list.
                    List<AppItem> appsWithNone = new ArrayList<>(apps);
                    appsWithNone.add(0, new AppItem(R.localize(getApplication(), "none")));
                    return appsWithNone;
                }
        );
    }

    LiveData<List<AppItem>> getAutoStartApps() {
        return autoStartApps;
    }
}
