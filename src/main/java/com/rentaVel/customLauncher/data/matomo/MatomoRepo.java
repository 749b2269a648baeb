package com.rentaVel.customLauncher.data.matomo;

import android.content.Context;

import timber.log.Timber;

/**
 * Stand-in for the analytics service, which is not rebuilt here: it sends nothing and only logs
 * each event with the Simplifier instance it belongs to.
 */
public class MatomoRepo implements MatomoRepoInterface {

    private String simplifierInstance;

    /**
     * Binds the following events to the server the user signed in to, then runs onReady.
     */
    public void setSimplifierInstance(Context context, String serverName, Runnable onReady) {
        this.simplifierInstance = serverName;
        onReady.run();
    }

    private void track(String event, String name) {
        Timber.v("analytics (not sent): %s %s on %s", event, name != null ? name : "", simplifierInstance);
    }

    @Override
    public void loggedIn() {
        track("loggedIn", null);
    }

    @Override
    public void loggedOut() {
        track("loggedOut", null);
    }

    @Override
    public void downloadedBusinessApp(String name) {
        track("downloadedBusinessApp", name);
    }

    @Override
    public void updatedBusinessApp(String name) {
        track("updatedBusinessApp", name);
    }

    @Override
    public void deletedBusinessApp(String name) {
        track("deletedBusinessApp", name);
    }

    @Override
    public void launchedBusinessApp(String name) {
        track("launchedBusinessApp", name);
    }

    @Override
    public void livePreviewBusinessApp(String name) {
        track("livePreviewBusinessApp", name);
    }
}
