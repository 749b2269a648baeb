package com.rentaVel.customLauncher.data;

import androidx.lifecycle.LiveData;

import com.rentaVel.customLauncher.data.local.db.AppDatabase;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.data.model.db.BusinessAppDB;
import com.rentaVel.customLauncher.data.model.db.ManagedLibDB;
import com.rentaVel.customLauncher.data.model.db.ModuleDB;
import com.rentaVel.customLauncher.data.model.db.SystemLibDB;
import com.rentaVel.customLauncher.data.model.rest.AppItem;

import java.util.List;

/**
 * Interface for DB operations
 */

interface DbRepoInterface extends DbSettingsInterface {

    /**
     * Insert/update an app item
     */
    void insert(BusinessAppDB businessApp, UserSession currentSession);

    /**
     * Get the count of recently installed apps. This indicates how many app notifications
     * should be shown to the user.
     */
    LiveData<Integer> getInstallCount();

    /**
     * Reset the count of recently installed apps.
     */
    void resetInstallCount();

    /**
     * List of downloaded app items
     */
    LiveData<List<AppItem>> getDownloadedUserApps();

    /**
     * Returns a specific {@link AppItem} object identified by PackageId
     */
    LiveData<AppItem> getDownloadedApp(UserSession currentSession, String packageId);

    /**
     * Returns a specific {@link BusinessAppDB} object identified by PackageId
     */
    void getDownloadedAppWithDependencies(String packageId, UserSession currentSession, AppDatabase.DaoProcessCallback<BusinessAppDB> callback);

    /**
     * Delete the given business application from the database.
     *
     * @param launcherApp the business application to be deleted
     */
    void delete(BusinessAppDB launcherApp);


    /**
     * List of apps that are trusted, but not secured
     */
    LiveData<List<BusinessAppDB>> getUnsecuredBusinessApps();

    /**
     * Get modules that are not validated by certificate which signed the launcher
     *
     * @return A live data list that contains the modules.
     */
    LiveData<List<ModuleDB>> getUnsecuredModules();

    /**
     * Get a list of all available modules
     *
     * @return a list of all modules
     */
    LiveData<List<ModuleDB>> getModules();

    /**
     * Get a module
     */
    void getModuleByName(String moduleShortName, AppDatabase.DaoProcessCallback<LiveData<ModuleDB>> callback);

    /**
     * Delete the given module from the database.
     *
     * @param moduleDB The module that should be deleted
     */
    void delete(ModuleDB moduleDB);

    /**
     * Get a list of all modules that are no longer required
     */
    LiveData<List<ModuleDB>> getNotRequiredModules();

    /**
     * Delete all modules that are no longer required
     */
    void deleteNotRequiredModules();

    /**
     * Get a list of all libraries that are no longer required
     */
    LiveData<List<ManagedLibDB>> getNotRequiredLibraries();

    /**
     * Get a list of all system libs that are no longer required
     */
    LiveData<List<SystemLibDB>> getNotRequiredSystemLibs();

    /**
     * Delete all libraries that are no longer required
     */
    void deleteNotRequiredLibraries();

    /**
     * Get the list of managed libraries.
     *
     * @return A live data list that contains the managed libraries.
     */
    LiveData<List<ManagedLibDB>> getManagedLibraries();

    /**
     * Get a managed library by it relative path inside the webroot.
     */
    void getManagedLibraryByRelativePath(String relativePath, AppDatabase.DaoProcessCallback<LiveData<ManagedLibDB>> callback);

    /**
     * Delete the given managed library item from the database.
     *
     * @param library The library item that should be deleted
     */
    void delete(ManagedLibDB library);

    /**
     * Get the list of libraries.
     *
     * @return A live data list that contains the libraries.
     */
    LiveData<List<SystemLibDB>> getSystemLibs();

    /**
     * Delete the given library item from the database.
     *
     * @param library The library item that should be deleted
     */
    void delete(SystemLibDB library);

    /**
     * Get the list of available url instances
     */
    LiveData<List<String>> getInstanceUrlList();
}
