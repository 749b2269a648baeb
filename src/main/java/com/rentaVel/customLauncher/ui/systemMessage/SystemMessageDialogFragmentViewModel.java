/*
 * An empty view model for the system message dialog that only passes the application and data
 * manager to BaseViewModel.
 */
package com.rentaVel.customLauncher.ui.systemMessage;

import android.app.Application;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.ui.BaseViewModel;

public class SystemMessageDialogFragmentViewModel extends BaseViewModel {
    public SystemMessageDialogFragmentViewModel(Application application, AppDataManager dataManager) {
        super(application, dataManager);
    }
}
