/*
 * Adds no state or logic; it only hands the application and data manager to BaseViewModel for the
 * splash screen.
 */
package com.rentaVel.customLauncher.ui.splash;

import android.app.Application;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.ui.BaseViewModel;

public class SplashScreenViewModel extends BaseViewModel {
    public SplashScreenViewModel(Application application, AppDataManager dataManager) {
        super(application, dataManager);
    }
}
