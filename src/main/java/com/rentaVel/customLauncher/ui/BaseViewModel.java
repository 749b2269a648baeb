/*
 * Shared view-model base that fronts AppDataManager: nearly every method forwards one call to the
 * manager and returns its result. The constructor looks up four LiveData sources (app launch,
 * login state, updatable apps, APM action status) once and keeps them, so every caller observes
 * the same instances. It implements the token, certificate and Intune repository interfaces by the
 * same delegation. Subclasses reach the manager directly through getDataManager.
 */
package com.rentaVel.customLauncher.ui;

import android.app.Application;
import android.content.Context;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.data.certs.CertRepo;
import com.rentaVel.customLauncher.data.certs.CertRepoInterface;
import com.rentaVel.customLauncher.data.intune.IntuneRepoInterface;
import com.rentaVel.customLauncher.data.intune.SimMamConfig;
import com.rentaVel.customLauncher.data.model.APMActionStatus;
import com.rentaVel.customLauncher.data.model.AppLaunch;
import com.rentaVel.customLauncher.data.model.CertInfo;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.data.model.rest.AuthResponse;
import com.rentaVel.customLauncher.data.model.rest.ResultWrapper;
import com.rentaVel.customLauncher.data.token.TokenRepo;
import com.rentaVel.customLauncher.data.token.TokenRepoInterface;
import com.rentaVel.customLauncher.utils.AppConstants;
import com.rentaVel.customLauncher.utils.EventWrapper;
import com.rentaVel.customLauncher.utils.appPackageManager.APMService;
import com.rentaVel.customLauncher.utils.webSocket.WebSocketRepo;

import java.util.List;

import org.joda.time.DateTime;

import timber.log.Timber;

public abstract class BaseViewModel extends AndroidViewModel implements TokenRepoInterface, CertRepoInterface, IntuneRepoInterface {

    /**
     * Taken from the runtime class, so logs carry the concrete subclass name.
     */
    protected final String TAG = this.getClass().getSimpleName();
    private final LiveData<AppLaunch> applicationLaunchUri;
    private final LiveData<UserSession.LoginState> loginState;
    private final LiveData<ResultWrapper<AuthResponse>> updatableApps;
    private final LiveData<APMActionStatus> apmActionStatus;
    /**
     * Single data source behind every method; it is set once in the constructor.
     */
    private final AppDataManager manager;

    public BaseViewModel(@NonNull Application application, AppDataManager appDataManager) {
        super(application);
        manager = appDataManager;
        Timber.tag(TAG).d("initialized");
        // These four LiveData references are fetched once and reused by their getters rather than
        // fetched again from the manager on each call.
        applicationLaunchUri = appDataManager.getAppLaunch();
        loginState = appDataManager.getLoginState();
        updatableApps = appDataManager.getUpdatableApps();
        apmActionStatus = appDataManager.getApmActionStatus();
    }

    /**
     * Protected so subclasses and BaseActivity, which shares this package, can reach manager calls
     * that this class does not wrap.
     */
    protected AppDataManager getDataManager() {
        return manager;
    }

    public AppConstants.Themes getTheme() {
        return manager.getPersistedTheme();
    }

    /**
     * Setting a null launch clears the pending application launch held by the manager.
     */
    public void removeApplicationLaunch() {
        manager.setAppLaunch(null);
    }

    @NonNull
    public LiveData<AppLaunch> getApplicationLaunch() {
        return applicationLaunchUri;
    }

    public LiveData<UserSession.LoginState> getLoginState() {
        return loginState;
    }

    public LiveData<ResultWrapper<AuthResponse>> getUpdatableApps() {
        return updatableApps;
    }

    public UserSession getUserSession() {
        return manager.getUserSession();
    }

    public void updateAvailableApps() {
        manager.forceAppListUpdate();
    }

    public String getPersistedCertAlias() {
        return manager.getPersistedCertAlias();
    }

    public LiveData<String> getPersistedCertAliasLive() {
        return manager.getPersistedCertAliasLive();
    }

    public LiveData<AppItem> getProcessingAppItem() {
        return manager.getProcessingAppItem();
    }

    public LiveData<List<AppItem>> getProcessingQueue() {
        return manager.getProcessingAppItemQueue();
    }

    public void cancelApmTaskAndQueue() {
        manager.cancelApmTaskAndQueue();
    }

    /**
     * BaseActivity calls this from onMAMCreate and the matching stopAPMService from onMAMDestroy.
     */
    public void startApmService(@NonNull Context context) {
        manager.startAPMService(context);
    }

    public void stopAPMService(Context context) {
        manager.stopAPMService(context);
    }

    /**
     * Messages come wrapped in EventWrapper; BaseActivity reads them with getContentIfNotHandled.
     */
    public LiveData<EventWrapper<String>> getSystemMessage() {
        return manager.getMessageEvent();
    }

    public LiveData<WebSocketRepo.ConnectionState> getConnectionState() {
        return manager.getConnectionState();
    }

    /**
     * Caching counts as enabled while the manager's caching LiveData holds no value yet; otherwise
     * its stored value is returned.
     */
    public boolean cachingEnabled() {
        return manager.isCachingEnabled().getValue() != null ? manager.isCachingEnabled().getValue() : true;
    }

    public LiveData<APMActionStatus> getApmActionStatus() {
        return apmActionStatus;
    }

    public LiveData<APMService.Actions> getCurrentApmAction() {
        return manager.getCurrentApmAction();
    }

    public LiveData<APMService.Process> getCurrentAPMStep() {
        return manager.getCurrentAPMStep();
    }

    /**
     * BaseActivity calls this when an invalid token cannot be renewed.
     */
    public void setUserExpired() {
        manager.setUserExpired();
    }

    public void logoutUser() {
        manager.setUserAsLoggedOut();
    }

    public Message updateApp(AppItem appItem) {
        return manager.updateBusinessApp(appItem);
    }

    public Message installBusinessApp(AppItem appItem, boolean secure) {
        return manager.installBusinessApp(appItem, secure);
    }

    public LiveData<Exception> getVfsMountError() {
        return manager.getVfsMountError();
    }

    public LiveData<Boolean> isVfsEnabled() {
        return manager.isVfsEnabled();
    }

    // IMPLEMENTATION of TokenRepoInterface
    @Override
    public LiveData<TokenRepo.TokenState> getTokenState() {
        return manager.getTokenState();
    }

    @Override
    public void setTokenTimeout(int secondsPeriod, boolean fromWebView) {
        manager.setTokenTimeout(secondsPeriod, fromWebView);
    }

    /**
     * BaseActivity shows its logout warning only when this value is present and greater than zero.
     */
    public LiveData<Integer> getTokenTimeoutWarningDialogTime() {
        return manager.getTokenTimeoutWarningDialogTime();
    }

    @Override
    public LiveData<DateTime> getTokenInvalidDate() {
        return manager.getTokenInvalidDate();
    }

    /**
     * BaseActivity reads the same flag from the manager to decide whether expiring tokens are
     * renewed automatically.
     */
    public LiveData<Boolean> isAutoRenewAuthEnabled() {
        return manager.isAutomaticRenewAuthEnabled();
    }

    @Override
    public void setTokenRepoListener(final TokenRepo.TokenRepoListener listener) {
        // BaseActivity passes a new listener on each resume and null in onStop.
        manager.setTokenRepoListener(listener);
    }

    @Override
    public LiveData<String> getTokenLive() {
        return manager.getTokenLive();
    }

    @Override
    public String getToken() {
        return manager.getToken();
    }

    @Override
    public void setToken(String token) {
        manager.setToken(token);
    }

    public void setSaveLogin(boolean save) {
        manager.setPersistedLoginSaved(save);
    }

    public boolean isNetworkConnected() {
        return manager.isNetworkConnected();
    }

    // IMPLEMENTATION of CertRepoInterface
    @Override
    public void getCertInfo(String alias, CertRepo.CertRepoCallback<CertInfo> certInfoCallback) {
        // The result is delivered through the callback, not returned.
        manager.getCertInfo(alias, certInfoCallback);
    }

    // IMPLEMENTATION of IntuneRepoInterface
    @Override
    public LiveData<SimMamConfig> getSimMamConfigLive() {
        return manager.getSimMamConfigLive();
    }

    @Override
    public void applyTheme(int themeResId) {
        // Forwards the theme resource id to the manager, which decides how it is applied.
        manager.applyTheme(themeResId);
    }
}
