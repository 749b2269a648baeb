/*
 * Backs the launcher's settings screen. Most getters and setters forward straight to
 * AppDataManager, and many setters also pass the current user session. The view model builds its
 * own storage figures. For system libraries, managed libraries and modules, it merges the full
 * list and the not-required list into one StorageInformation per kind. It also re-measures that
 * kind's folder on disk whenever the full list emits. Business app and VFS storage are re-measured
 * when the downloaded app count changes, and business app storage also when an APM action status
 * arrives. Each measurement runs in FolderSizeTask off the main thread, with a localized
 * placeholder shown until the result is posted back.
 */
package com.rentaVel.customLauncher.ui.app.fragments;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.data.model.NetworkState;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.data.model.db.BusinessAppDB;
import com.rentaVel.customLauncher.data.model.db.ManagedLibDB;
import com.rentaVel.customLauncher.data.model.db.ModuleDB;
import com.rentaVel.customLauncher.data.model.db.SystemLibDB;
import com.rentaVel.customLauncher.ui.BaseViewModel;
import com.rentaVel.customLauncher.utils.AppConstants;
import com.rentaVel.customLauncher.utils.Helper;
import com.rentaVel.customLauncher.utils.PathBuilder;
import com.rentaVel.customLauncher.utils.R;

import java.io.File;
import java.util.List;

import timber.log.Timber;

public class SettingsViewModel extends BaseViewModel {
    /**
     * Set once in the constructor from the persisted theme and never updated afterwards in this
     * class.
     */
    private final MutableLiveData<Boolean> darkTheme;
    /**
     * Shows either the size of the VFS root folder or a localized mount-error message, chosen each
     * time the business app count emits.
     */
    private final MediatorLiveData<String> businessSecureAppStorage;
    private final MediatorLiveData<String> systemLibDiskSpace;
    /**
     * Holds one StorageInformation instance that two sources mutate in place, so it carries the
     * latest total and the latest not-required count together.
     */
    private final MediatorLiveData<StorageInformation> systemLibInfoLiveData;
    private final MediatorLiveData<String> managedLibDiskSpace;
    private final MediatorLiveData<StorageInformation> managedLibInfoLiveData;
    private final MediatorLiveData<String> moduleDiskSpace;
    private final MediatorLiveData<StorageInformation> moduleInfoLiveData;
    private final MediatorLiveData<String> businessAppStorage;
    private final LiveData<Boolean> multiUserApps;
    private final LiveData<List<BusinessAppDB>> unsecuredBusinessApps;
    private final LiveData<List<ModuleDB>> unsecuredModules;

    /**
     * Not final because they are assigned in initStorageLiveData rather than in the constructor
     * itself; the delete methods read their current values.
     */
    private LiveData<List<SystemLibDB>> unusedSystemLibs;
    private LiveData<List<ManagedLibDB>> unusedManagedLibs;
    private LiveData<List<ModuleDB>> unusedModules;
    private LiveData<Integer> businessAppCount;

    public SettingsViewModel(Application application, AppDataManager dataManager) {
        super(application, dataManager);

        darkTheme = new MutableLiveData<>();
        businessSecureAppStorage = new MediatorLiveData<>();
        systemLibDiskSpace = new MediatorLiveData<>();
        systemLibInfoLiveData = new MediatorLiveData<>();
        managedLibDiskSpace = new MediatorLiveData<>();
        managedLibInfoLiveData = new MediatorLiveData<>();
        moduleDiskSpace = new MediatorLiveData<>();
        moduleInfoLiveData = new MediatorLiveData<>();
        businessAppStorage = new MediatorLiveData<>();

        // The flag is true only when the persisted theme equals DARK; getPersistedTheme must not
        // return null, or equals throws here.
        darkTheme.setValue(dataManager.getPersistedTheme().equals(AppConstants.Themes.DARK));
        unsecuredBusinessApps = dataManager.getUnsecuredBusinessApps();
        unsecuredModules = dataManager.getUnsecuredModules();
        multiUserApps = dataManager.isMultiUserAppsEnabled();

        // Must run after the MediatorLiveData fields above are created, since it seeds their
        // values and attaches sources to them.
        initStorageLiveData(dataManager);
    }

    /**
     * Sums file lengths recursively: a non-directory returns its own length (0 for a missing file,
     * as File.length does), a directory the sum over its entries. A folder with a 100-byte file
     * and a subfolder holding a 50-byte file gives 150. When listFiles returns null, that
     * directory adds 0 and its permission flags are logged.
     */
    private static long folderSize(File directory) {
        if (!directory.isDirectory()) {
            return directory.length();
        }

        long length = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                length += folderSize(file);
            }
        } else {
            Timber.e("Could not list and delete files of directory %s.\ncanRead: %b\ncanExecute: %b\ncanWrite: %b",
                    directory.getAbsolutePath(),
                    directory.canRead(),
                    directory.canExecute(),
                    directory.canWrite());
        }

        return length;
    }

    private void initStorageLiveData(AppDataManager dataManager) {
        // SystemLibs
        unusedSystemLibs = dataManager.getNotRequiredSystemLibs();

        // Seeding a zero-count value lets observers show 0 before the first query emits, and gives
        // the callbacks below a non-null value to update.
        systemLibInfoLiveData.setValue(new StorageInformation(StorageInformation.StorageType.SYSTEM_LIBS));
        // The same object is updated and set again, so the total from this source and the
        // not-required count from the next one build up in one instance; a null list counts as 0.
        systemLibInfoLiveData.addSource(dataManager.getSystemLibs(), libs -> {
            StorageInformation value = systemLibInfoLiveData.getValue();
            if (value == null) value = new StorageInformation(StorageInformation.StorageType.SYSTEM_LIBS);
            value.setCount(libs != null ? libs.size() : 0);
            systemLibInfoLiveData.setValue(value);
        });

        systemLibInfoLiveData.addSource(unusedSystemLibs, libs -> {
            StorageInformation value = systemLibInfoLiveData.getValue();
            if (value == null) value = new StorageInformation(StorageInformation.StorageType.SYSTEM_LIBS);
            value.setNotRequiredCount(libs != null ? libs.size() : 0);
            systemLibInfoLiveData.setValue(value);
        });

        // Each emission of the system library list, the first included, starts a new folder
        // measurement; the list contents are ignored and only the folder on disk is measured.
        systemLibDiskSpace.addSource(dataManager.getSystemLibs(), value -> calculateStorageSize(systemLibDiskSpace, PathBuilder.getSystemLibFolderPath(getApplication())));

        // Libraries
        unusedManagedLibs = dataManager.getNotRequiredLibraries();

        // Same scheme as the system libraries: a seeded value, then total and not-required counts
        // merged into one instance.
        managedLibInfoLiveData.setValue(new StorageInformation(StorageInformation.StorageType.MANAGED_LIBS));
        managedLibInfoLiveData.addSource(dataManager.getManagedLibraries(), libs -> {
            StorageInformation value = managedLibInfoLiveData.getValue();
            if (value == null) value = new StorageInformation(StorageInformation.StorageType.MANAGED_LIBS);
            value.setCount(libs != null ? libs.size() : 0);
            managedLibInfoLiveData.setValue(value);
        });

        managedLibInfoLiveData.addSource(unusedManagedLibs, libs -> {
            StorageInformation value = managedLibInfoLiveData.getValue();
            if (value == null) value = new StorageInformation(StorageInformation.StorageType.MANAGED_LIBS);
            value.setNotRequiredCount(libs != null ? libs.size() : 0);
            managedLibInfoLiveData.setValue(value);
        });

        // Re-measures the managed library folder whenever the managed library list emits.
        managedLibDiskSpace.addSource(dataManager.getManagedLibraries(), value -> calculateStorageSize(managedLibDiskSpace, PathBuilder.getManagedLibFolderPath(getApplication())));

        // Modules
        unusedModules = dataManager.getNotRequiredModules();

        // Modules use the same merge of total and not-required counts into one seeded instance.
        moduleInfoLiveData.setValue(new StorageInformation(StorageInformation.StorageType.MODULES));
        moduleInfoLiveData.addSource(dataManager.getModules(), modules -> {
            StorageInformation value = moduleInfoLiveData.getValue();
            if (value == null) value = new StorageInformation(StorageInformation.StorageType.MODULES);
            value.setCount(modules != null ? modules.size() : 0);
            moduleInfoLiveData.setValue(value);
        });
        moduleInfoLiveData.addSource(unusedModules, modules -> {
            StorageInformation value = moduleInfoLiveData.getValue();
            if (value == null)
                value = new StorageInformation(StorageInformation.StorageType.MANAGED_LIBS);
            value.setNotRequiredCount(modules != null ? modules.size() : 0);
            moduleInfoLiveData.setValue(value);
        });

        // Re-measures the module folder whenever the module list emits.
        moduleDiskSpace.addSource(dataManager.getModules(), value -> calculateStorageSize(moduleDiskSpace, PathBuilder.getModuleFolderPath(getApplication())));

        // Business Apps
        // count
        businessAppCount = Transformations.map(dataManager.getDownloadedUserApps(), list -> list != null ? list.size() : null);

        // storage
        businessAppStorage.addSource(businessAppCount, value -> calculateStorageSize(businessAppStorage, PathBuilder.getBusinessAppRootFolder(getApplication())));

        // The mount error is read at the moment the count emits, not observed. A later change in
        // mount state appears only on the next count emission.
        businessSecureAppStorage.addSource(businessAppCount, value -> {
            if (getVfsMountError().getValue() == null) {
                calculateStorageSize(businessSecureAppStorage, PathBuilder.getVfsRootDir(getApplication()));
            } else {
                businessSecureAppStorage.setValue(R.localize(getApplication(), "error_mounting_vfs"));
            }
        });
        // update storage size when an APM action is performed
        businessAppStorage.addSource(dataManager.getApmActionStatus(), actionStatus -> calculateStorageSize(businessAppStorage, PathBuilder.getBusinessAppRootFolder(getApplication())));
    }

    LiveData<String> getAutoStartApp() {
        return getDataManager().getAutoStartApp();
    }

    /**
     * Like the other setters that take a session, it passes whatever getUserSession returns, which
     * can be null as isSSOLoginType allows for.
     */
    void setAutoStartApp(String appName) {
        getDataManager().setAutoStartApp(appName, getUserSession());
    }

    LiveData<Integer> getAutoStartDelay() {
        return getDataManager().getAutoStartDelay();
    }

    void setAutoStartDelay(int delay) {
        getDataManager().setAutoStartDelay(delay, getUserSession());
    }

    LiveData<Boolean> getAutomaticLogin() {
        return getDataManager().isAutomaticLoginEnabled();
    }

    void setAutomaticLogin(boolean active) {
        getDataManager().enableAutomaticLogin(active, getUserSession());
    }

    LiveData<Boolean> getAutomaticRenewAuth() {
        return getDataManager().isAutomaticRenewAuthEnabled();
    }

    void setAutomaticRenewAuth(boolean active) {
        getDataManager().enableAutomaticRenewAuth(active, getUserSession());
    }

    LiveData<Boolean> isDarkTheme() {
        return darkTheme;
    }

    /**
     * Only the persisted theme is written; the darkTheme LiveData returned by isDarkTheme keeps
     * the value read at construction.
     */
    void setActiveDarkTheme(boolean darkMode) {
        getDataManager().setPersistedTheme(darkMode ? AppConstants.Themes.DARK : AppConstants.Themes.LIGHT);
    }

    void setTokenTimeoutWarning(int tokenTimeout) {
        getDataManager().setTokenTimeoutWarningDialogTime(tokenTimeout, getUserSession());
    }

    /**
     * Unlike most setters here, this one passes no user session to the data manager.
     */
    void setUseInternalCameraApp(boolean useInternalCameraApp) {
        getDataManager().setUseInternalCameraApp(useInternalCameraApp);
    }

    public LiveData<Boolean> getUseInternalCameraAppLiveData() {
        return getDataManager().getUseInternalCameraAppLiveData();
    }

    LiveData<StorageInformation> getSystemLibInfo() {
        return systemLibInfoLiveData;
    }

    LiveData<String> getSystemLibDiskSpace() {
        return systemLibDiskSpace;
    }

    /**
     * Uses the last list the not-required query delivered. That query is a mediator source, so it
     * only runs while getSystemLibInfo has an active observer. A null or empty list logs a warning
     * and deletes nothing.
     */
    void deleteAllUnusedSystemLibraries() {
        List<SystemLibDB> libraries = unusedSystemLibs.getValue();
        if (libraries != null && libraries.size() > 0) {
            getDataManager().deleteSystemLibraries(libraries);
        } else {
            Timber.w("There are no unused system libraries");
        }
    }

    LiveData<StorageInformation> getManagedLibInfo() {
        return managedLibInfoLiveData;
    }

    LiveData<String> getManagedLibDiskSpace() {
        return managedLibDiskSpace;
    }

    /**
     * Same rule as for system libraries: null or empty means only a warning, otherwise the whole
     * cached list is deleted.
     */
    void deleteAllUnusedManagedLibraries() {
        List<ManagedLibDB> libraries = unusedManagedLibs.getValue();
        if (libraries != null && libraries.size() > 0) {
            getDataManager().deleteLibraries(libraries);
        } else {
            Timber.w("There are no unused managed libraries");
        }
    }

    LiveData<StorageInformation> getModuleInfo() {
        return moduleInfoLiveData;
    }

    LiveData<String> getModuleDiskSpace() {
        return moduleDiskSpace;
    }

    /**
     * Deletes the last delivered not-required module list, or only warns when it is null or empty.
     */
    void deleteAllUnusedModules() {
        List<ModuleDB> modules = unusedModules.getValue();
        if (modules != null && modules.size() > 0) {
            getDataManager().deleteModules(modules);
        } else {
            Timber.w("There are no unused modules");
        }
    }

    LiveData<Integer> getBusinessAppCount() {
        return businessAppCount;
    }

    LiveData<String> getBusinessAppStorage() {
        return businessAppStorage;
    }

    public LiveData<String> getVfsDiskSpace() {
        return businessSecureAppStorage;
    }

    /**
     * Deletes every business app, with no check of the count or of any list first.
     */
    void deleteAllBusinessApplication() {
        getDataManager().deleteAllBusinessApps();
    }

    LiveData<Boolean> getAutomaticUpdates() {
        return getDataManager().isAutomaticUpdatesEnabled();
    }

    void setAutomaticUpdates(boolean automaticUpdates) {
        getDataManager().enableAutomaticUpdates(automaticUpdates, getUserSession());
    }

    LiveData<Boolean> getMultiUserApps() {
        return multiUserApps;
    }

    void setMultiUserApps(boolean multiUserApps) {
        getDataManager().setMultiUserApps(multiUserApps);
    }

    LiveData<Boolean> isDevModeActive() {
        return getDataManager().isDevModeLiveData();
    }

    /**
     * Reads the persisted flag synchronously instead of through the LiveData that isDevModeActive
     * returns.
     */
    boolean isDevModeActiveSync() {
        return getDataManager().isPersistedDevMode();
    }

    void setActiveDevMode(boolean devMode) {
        getDataManager().setPersistedDevMode(devMode);
    }

    public LiveData<Boolean> getActiveSecureAppFiles() {
        return getDataManager().isVfsEnabled();
    }

    public void enableVfs(boolean active) {
        getDataManager().enableVfs(active, getUserSession());
    }

    LiveData<Boolean> getActiveCaching() {
        return getDataManager().isCachingEnabled();
    }

    void setActiveCaching(boolean active) {
        getDataManager().enableCaching(active, getUserSession());
    }

    LiveData<Boolean> getShowJSLogs() {
        return getDataManager().isShowJSLogsEnabled();
    }

    void setShowJSLogs(boolean showJsLog) {
        getDataManager().enableShowJSLogs(showJsLog, getUserSession());
    }

    LiveData<Boolean> getSendJSLogs() {
        return getDataManager().isSendJSLogsEnabled();
    }

    void setSendJSLogs(boolean sendJSLog) {
        getDataManager().enableSendJSLogs(sendJSLog, getUserSession());
    }

    LiveData<Integer> getSendJSLogsInterval() {
        return getDataManager().getSendJSLogsInterval();
    }

    void setSendJSLogsInterval(int sendJsLogInterval) {
        getDataManager().setSendJSLogsInterval(sendJsLogInterval, getUserSession());
    }

    LiveData<String> getSendJSLogsLevel() {
        return getDataManager().getSendJSLogsLevel();
    }

    void setSendJSLogsLevel(String sendJsLogLevel) {
        getDataManager().setSendJSLogsLevel(sendJsLogLevel, getUserSession());
    }

    LiveData<Boolean> getEnableWebViewDebugging() {
        return getDataManager().isWebViewDebuggingEnabled();
    }

    void setEnableWebViewDebugging(boolean enable) {
        getDataManager().enableWebViewDebugging(enable, getUserSession());
    }

    /**
     * Turns the flag off through the same call shape as resetTrustHttp, with identical trailing
     * arguments.
     */
    void resetTrustAllCertificates() {
        getDataManager().setTrustAllCerts(false, true, true);
    }

    LiveData<Boolean> getTrustAllCertsLiveData() {
        return getDataManager().isTrustAllCertsLive();
    }

    LiveData<Boolean> getTrustHttpLive() {
        return getDataManager().isTrustHttpLive();
    }

    void resetTrustHttp() {
        getDataManager().setTrustHttp(false, true, true);
    }

    LiveData<Integer> getTargetNetworkInterface() {
        return getDataManager().getTargetNetworkInterfaceLiveData();
    }

    void setTargetNetworkInterface(int networkInterfaceUuid) {
        getDataManager().setPersistedTargetNetworkInterface(networkInterfaceUuid);
    }

    LiveData<NetworkState> getNetworkState() {
        return getDataManager().getNetworkState();
    }

    public LiveData<List<BusinessAppDB>> getUnsecuredBusinessApps() {
        return unsecuredBusinessApps;
    }

    public LiveData<List<ModuleDB>> getUnsecuredModules() {
        return unsecuredModules;
    }

    void migrateToVfs() {
        getDataManager().migrateToVfs();
    }

    String getTargetNetworkInterfaceName() {
        return getDataManager().getPersistedTargetNetworkInterfaceName();
    }

    void setTargetNetworkInterfaceName(String name) {
        getDataManager().setPersistedTargetNetworkInterfaceName(name);
    }

    LiveData<String> getNativeLogLevel() {
        return getDataManager().getNativeLogLevel();
    }

    void setNativeLogLevel(String logLevel) {
        getDataManager().setPersistedNativeLogLevel(logLevel);
    }

    /**
     * @return true if there is a user session and its login type is SSO, otherwise returns false
     */
    boolean isSSOLoginType() {
        UserSession session = getUserSession();
        if (session == null) {
            return false;
        }

        return session.getLoginType().equals(UserSession.LoginType.SSO);
    }

    /**
     * Receives the byte total back on the main thread once FolderSizeTask finishes.
     */
    private interface FolderSizeListener {
        void onFolderSize(long size);
    }

    /**
     * A static nested class, so the task keeps no implicit reference to the view model, only the
     * listener it is given.
     */
    private static class FolderSizeTask extends AsyncTask<File, Void, Long> {
        FolderSizeListener mListener;

        FolderSizeTask(FolderSizeListener listener) {
            this.mListener = listener;
        }

        @Override
        protected Long doInBackground(File... files) {
            // Only the first argument is measured; calculateStorageSize always passes exactly one
            // folder.
            return folderSize(files[0]);
        }

        @Override
        protected void onPostExecute(Long size) {
            // AsyncTask runs this on the main thread, which is what allows the listener to call
            // setValue.
            this.mListener.onFolderSize(size);
        }
    }

    /**
     * Must run on the main thread because it calls setValue at once; every caller here is a
     * MediatorLiveData source callback, which runs there. The localized placeholder stays until
     * the task posts its formatted byte count.
     */
    private void calculateStorageSize(final MutableLiveData<String> liveData, File filePath) {
        liveData.setValue(R.localize(getApplication(), "calculating"));
        FolderSizeListener folderSizeListener = value -> liveData.setValue(Helper.getHumanReadableByteCount(value, false));
        // THREAD_POOL_EXECUTOR lets several folder measurements run in parallel rather than queue
        // on AsyncTask's serial default.
        new FolderSizeTask(folderSizeListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath);
    }

    void setUserLoggout() {
        getDataManager().setUserAsLoggedOut();
    }

    void setShouldShowInsecureConnectionDialog(boolean value) {
        getDataManager().setShouldShowInsecureConnectionDialog(value);
    }

    /**
     * Mutable holder merged from two sources. Both counts start at 0, and type selects the text
     * format in toString.
     */
    static class StorageInformation {
        StorageType type;
        int count = 0;
        int notRequiredCount = 0;

        StorageInformation(StorageType type) {
            this.type = type;
        }

        public int getCount() {
            return count;
        }

        void setCount(int count) {
            this.count = count;
        }

        int getNotRequiredCount() {
            return notRequiredCount;
        }

        void setNotRequiredCount(int notRequiredCount) {
            this.notRequiredCount = notRequiredCount;
        }

        /**
         * Takes a Context for localization instead of overriding Object.toString. With count 7 and
         * notRequiredCount 0 it returns "7". With 7 and 2 it formats 7, then 2, into the localized
         * not-required template for libraries or for modules.
         */
        public String toString(Context context) {
            switch (type) {
                case SYSTEM_LIBS:
                case MANAGED_LIBS:
                    return notRequiredCount > 0 ? String.format(R.localize(context, "not_required_libs"), count, notRequiredCount) : Integer.toString(count);
                case MODULES:
                    return notRequiredCount > 0 ? String.format(R.localize(context, "not_required_modules"), count, notRequiredCount) : Integer.toString(count);
                default:
                    return "";
            }
        }

        enum StorageType {
            SYSTEM_LIBS,
            MANAGED_LIBS,
            MODULES
        }
    }
}
