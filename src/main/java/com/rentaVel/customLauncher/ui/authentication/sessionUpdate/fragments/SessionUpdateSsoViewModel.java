package com.rentaVel.customLauncher.ui.authentication.sessionUpdate.fragments;

import android.app.Application;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.ui.authentication.sessionUpdate.SessionUpdateViewModel;

/**
 * Adds nothing to SessionUpdateViewModel; it gives the SSO fragment its own view-model type, built
 * from the application and data manager.
 */
public class SessionUpdateSsoViewModel extends SessionUpdateViewModel {

    public SessionUpdateSsoViewModel( Application application, AppDataManager appDataManager ) {
        super( application, appDataManager );
    }
}
