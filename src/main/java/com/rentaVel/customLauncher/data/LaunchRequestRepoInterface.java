/*
 * Contract for storing and observing pending authentication and app launch requests: each setter
 * replaces the held request, and each getter returns the LiveData that carries it.
 */
package com.rentaVel.customLauncher.data;

import androidx.lifecycle.LiveData;

import com.rentaVel.customLauncher.data.model.AppLaunch;
import com.rentaVel.customLauncher.data.model.AuthLaunch;

/**
 * Interface for handling launch request.
 */
public interface LaunchRequestRepoInterface {

    LiveData<AuthLaunch> getAuthenticationLaunch();

    void setAuthenticationLaunch(AuthLaunch authLaunchRequest);

    LiveData<AppLaunch> getAppLaunch();

    void setAppLaunch(AppLaunch appLaunch);
}
