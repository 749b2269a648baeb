/*
 * Holds the state behind a Cordova web view screen. It builds the WebViewConfig handed to the
 * page, exposes data manager settings as LiveData, and collects JavaScript console messages.
 * Console messages go two ways: addConsoleLog appends to an observable list for display, while
 * addPendingConsoleMessage queues them until sendWebViewLog posts the queue to the server through
 * the REST repository. captureJsLogs combines the show and send settings, so observers can tell
 * whether messages need capturing at all.
 */
package com.rentaVel.customLauncher.ui.cordova;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.data.local.db.AppDatabase;
import com.rentaVel.customLauncher.data.model.JSConsoleMessage;
import com.rentaVel.customLauncher.data.model.cordova.WebViewConfig;
import com.rentaVel.customLauncher.data.model.db.BusinessAppDB;
import com.rentaVel.customLauncher.data.model.rest.LogResult;
import com.rentaVel.customLauncher.data.model.rest.ServerConfigResult;
import com.rentaVel.customLauncher.data.model.rest.WebViewLog;
import com.rentaVel.customLauncher.data.rest.RestRepo;
import com.rentaVel.customLauncher.ui.BaseViewModel;
import com.rentaVel.customLauncher.utils.NonNullMutableLiveData;
import com.rentaVel.customLauncher.utils.PathBuilder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class CustomCordovaViewModel extends BaseViewModel {

    /**
     * Starts as an empty list and is not replaced in this class; addConsoleLog changes this same
     * list in place and sets it again.
     */
    private NonNullMutableLiveData<ArrayList<JSConsoleMessage>> consoleLogs = new NonNullMutableLiveData<>(new ArrayList<>());
    private LiveData<ServerConfigResult.Result> serverConfig;
    private MediatorLiveData<Boolean> captureJsLogs = new MediatorLiveData<>();
    /**
     * Messages waiting for the next sendWebViewLog call. addPendingConsoleMessage fills it, and a
     * failed send puts its messages back at the front.
     */
    private ArrayList<JSConsoleMessage> pendingSendLogs = new ArrayList<>();

    public CustomCordovaViewModel(Application context, AppDataManager appDataManager) {
        super(context, appDataManager);

        serverConfig = appDataManager.getServerConfig();
        LiveData<Boolean> showJsLogs = isJsLogViewEnabled();
        LiveData<Boolean> sendJsLogs = appDataManager.isSendJSLogsEnabled();
        // Either source firing recomputes the OR of both settings, reading the other source's
        // current value, and a null counts as false. For example, show=true and send=null gives
        // true, while both null gives false.
        captureJsLogs.addSource(showJsLogs, showEnabled -> {
            captureJsLogs.setValue(Boolean.TRUE.equals(showEnabled) || Boolean.TRUE.equals(sendJsLogs.getValue()));
        });
        captureJsLogs.addSource(sendJsLogs, sendEnabled -> {
            captureJsLogs.setValue(Boolean.TRUE.equals(sendEnabled) || Boolean.TRUE.equals(showJsLogs.getValue()));
        });
    }

    String getSimplifierHost() {
        return getUserSession().getHostname();
    }

    /**
     * The server and user names stay null when there is no user session, and a missing token
     * becomes an empty string, so a config is built even without a login.
     */
    WebViewConfig getWebViewConfig(ServerConfigResult.Result serverConfig, String appName) {
        String token = getToken();
        String serverName = null;
        String userName = null;
        if (getDataManager().getUserSession() != null) {
            serverName = getDataManager().getUserSession().getServerName();
            userName = getDataManager().getUserSession().getName();
        }

        if (token == null) {
            token = "";
        }

        return new WebViewConfig(serverName, userName, token, PathBuilder.getAndroidAsset(), serverConfig, appName);
    }

    LiveData<ServerConfigResult.Result> getServerConfig() {
        return serverConfig;
    }

    /**
     * True when the data manager trusts plain HTTP or trusts all certificates.
     */
    boolean isConnectionUnsafe() {
        return (getDataManager().isTrustHttp() || getDataManager().isTrustAllCerts());
    }

    public NonNullMutableLiveData<ArrayList<JSConsoleMessage>> getConsoleLogs() {
        return consoleLogs;
    }

    /**
     * Setting the same list again is what notifies LiveData observers. The call relies on the list
     * being non-null from the start.
     */
    public void addConsoleLog(JSConsoleMessage consoleMessage) {
        ArrayList<JSConsoleMessage> value = consoleLogs.getValue();
        value.add(consoleMessage);
        consoleLogs.setValue(value);
    }

    LiveData<Boolean> isWebViewDebuggingEnabled() {
        return getDataManager().isWebViewDebuggingEnabled();
    }

    LiveData<Boolean> isWebViewCachingEnabled() {
        return getDataManager().isCachingEnabled();
    }

    public MediatorLiveData<Boolean> getCaptureJsLogs() {
        return captureJsLogs;
    }

    public RestRepo getRestRepository() {
        return getDataManager().getRestRepository();
    }

    public LiveData<Boolean> isJsLogViewEnabled() {
        return getDataManager().isShowJSLogsEnabled();
    }

    public LiveData<Boolean> isSendJsLogsEnabled() {
        return getDataManager().isSendJSLogsEnabled();
    }

    public LiveData<Integer> getSendJsLogInterval() {
        return getDataManager().getSendJSLogsInterval();
    }

    public LiveData<String> getSendJsLogLevel() {
        return getDataManager().getSendJSLogsLevel();
    }

    /**
     * Does nothing when the queue is empty. Otherwise it sends a copy with the current send log
     * level. On a network failure the copy goes back at the front, so older messages stay ahead of
     * newer ones. On an HTTP error response only the status code is logged, and those messages are
     * not queued again.
     */
    public void sendWebViewLog(String appName) {
        if (pendingSendLogs.size() <= 0) {
            return;
        }

        // Taken off the pending list while they are under way, so that a send started meanwhile
        // does not repeat them and messages added meanwhile stay pending.
        ArrayList<JSConsoleMessage> logs = new ArrayList<>(pendingSendLogs);
        pendingSendLogs.clear();
        Callback<LogResult> callback = new Callback<LogResult>() {
            @Override
            public void onResponse(Call<LogResult> call, Response<LogResult> response) {
                if (!response.isSuccessful()) {
                    Timber.e("Sending webview logs to Simplifier instance failed. HTTP code: %d", response.code());
                }
            }

            @Override
            public void onFailure(Call<LogResult> call, Throwable t) {
                Timber.e(t);
                // Sent again with the next messages
                pendingSendLogs.addAll(0, logs);
            }
        };

        // The request runs asynchronously, so by the time the callback runs, pendingSendLogs may
        // already hold newer messages.
        getRestRepository().sendWebViewLog(new WebViewLog(logs, getSendJsLogLevel().getValue(), appName)).enqueue(callback);
    }

    public void addPendingConsoleMessage(JSConsoleMessage message) {
        pendingSendLogs.add(message);
    }

    /**
     * Passes the current user session along with the app name. The result arrives through the
     * callback rather than as a return value.
     */
    public void getDownloadedAppWithDependencies(String appName,
                                                 AppDatabase.DaoProcessCallback<BusinessAppDB> callback) {
        getDataManager().getDownloadedAppWithDependencies(appName, getUserSession(), callback);
    }

    public void launchedBusinessApp(String appName) {
        getDataManager().launchedBusinessApp(appName);
    }

    public boolean getUseInternalCameraApp() {
        return getDataManager().getUseInternalCameraApp();
    }
}
