/*
 * Holds the latest pending authentication launch and app launch request in two LiveData holders;
 * the setters replace the held request and the getters hand out those same holders for observers
 * to watch. Both start out posted as null, so a null value reads as "no pending request".
 */
package com.rentaVel.customLauncher.data;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.rentaVel.customLauncher.data.model.AppLaunch;
import com.rentaVel.customLauncher.data.model.AuthLaunch;

/**
 * Holds pending authentication and app launch requests.
 */
public class LaunchRequestRepo implements LaunchRequestRepoInterface {

    private MutableLiveData<AuthLaunch> authLaunchUri = new MutableLiveData<>();
    private MutableLiveData<AppLaunch> appLaunchUri = new MutableLiveData<>();

    /**
     * postValue only queues delivery to the main thread, so a request set right after
     * construction, before the main thread runs, replaces these initial nulls instead of following
     * them.
     */
    LaunchRequestRepo() {
        authLaunchUri.postValue(null);
        appLaunchUri.postValue(null);
    }

    @Override
    public LiveData<AuthLaunch> getAuthenticationLaunch() {
        return authLaunchUri;
    }

    @Override
    public void setAuthenticationLaunch(AuthLaunch authLaunch) {
        // postValue lets callers on any thread set a request, but getValue may still return the
        // old request until the main thread has applied the new one.
        authLaunchUri.postValue(authLaunch);
    }

    @Override
    public LiveData<AppLaunch> getAppLaunch() {
        return appLaunchUri;
    }

    @Override
    public void setAppLaunch(AppLaunch appLaunch) {
        appLaunchUri.postValue(appLaunch);
    }
}
