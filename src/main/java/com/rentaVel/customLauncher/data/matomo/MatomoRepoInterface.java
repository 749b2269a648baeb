/*
 * Declares the analytics events the app reports, one method per event, with the business app's
 * name where one applies.
 */
package com.rentaVel.customLauncher.data.matomo;

/**
 * Usage analytics: the events the app reports.
 */
public interface MatomoRepoInterface {

    void loggedIn();

    void loggedOut();

    void downloadedBusinessApp(String name);

    void updatedBusinessApp(String name);

    void deletedBusinessApp(String name);

    void launchedBusinessApp(String name);

    void livePreviewBusinessApp(String name);
}
