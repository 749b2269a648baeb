/*
 * View model for the about dialog. To what BaseViewModel provides, it adds only a pass-through of
 * the data manager's connection type text.
 */
package com.rentaVel.customLauncher.ui.app.fragments;

import android.app.Application;
import android.content.Context;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.ui.BaseViewModel;

public class AboutDialogViewModel extends BaseViewModel {
    public AboutDialogViewModel(Application application, AppDataManager dataManager) {
        super(application, dataManager);
    }

    String getConnectionType(Context context) {
        return getDataManager().getConnectionType(context);
    }
}
