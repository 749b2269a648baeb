/*
 * Gives the launcher's main screen its data, mostly by passing through LiveData and settings from
 * the AppDataManager given at construction. The dev mode, auto update, auto start delay and new
 * app count streams are fetched once in the constructor and kept in fields, so every caller of
 * their getters gets the same instance. The updatable app count is derived here by a
 * MediatorLiveData that follows the manager's updatable apps result. The other methods read the
 * user session, build URLs, or forward calls such as live previews and install count resets to the
 * manager.
 */
package com.rentaVel.customLauncher.ui.app;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.data.model.rest.AuthResponse;
import com.rentaVel.customLauncher.data.model.rest.ResultWrapper;
import com.rentaVel.customLauncher.security.tea.MakeTEA;
import com.rentaVel.customLauncher.ui.BaseViewModel;
import com.rentaVel.customLauncher.utils.webSocket.WebSocketRepo;

import danielknauf.livedatakit.MergerLiveData;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import timber.log.Timber;

public class SimplifierViewModel extends BaseViewModel {

    private final MediatorLiveData<Integer> countUpdatableApps = new MediatorLiveData<>();
    private final LiveData<Boolean> activeDevMode;
    private final LiveData<Boolean> autoUpdateEnabled;
    private final LiveData<Integer> autoStartDelay;
    private final LiveData<Integer> countNewApps;

    public SimplifierViewModel(Application application, AppDataManager dataManager) {
        super(application, dataManager);
        activeDevMode = dataManager.isDevModeLiveData();

        autoUpdateEnabled = dataManager.isAutomaticUpdatesEnabled();

        autoStartDelay = dataManager.getAutoStartDelay();

        countNewApps = dataManager.getInstallCount();

        // Seeded with 0 so observers have a count before the first result arrives.
        countUpdatableApps.setValue(0);
        countUpdatableApps.addSource(dataManager.getUpdatableApps(), result -> {
            // A result counts only when it is SUCCESS and carries data. A null, loading or error
            // result resets the count to 0. For example, SUCCESS with three apps gives 3, and a
            // following error gives 0.
            if (result != null && result.getStatus().equals(ResultWrapper.STATUS.SUCCESS) && result.getData() != null) {
                countUpdatableApps.setValue(result.getData().getApps().size());
            } else {
                countUpdatableApps.setValue(0);
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    /**
     * True when either trust-all-certificates or plain HTTP is enabled in the manager's settings.
     */
    boolean isConnectionUnsafe() {
        return getDataManager().isTrustAllCerts() || getDataManager().isTrustHttp();
    }

    LiveData<Integer> getCountUpdatableApps() {
        return countUpdatableApps;
    }

    void resetCountUpdatableApps() {
        // postValue sets the 0 on the main thread later, so this may be called from any thread.
        // The next result from the updatable apps source overwrites it.
        this.countUpdatableApps.postValue(0);
    }

    LiveData<Integer> getCountNewApps() {
        return countNewApps;
    }

    void resetCountNewApps() {
        getDataManager().resetInstallCount();
    }

    LiveData<WebSocketRepo.ConnectionState> getSocketConnectionState() {
        return getDataManager().getConnectionState();
    }

    URL getServerUrl() {
        try {
            UserSession userSession = getDataManager().getUserSession();
            // Returns null without a session. A server name that is not a valid URL throws
            // MalformedURLException, which the catch logs before returning null.
            return userSession == null ? null : new URL(userSession.getServerName());
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    LiveData<Boolean> isActiveDevMode() {
        return activeDevMode;
    }

    public LiveData<Boolean> isAutoUpdateEnabled() {
        return autoUpdateEnabled;
    }

    LiveData<AppItem> getDownloadedApp(String appPath) {
        return getDataManager().getDownloadedApp(getUserSession(), appPath);
    }

    LiveData<ResultWrapper<AuthResponse>> getAvailableApps() {
        return getDataManager().getAvailableApps();
    }

    LiveData<Integer> getAutoStartDelay() {
        return autoStartDelay;
    }

    URL decrypt(String string) {
        try {
            // The string is passed through MakeTEA.decode and the output is parsed as a URL. A
            // malformed result is logged and gives null; other exceptions from decode propagate.
            return new URL(MakeTEA.decode(string));
        } catch (MalformedURLException ex) {
            Timber.e(ex);
        }
        return null;
    }

    LiveData<String> getAutoStartApp() {
        return getDataManager().getAutoStartApp();
    }

    @Override
    public LiveData<ResultWrapper<AuthResponse>> getUpdatableApps() {
        return getDataManager().getUpdatableApps();
    }

    @Override
    public LiveData<List<AppItem>> getProcessingQueue() {
        return getDataManager().getProcessingAppItemQueue();
    }

    void livePreviewBusinessApp(String message) {
        getDataManager().livePreviewBusinessApp(message);
    }

    public LiveData<Boolean> isAppUpdateFinished(final AppItem curApp) {
        // Recomputed whenever the processing item or the queue changes. True only when the item
        // being processed matches by name and has status UPDATE_DONE. A queued match, no match, or
        // a processing match in any other status all give false.
        return new MergerLiveData.Two<>(getProcessingAppItem(), getProcessingQueue(), true, (processingItem, appItems) -> {
            // If the app is currently processing, take its state directly from the item
            if (processingItem != null && processingItem.getName().equals(curApp.getName())) {
                return processingItem.getInstallStatus().equals(AppItem.InstallStatus.UPDATE_DONE);
            }
            // An app still waiting in the queue is reported as false
            for (AppItem item : appItems) {
                if (item != null && item.getName().equals(curApp.getName())) {
                    return false;
                }
            }
            // Otherwise, the app is not processing
            return false;
        });
    }
}
