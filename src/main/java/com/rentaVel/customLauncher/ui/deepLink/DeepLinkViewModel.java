/*
 * Turns deep-link URIs into AppLaunch or AuthLaunch values and stores them, and marks the user
 * logged out, all by delegating to the data manager from BaseViewModel; the activity calls these
 * methods while it handles a link.
 */
package com.rentaVel.customLauncher.ui.deepLink;

import android.app.Application;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.data.model.AppLaunch;
import com.rentaVel.customLauncher.data.model.AuthLaunch;
import com.rentaVel.customLauncher.ui.BaseViewModel;

public class DeepLinkViewModel extends BaseViewModel {

    public DeepLinkViewModel(@NonNull Application application, AppDataManager manager) {
        super(application, manager);
    }

    void setAuthenticationUri(Uri uri) {
        getDataManager().setAuthenticationLaunch(new AuthLaunch(uri));
    }

    void setAppLaunchUri(Uri uri) {
        getDataManager().setAppLaunch(new AppLaunch(uri));
    }

    void setUserAsLoggedOut() {
        getDataManager().setUserAsLoggedOut();
    }
}
