/*
 * Keeps one shared instance that fronts the launcher's repositories for preferences, the Room
 * database, REST calls, tokens, the web socket, the virtual file system, certificates, analytics
 * and the network, and derives LiveData views of the business app catalogue from them. The server
 * app list in remoteAppList, the downloaded apps from the database and the work queue reported by
 * the bound APMService feed MediatorLiveData fields, so the available, updatable and installed
 * lists recompute when one of their inputs changes. Login, token refresh and logout move the
 * session between states, replace the RestRepo and rewire the app list sources to it. Install,
 * update and delete requests go to APMService, which is reachable only after the asynchronous
 * service connection has delivered it; until then those methods log and return null or false. Most
 * preference and database methods forward unchanged to their repository.
 */
package com.rentaVel.customLauncher.data;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.rentaVel.customLauncher.SimplifierApplication;
import com.rentaVel.customLauncher.data.certs.CertRepo;
import com.rentaVel.customLauncher.data.intune.IntuneRepo;
import com.rentaVel.customLauncher.data.intune.SimMamConfig;
import com.rentaVel.customLauncher.data.local.AppPreferenceHelper;
import com.rentaVel.customLauncher.data.local.db.AppDatabase;
import com.rentaVel.customLauncher.data.matomo.MatomoRepo;
import com.rentaVel.customLauncher.data.model.APMActionStatus;
import com.rentaVel.customLauncher.data.model.AppLaunch;
import com.rentaVel.customLauncher.data.model.AuthLaunch;
import com.rentaVel.customLauncher.data.model.CertInfo;
import com.rentaVel.customLauncher.data.model.NetworkState;
import com.rentaVel.customLauncher.data.model.Resolution;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.data.model.db.BusinessAppDB;
import com.rentaVel.customLauncher.data.model.db.ManagedLibDB;
import com.rentaVel.customLauncher.data.model.db.ModuleDB;
import com.rentaVel.customLauncher.data.model.db.SystemLibDB;
import com.rentaVel.customLauncher.data.model.db.UserDB;
import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.data.model.rest.AuthBody;
import com.rentaVel.customLauncher.data.model.rest.AuthResponse;
import com.rentaVel.customLauncher.data.model.rest.GenToken;
import com.rentaVel.customLauncher.data.model.rest.IdentityProviders;
import com.rentaVel.customLauncher.data.model.rest.LogResult;
import com.rentaVel.customLauncher.data.model.rest.MobileClientLog;
import com.rentaVel.customLauncher.data.model.rest.ResultWrapper;
import com.rentaVel.customLauncher.data.model.rest.ServerConfigResult;
import com.rentaVel.customLauncher.data.model.rest.TokenResponse;
import com.rentaVel.customLauncher.data.network.NetworkRepo;
import com.rentaVel.customLauncher.data.rest.RestRepo;
import com.rentaVel.customLauncher.data.token.TokenRepo;
import com.rentaVel.customLauncher.data.vfs.VfsRepo;
import com.rentaVel.customLauncher.data.vfs.VfsRepoInterface;
import com.rentaVel.customLauncher.utils.AppConstants;
import com.rentaVel.customLauncher.utils.EventWrapper;
import com.rentaVel.customLauncher.utils.Predicate;
import com.rentaVel.customLauncher.utils.R;
import com.rentaVel.customLauncher.utils.appPackageManager.APMService;
import com.rentaVel.customLauncher.utils.logging.Logcat;
import com.rentaVel.customLauncher.utils.notification.NotificationHelper;
import com.rentaVel.customLauncher.utils.webSocket.WebSocketRepo;

import danielknauf.livedatakit.MergerLiveData;

import info.guardianproject.iocipher.VirtualFileSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.joda.time.DateTime;

import timber.log.Timber;

/**
 * Implements DataManager; callers reach it through getInstance, because the constructor is private
 * and the class keeps a single instance per process in a static field.
 */
public class AppDataManager implements DataManager {

    /**
     * Volatile so that the unsynchronized first read in getInstance sees either null or a fully
     * constructed manager, never a partly built one.
     */
    private static volatile AppDataManager instance;
    /**
     * Lock for creating the instance; using a private object keeps outside code from synchronizing
     * on the same monitor.
     */
    private static final Object mutex = new Object();
    private final NetworkRepo networkRepo;
    /**
     * Application object that holds the user session and the log tree level read and written by
     * this class.
     */
    private final SimplifierApplication application;
    private final AppPreferenceHelper appPreferenceHelper;
    private final DbRepo dbRepository;
    private final VfsRepo vfsRepo;
    private final TokenRepo tokenRepo;
    private final MatomoRepo matomoRepo;
    private final WebSocketRepo webSocketRepo;
    private final Logcat logcat;
    private final CertRepo certRepo;
    private final IntuneRepo intuneRepo;
    private final NotificationHelper notificationHelper;
    /**
     * Holds pending app and authentication launches; setUserLoggedIn clears the authentication
     * launch and setUserAsLoggedOut clears the app launch.
     */
    private final LaunchRequestRepo launchRequestRepository;

    /**
     * Latest result of the server app list request, sorted by name on success. forceAppListUpdate
     * attaches each request's LiveData here, and availableApps and updatableApps observe this
     * field through the sources that setRestRepository adds.
     */
    private final MediatorLiveData<ResultWrapper<AuthResponse>> remoteAppList = new MediatorLiveData<>();
    /**
     * Remote apps that are not downloaded yet, with queued items laid over them; built from
     * remoteAppList, the downloaded apps and processingAppItemQueue.
     */
    private final MediatorLiveData<ResultWrapper<AuthResponse>> availableApps = new MediatorLiveData<>();
    /**
     * Wrapper of the remote list whose app list is replaced by the downloaded apps the database
     * reports as updatable; set to null whenever the login state is anything other than LOGGED_IN.
     */
    private final MediatorLiveData<ResultWrapper<AuthResponse>> updatableApps = new MediatorLiveData<>();
    /**
     * Downloaded apps of the user, with install status and cancelable flag copied from the queue
     * and an update flag set from updatableApps.
     */
    private final MediatorLiveData<List<AppItem>> installedApps = new MediatorLiveData<>();

    /**
     * Written with postValue in setLoginState so login and logout can be called off the main
     * thread; updatableApps observes it.
     */
    private final MutableLiveData<UserSession.LoginState> loginState = new MutableLiveData<>();
    private final MutableLiveData<UserSession.LoginType> loginType = new MutableLiveData<>();

    /**
     * apmActionStatus, currentAPMAction and currentAPMStep copy APMService values one to one;
     * their sources are added in onServiceConnected, so all three hold nothing until the service
     * is bound.
     */
    private final MediatorLiveData<APMActionStatus> apmActionStatus = new MediatorLiveData<>();
    private final MediatorLiveData<APMService.Actions> currentAPMAction = new MediatorLiveData<>();
    private final MediatorLiveData<APMService.Process> currentAPMStep = new MediatorLiveData<>();
    /**
     * Last item the service reported through its progress LiveData. A null report never clears it,
     * so it keeps the item after the work on it ends; cancelAppInstall, cancelAppUpdate and
     * cancelAppProcessing compare against it by name.
     */
    private final MediatorLiveData<AppItem> processingAppItem = new MediatorLiveData<>();
    /**
     * Items waiting in the service's message queue plus the item being processed, rebuilt on each
     * message queue change and edited in place by the progress handler. installedApps,
     * availableApps, updatableApps and applyProcessingQueue all read it.
     */
    private final MediatorLiveData<List<AppItem>> processingAppItemQueue = new MediatorLiveData<>();
    /**
     * Set on connect and cleared on disconnect; the forwarding methods check it together with
     * apmService != null before calling the service.
     */
    boolean mApmServiceBound = false;
    /**
     * Not final because login and token refresh replace it; until then it is the instance built
     * with no arguments in the constructor.
     */
    private RestRepo restRepo;
    private APMService apmService;

    /**
     * Builds the repositories, then binds the process to the persisted network interface and
     * applies the persisted theme, both read from appPreferenceHelper, which is why that helper is
     * created first. The three setup calls wire the mediators before the service is bound, so the
     * connection callback only has to add the APMService sources. bindService with
     * BIND_AUTO_CREATE creates the service if needed; the connection arrives later on the main
     * thread, so apmService is still null when the constructor returns.
     */
    private AppDataManager (Context applicationContext, ThreadPoolExecutor executors) {
        this.appPreferenceHelper  = new AppPreferenceHelper(applicationContext);
        this.dbRepository = new DbRepo(applicationContext);
        this.launchRequestRepository = new LaunchRequestRepo();
        this.networkRepo = new NetworkRepo(applicationContext);
        // The cast requires the application context to be a SimplifierApplication; any other type
        // throws ClassCastException here.
        this.application = (SimplifierApplication) applicationContext.getApplicationContext();
        this.restRepo = new RestRepo();
        this.logcat = new Logcat(applicationContext);
        this.vfsRepo = new VfsRepo(false);
        this.tokenRepo = new TokenRepo();
        this.matomoRepo = new MatomoRepo();
        // WebSocketRepo receives this manager while the constructor is still running; certRepo,
        // intuneRepo and notificationHelper are still null at that point.
        this.webSocketRepo = new WebSocketRepo(applicationContext, this);
        this.certRepo = new CertRepo(executors, applicationContext);
        this.intuneRepo = new IntuneRepo(applicationContext);
        this.notificationHelper = new NotificationHelper(applicationContext);
        // Binds the process's network traffic to the persisted interface before any REST or web
        // socket request can be made.
        networkRepo.bindProcessToNetwork(appPreferenceHelper.getTargetNetworkInterface());

        intuneRepo.applyTheme(R.getStyle(applicationContext, getPersistedTheme().getType()));

        setupInstalledApps();
        setupAvailableApps();
        setupUpdatableApps();

        //bind to APM service
        applicationContext.getApplicationContext()
                          .bindService(new Intent(applicationContext
                                          .getApplicationContext(), APMService.class),
                                  apmServiceConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Double-checked locking: the first check returns an existing instance without locking, the
     * second one inside the lock stops two threads that both saw null from building two managers.
     * Once the instance exists, the arguments of later calls are ignored.
     */
    public static AppDataManager getInstance (Context context, ThreadPoolExecutor executors) {
        if (instance != null) {
            return instance;
        }

        synchronized (mutex) {
            if (instance == null) {
                instance = new AppDataManager(context, executors);
            }

            return instance;
        }
    }

    public NotificationHelper getNotificationHelper () {
        return notificationHelper;
    }

    public DbRepo getDbRepository () {
        return dbRepository;
    }

    /**
     * Runs the login steps in order: token timer, clearing the pending authentication launch,
     * storing the token, then the database session. Everything after that happens in two nested
     * asynchronous callbacks, first from dbRepository.setUserSession and then from
     * certRepo.getCertInfo, so this method returns before the user is logged in. The RestRepo is
     * replaced before forceAppListUpdate, which sends its request through getRestRepository, and
     * LOGGED_IN is posted last so observers reacting to it find the new repository and a loading
     * app list.
     */
    public void setUserLoggedIn (Context applicationContext, UserSession userSession, String token, int tokenExpire) {

        setTokenTimeout(tokenExpire, false);

        setAuthenticationLaunch(null);

        Timber.d("setUserSession: %s", userSession);
        setToken(token);
        // The analytics repo is pointed at the session's server and gets matomoRepo::loggedIn as
        // its callback.
        matomoRepo.setSimplifierInstance(applicationContext, userSession.getServerName(), matomoRepo::loggedIn);
        // The second flag is the negation of the multi-user setting, and the callback's deleteApps
        // decides whether the user's apps are removed. With deleteApps true the autostart app is
        // cleared and deleteAllBusinessApps runs, which only logs when the APM service is not
        // bound yet.
        dbRepository.setUserSession(userSession, appPreferenceHelper.isPersistedDevMode(), !appPreferenceHelper.getPersistedMultiUserApps(), deleteApps -> {
            // The mount result is only logged; login continues whether or not mounting succeeded.
            Timber.i("vfs mount %s", mount(applicationContext) ? "OK" : "ERROR");
            if (deleteApps) deleteUserApps(userSession);
            certRepo.getCertInfo(getPersistedCertAlias(), result -> {
                // Rewrites every persisted login field, password included, from the session and
                // the token just stored, but only while the saved-login flag is set.
                if (isPersistedLoginSaved()) updatePersistentUserInfo(isPersistedLoginSaved(), tokenRepo.getToken(), userSession.getServerName(), userSession.getName(), userSession.getLoginType(), userSession.getIdentityProviderName(), userSession.getPassword(), getPersistedCertAlias());
                application.setUserSession(userSession);
                // result.getSuccessData() is the CertInfo for the persisted alias, handed to the
                // new RestRepo together with the trust flags, the log level and the token.
                setRestRepository(new RestRepo(this, userSession.getServerName(), token, isTrustAllCerts(), isTrustHttp(), appPreferenceHelper.getPersistedNativeLogLevel(), true, result.getSuccessData()));
                forceAppListUpdate();
                setLoginState(UserSession.LoginState.LOGGED_IN);
                loginType.postValue(userSession.getLoginType());
            });
        });
    }

    /**
     * An empty app name clears the user's autostart setting; deleting the apps themselves goes
     * through APMService and is skipped, with a log line, when the service is not bound.
     */
    private void deleteUserApps(UserSession userSession) {
        dbRepository.setAutoStartApp("", userSession);
        deleteAllBusinessApps();
    }

    /**
     * Only marks the session as expired and stops the web socket with shouldResubscribe true;
     * token, session, persisted login and app data stay as they are, unlike in setUserAsLoggedOut.
     */
    @Override
    public void setUserExpired () {
        setLoginState(UserSession.LoginState.LOGIN_EXPIRED);
        stopWebSocket(true);
    }

    /**
     * Logs out in memory first: login state, pending app launch, database session and analytics.
     * The application's session is not cleared, so getUserSession still returns the old session
     * and, when the login is saved, the persisted fields are rewritten from it; otherwise every
     * persisted login field is reset and the login type goes back to CREDENTIAL. Token timer,
     * install count and web socket are stopped or reset after that.
     */
    @Override
    public void setUserAsLoggedOut () {
        setLoginState(UserSession.LoginState.LOGGED_OUT);
        launchRequestRepository.setAppLaunch(null);
        this.dbRepository.setUserSession(null);
        loggedOut();
        if (getUserSession() != null && isPersistedLoginSaved()) {
            updatePersistentUserInfo(isPersistedLoginSaved(), getToken(), getUserSession().getServerName(), getUserSession().getName(), getUserSession().getLoginType(), getUserSession().getIdentityProviderName(), getUserSession().getPassword(), getPersistedCertAlias());
        } else {
            updatePersistentUserInfo(false, null, null, null, UserSession.LoginType.NONE, null, null, null);
            loginType.postValue(UserSession.LoginType.CREDENTIAL);
        }
        tokenRepo.cancelTokenTimer();
        resetInstallCount();
        // When the insecure-connection dialog setting is on, logging out also turns trust HTTP and
        // trust-all-certs off through appPreferenceHelper, with showWarning true and
        // restartActivity false.
        if (appPreferenceHelper.shouldShowInsecureConnectionDialog()) {
            appPreferenceHelper.setTrustHttp(false, true, false);
            appPreferenceHelper.setTrustAllCerts(false, true, false);
        }
        stopWebSocket(true);
    }

    public LiveData<UserSession.LoginState> getLoginState () { return loginState; }

    /**
     * postValue hands the value to the main thread; if several states are posted before it runs,
     * observers see only the last one.
     */
    private void setLoginState (UserSession.LoginState loginState) {
        this.loginState.postValue(loginState);
    }

    public LiveData<UserSession.LoginType> getLoginType () {
        return loginType;
    }

    public void setLoginType (UserSession.LoginType loginType) {
        this.loginType.postValue(loginType);
    }

    /**
     * Builds a temporary RestRepo for the given server and certificate, without a token, and asks
     * it for one; the shared restRepo and the session stay unchanged, and the caller reads the
     * result from the returned LiveData. The flag after the log level is false here and true in
     * the repositories set after login.
     */
    public LiveData<ResultWrapper<TokenResponse>> loginViaCredentials (String username, String password, String serverName, CertInfo certInfo) {
        RestRepo localRestRepo = new RestRepo(this, serverName, null, isTrustAllCerts(), isTrustHttp(),
                appPreferenceHelper.getPersistedNativeLogLevel(), false, certInfo);
        return localRestRepo.genToken(new GenToken(username, password));
    }

    /**
     * Same temporary-repository pattern as loginViaCredentials, used to fetch the identity
     * providers of the given server URL.
     */
    public LiveData<ResultWrapper<IdentityProviders>> getOAuthOptions (String serverUrl, CertInfo certInfo) {
        RestRepo localRestRepo = new RestRepo(this, serverUrl, null, isTrustAllCerts(), isTrustHttp(),
                appPreferenceHelper.getPersistedNativeLogLevel(), false, certInfo);
        return localRestRepo.getIdentityProviders();
    }

    /**
     * Stores the new token at once; if a session exists, it then fetches the persisted certificate
     * asynchronously and, in that callback, replaces the RestRepo with one carrying the token and
     * restarts the web socket with it. Without a session only the token is stored.
     */
    @Override
    public void updateToken (String accessToken) {
        setToken(accessToken);
        if (getUserSession() != null) {
            certRepo.getCertInfo(getPersistedCertAlias(), result ->
                    {
                        setRestRepository(new RestRepo(this, getUserSession().getServerName(), accessToken, isTrustAllCerts(),
                                isTrustHttp(), appPreferenceHelper.getPersistedNativeLogLevel(), true, result.getSuccessData()));
                        if (isPersistedLoginSaved()) setPersistedAccessToken(accessToken);
                        reStartWebSocket(getUserSession().getServerName(), accessToken);
                    }
            );
        }
    }

    /**
     * The session lives on the application object; login, restoreUserSession and this getter share
     * it through that object rather than through a field here.
     */
    public UserSession getUserSession () {
        return application.getUserSession();
    }

    /**
     * Writes each persisted login field through its setter in turn; null arguments are passed
     * through, which is how setUserAsLoggedOut resets them.
     */
    @Override
    public void updatePersistentUserInfo (boolean isPersistedLoginSaved, String persistedAccessToken, String persistedServerName, String persistedUserName, UserSession.LoginType loginType, String persistedSSOServiceName, String persistedPassword, String persistedCertAlias) {
        setPersistedLoginSaved(isPersistedLoginSaved);
        setPersistedAccessToken(persistedAccessToken);
        setPersistedServerName(persistedServerName);
        setPersistedUserName(persistedUserName);
        setPersistedLoginType(loginType);
        setPersistedSSOServiceName(persistedSSOServiceName);
        setPersistedCertAlias(persistedCertAlias);
        setPersistedPassword(persistedPassword);
    }

    public RestRepo getRestRepository () {
        return restRepo;
    }

    /**
     * availableApps and updatableApps observe remoteAppList through lambdas created on each call.
     * MediatorLiveData.addSource throws IllegalArgumentException when the same LiveData is added
     * again with a different observer, so both sources are removed before they are added back; on
     * the first call the removals find nothing. While a mediator is active, the re-added source
     * delivers remoteAppList's current value, if it has one, straight away.
     */
    private void setRestRepository (RestRepo restRepo) {
        this.availableApps.removeSource(getRemoteAppList());
        this.updatableApps.removeSource(getRemoteAppList());
        this.restRepo = restRepo;

        this.availableApps.addSource(getRemoteAppList(), appListResult -> {
                    // A null result is ignored; a result that is not a success passes to
                    // availableApps unchanged in the else branch.
                    if (appListResult == null) return;
                    if (appListResult.getStatus().equals(ResultWrapper.STATUS.SUCCESS) && appListResult.getData() != null) {
                        List<AppItem> remoteApps = appListResult.getData().getApps();
                        // With multi-user apps on, the whole remote list is handed to
                        // addBusinessAppOwnership together with the current session.
                        if (appPreferenceHelper.getPersistedMultiUserApps()) dbRepository.addBusinessAppOwnership(getUserSession(), remoteApps);
                        // A new AuthResponse and ResultWrapper are built around the remote data,
                        // so setApps below is called on the new response and not on the one held
                        // by remoteAppList.
                        AuthResponse newResponse = new AuthResponse(appListResult.getData());
                        ResultWrapper<AuthResponse> newResult = new ResultWrapper<>(newResponse, appListResult);
                        List<AppItem> downloadedApps = getDownloadedUserApps().getValue();
                        // Example: remote A, B, C and downloaded B, D. deleteUnavailableApps sends
                        // D for deletion, and the filter leaves A and C, with any queued versions
                        // laid over them. When nothing is downloaded, the full remote list is
                        // shown without the queue overlay.
                        if (newResult.getData() != null && downloadedApps != null && downloadedApps.size() > 0) {
                            deleteUnavailableApps(downloadedApps, remoteApps);
                            List<AppItem> filteredApps = filterRemoteAppList(downloadedApps, remoteApps);
                            newResult.getData().setApps(applyProcessingQueue(filteredApps));
                        }
                        Timber.d("AvailableApps: New remote app list");
                        this.availableApps.setValue(newResult);
                    } else {
                        Timber.d("AvailableApps: %s remote app list", appListResult.getStatus());
                        this.availableApps.setValue(appListResult);
                    }
                }
        );

        // On success this only starts the database check; checkUpdatableApps receives
        // applyProcessingQueue and its result reaches updatableApps through
        // dbRepository.getUpdatableApps, which setupUpdatableApps observes. A null or failed
        // result is posted unchanged, so observers see the error or loading state.
        this.updatableApps.addSource(getRemoteAppList(), appListResult -> {
                    if (appListResult != null && appListResult.getStatus().equals(ResultWrapper.STATUS.SUCCESS) && appListResult.getData() != null) {
                        List<AppItem> remoteApps = appListResult.getData().getApps();
                        dbRepository.checkUpdatableApps(remoteApps, getUserSession(), this::applyProcessingQueue);
                    } else {
                        this.updatableApps.postValue(appListResult);
                    }
                }
        );
    }

    /**
     * Returns the remote apps whose name matches no downloaded app, working on copies of both
     * lists. Predicate.predicateParams is a static field that carries the outer app's name into
     * the inner lambda, so its value is shared with every other use of Predicate. Example: remote
     * A, B, C and downloaded B give A and C.
     */
    private List<AppItem> filterRemoteAppList (List<AppItem> downloadedApps, List<AppItem> appList) {
        List<AppItem> finalList = new ArrayList<>(appList);
        List<AppItem> downloadedAppList = new ArrayList<>(downloadedApps);
        return (List<AppItem>) Predicate.filter(finalList, app -> {
            Predicate.predicateParams = app.getName();
            return Predicate.select(downloadedAppList, a -> a.getName().equals(Predicate.predicateParams.toString())) == null;
        });
    }

    /**
     * The reverse of filterRemoteAppList: downloaded apps whose name is missing from the remote
     * list are each sent to deleteBusinessApp. While the service is unbound those calls only log,
     * and the apps stay downloaded.
     */
    private void deleteUnavailableApps (List<AppItem> downloadedApps, List<AppItem> remoteApps) {
        List<AppItem> finalList = new ArrayList<>(remoteApps);
        List<AppItem> deleteApps = (List<AppItem>) Predicate.filter(new ArrayList<>(downloadedApps), app -> {
            Predicate.predicateParams = app.getName();
            return Predicate.select(finalList, a -> a.getName().equals(Predicate.predicateParams.toString())) == null;
        });
        for (AppItem appItem : deleteApps)
            deleteBusinessApp(appItem);
    }

    /**
     * Four sources feed updatableApps, and one merged LiveData drives automatic updates. The check
     * itself runs in the database: when the remote list or the downloaded apps change,
     * checkUpdatableApps runs, and its result comes back through the first source below.
     */
    private void setupUpdatableApps () {

        // Wraps the database result in a new wrapper built from the current remote wrapper, so the
        // status comes from the server request and the apps from the database. While the remote
        // list is not a success, that wrapper, null included, is posted instead.
        updatableApps.addSource(dbRepository.getUpdatableApps(), resultWrapper -> {
                    ResultWrapper<AuthResponse> currentRemoteAppListWrapper = getRemoteAppList().getValue();
                    if (currentRemoteAppListWrapper != null && currentRemoteAppListWrapper.getStatus().equals(ResultWrapper.STATUS.SUCCESS) && currentRemoteAppListWrapper.getData() != null) {
                        AuthResponse newResponse = new AuthResponse(currentRemoteAppListWrapper.getData());
                        ResultWrapper<AuthResponse> newResult = new ResultWrapper<>(newResponse, currentRemoteAppListWrapper);
                        if (newResult.getData() == null) return;
                        // A null database result becomes an empty list, so the wrapper then
                        // reports no updatable apps.
                        newResult.getData().setApps(resultWrapper == null ? new ArrayList<>() : applyProcessingQueue(resultWrapper));
                        updatableApps.postValue(newResult);
                    } else {
                        updatableApps.postValue(currentRemoteAppListWrapper);
                    }
                }
        );

        // A change in the downloaded apps, such as an install or a delete, reruns the database
        // check against the current remote list when that list is a success; otherwise nothing
        // happens.
        updatableApps.addSource(getDownloadedUserApps(), apps -> {
                    ResultWrapper<AuthResponse> remoteAppList = getRemoteAppList().getValue();
                    if (remoteAppList != null &&
                            remoteAppList.getStatus().equals(ResultWrapper.STATUS.SUCCESS) &&
                            remoteAppList.getData() != null) {
                        dbRepository.checkUpdatableApps(remoteAppList.getData().getApps(), getUserSession(), this::applyProcessingQueue);
                    }
                }
        );

        // Any state other than LOGGED_IN posts null, which makes installedApps clear the update
        // flag on every installed app.
        updatableApps.addSource(loginState, state -> {
                    if (state != UserSession.LoginState.LOGGED_IN) updatableApps.postValue(null);
                }
        );

        // Matches queue items by AppItem.equals, not by name. A copy of the list takes the queued
        // items, so that list adapters, which ignore the list they already show, see the change;
        // the same wrapper is set again to notify observers.
        updatableApps.addSource(getProcessingAppItemQueue(), apps -> {
            ResultWrapper<AuthResponse> value = updatableApps.getValue();
            if (apps != null && value != null && value.getStatus().equals(ResultWrapper.STATUS.SUCCESS) && value.getData() != null) {
                List<AppItem> appList = new ArrayList<>(value.getData().getApps());
                for (AppItem processing : apps) {
                    int index = appList.indexOf(processing);
                    if (index > -1) appList.set(index, processing);
                }
                value.getData().setApps(appList);
                updatableApps.setValue(value);
            }
        });

        // Combines the database's updatable apps with the automatic-updates setting: while the
        // setting is true and the list is non-null the list passes on, otherwise an empty list.
        LiveData<List<AppItem>> mergedLiveData = new MergerLiveData.Two<>(dbRepository.getUpdatableApps(), isAutomaticUpdatesEnabled(), true, (apps, enabled) -> {
            if (enabled != null && enabled && apps != null) {
                applyProcessingQueue(apps);
                return apps;
            }
            return new ArrayList<>();
        });

        // observeForever has no lifecycle owner and is not removed, so this observer stays active
        // for as long as the manager. Each emission sends every app in the list to
        // updateBusinessApp; an empty list sends nothing, and while the service is unbound each
        // call only logs.
        mergedLiveData.observeForever(updatableAppItems -> {
            for (AppItem appItem : updatableAppItems) {
                Timber.d("setupUpdatableApps: %s", appItem.getName());
                updateBusinessApp(appItem);
            }
        });
    }

    /**
     * installedApps has three sources: the downloaded apps, the processing queue and
     * updatableApps. The first two set the list; the third only changes update flags on the
     * current value and does nothing before a first list has arrived.
     */
    private void setupInstalledApps () {
        // A null downloaded list is passed on as null; otherwise queued items are laid over it by
        // applyProcessingQueue.
        this.installedApps.addSource(getDownloadedUserApps(), appList -> installedApps.setValue(appList == null ? null : applyProcessingQueue(appList)));

        // Copies install status and cancelable flag from queued items to downloaded apps with the
        // same name, skipping null queue entries. The AppItem objects and the list held as the
        // current value of getDownloadedUserApps are changed in place. An empty or null queue
        // shows the plain downloaded list again.
        this.installedApps.addSource(this.processingAppItemQueue, apps -> {
            if (apps != null && apps.size() > 0) {
                List<AppItem> downloadedApps = getDownloadedUserApps().getValue();
                if (downloadedApps == null) downloadedApps = new ArrayList<>();
                for (int i = 0; i < downloadedApps.size(); i++) {
                    AppItem downloadedApp = downloadedApps.get(i);
                    for (AppItem processingApp : apps) {
                        if (processingApp == null) continue;
                        if (downloadedApp.getName().equals(processingApp.getName())) {
                            downloadedApp.setInstallStatus(processingApp.getInstallStatus());
                            downloadedApp.setCancelable(processingApp.isCancelable());
                            break;
                        }
                    }
                    downloadedApps.set(i, downloadedApp);
                }

                installedApps.setValue(downloadedApps);

            } else {
                installedApps.setValue(getDownloadedUserApps().getValue());
            }
        });
        // Update flags: a null wrapper or null data, as after logout, clears every flag; otherwise
        // each updatable app is looked up by name and its installed entry flagged. Example:
        // installed A, B and updatable B flags B; an updatable X with no installed entry is logged
        // with Timber.wtf.
        this.installedApps.addSource(updatableApps, resultWrapper -> {
            List<AppItem> value = installedApps.getValue();
            if (value == null) return;
            // A copy, so that list adapters, which ignore the list they already show, see the change.
            value = new ArrayList<>(value);
            if (resultWrapper == null || resultWrapper.getData() == null) {
                for (int i = 0; i < value.size(); i++) {
                    AppItem app = value.get(i);
                    app.setUpdateAvailable(false);
                    value.set(i, app);
                }
                this.installedApps.setValue(value);
                return;
            }
            for (AppItem app : resultWrapper.getData().getApps()) {
                boolean found = false;
                for (int i = 0; i < value.size(); i++) {
                    AppItem installedApp = value.get(i);
                    if (app.getName().equals(installedApp.getName())) {
                        installedApp.setUpdateAvailable(true);
                        value.set(i, installedApp);
                        found = true;
                        break;
                    }
                }
                if (!found) Timber.wtf("Wanted to update app \"%s\" but didn't find it in installed apps", app.getName());
            }
            this.installedApps.setValue(value);
        });
    }

    /**
     * The remote list itself is added as a source in setRestRepository; here the downloaded apps
     * and the queue are added. A downloaded-apps change is ignored until the remote list holds a
     * successful result with data.
     */
    private void setupAvailableApps () {

        availableApps.addSource(getDownloadedUserApps(), downloadedApps -> {
                    if (downloadedApps != null && getRemoteAppList().getValue() != null) {
                        if (getRemoteAppList().getValue().getStatus().equals(ResultWrapper.STATUS.SUCCESS) && getRemoteAppList().getValue().getData() != null) {
                            Timber.d("getDownloadedApps updated");
                            AuthResponse newResponse = new AuthResponse(getRemoteAppList().getValue().getData());
                            ResultWrapper<AuthResponse> newResult = new ResultWrapper<>(newResponse, getRemoteAppList().getValue());
                            // Same deletion and filtering as in setRestRepository. When nothing is
                            // downloaded, the whole remote list is shown without the queue
                            // overlay.
                            if (downloadedApps.size() > 0 && newResult.getData() != null) {
                                deleteUnavailableApps(downloadedApps, newResult.getData().getApps());
                                List<AppItem> filteredApps = filterRemoteAppList(downloadedApps, newResult.getData().getApps());
                                newResult.getData().setApps(applyProcessingQueue(filteredApps));
                                Timber.d("AvailableApps: New downloaded apps");
                                this.availableApps.setValue(newResult);
                            } else {
                                Timber.d("AvailableApps: No downloaded apps");
                                this.availableApps.setValue(newResult);
                            }
                        }
                    }
                }
        );

        // Overlays queued items onto the available list, matched by name. Null queue entries are
        // skipped. A copy of the list takes the queued items, so that list adapters, which ignore
        // the list they already show, see the change; the same wrapper is set again so observers
        // fire.
        availableApps.addSource(processingAppItemQueue, apps -> {
            ResultWrapper<AuthResponse> value = availableApps.getValue();
            if (apps != null && value != null && value.getStatus().equals(ResultWrapper.STATUS.SUCCESS) && value.getData() != null) {
                List<AppItem> appList = new ArrayList<>(value.getData().getApps());

                for (AppItem processing : apps) {
                    if (processing == null) continue;
                    int index = -1;
                    for (int i = 0; i < appList.size(); i++) {
                        if (processing.getName().equals(appList.get(i).getName())) {
                            index = i;
                            break;
                        }
                    }
                    if (index > -1) appList.set(index, processing);
                }

                value.getData().setApps(appList);
                Timber.d("AvailableApps: APMService processing queue updated");
                availableApps.setValue(value);
            }
        });
    }

    /**
     * Returns a new list and leaves the argument unchanged. Entries that equal a queued item (by
     * AppItem.equals) are replaced by the queued version, which carries the live install status.
     * Queued items in INSTALL_ERROR or UPDATE_ERROR are not applied, so a failed attempt does not
     * overwrite the listed entry, nor are finished ones (INSTALL_DONE, UPDATE_DONE), whose modules
     * may be older than the listed entry's. A null queue returns a plain copy.
     */
    private List<AppItem> applyProcessingQueue (List<AppItem> appItemList) {
        Timber.d("applyProcessingQueue size: %s", appItemList.size());
        List<AppItem> result = new ArrayList<>(appItemList);
        // A null entry in the queue, which the message queue handler can add, gives indexOf -1
        // unless the list itself holds a null, so it is skipped. Example: list A, B with B queued
        // under a status other than the four named gives A and the queued B; B queued with
        // INSTALL_DONE leaves the listed B in place.
        if (getProcessingAppItemQueue().getValue() != null) {
            for (AppItem app : getProcessingAppItemQueue().getValue()) {
                int index = result.indexOf(app);
                if (index > -1 && !app.getInstallStatus().equals(AppItem.InstallStatus.INSTALL_ERROR) &&
                        !app.getInstallStatus().equals(AppItem.InstallStatus.UPDATE_ERROR) &&
                        !app.getInstallStatus().equals(AppItem.InstallStatus.INSTALL_DONE) &&
                        !app.getInstallStatus().equals(AppItem.InstallStatus.UPDATE_DONE)) {
                    Timber.d("processing queue item updated: %s", app);
                    result.set(index, app);
                }
            }
        }
        return result;
    }

    /*
    ====================================================================
    APP PACKAGE MANAGER
    ====================================================================
    */

    private final ServiceConnection apmServiceConnection = new ServiceConnection() {
        // Runs on the main thread once the binding succeeds. The cast needs the binder returned by
        // APMService itself; from here on the mediator fields follow the service's LiveData.
        @Override
        public void onServiceConnected (ComponentName className, IBinder service) {
            Timber.d("onServiceConnected: APM service.");
            mApmServiceBound = true;
            APMService.AppPackageManagerBinder binder = (APMService.AppPackageManagerBinder) service;
            apmService = binder.getService();

            // Reconciles the queue with each progress report, matching items by AppItem.equals.
            // Each non-null item is published to processingAppItem; then, if a queue exists, a
            // finished item is removed, an item that failed or changed its cancelable flag
            // replaces its queued entry, an unqueued item is appended, and other updates to a
            // queued item leave the queue alone. The queue list is edited in place and set again
            // so observers fire.
            processingAppItem.addSource(apmService.getProcessingAppItem(),
                    progress -> {
                        List<AppItem> queue = processingAppItemQueue.getValue();
                        if (progress == null) return;
                        Timber.v("Progress item update: %s", progress.getInstallStatus());
                        processingAppItem.setValue(progress);
                        if (queue == null) return;
                        if (queue.contains(progress)) {
                            int indexOfProgressInQueue = queue.indexOf(progress);
                            if (progress.getInstallStatus() == AppItem.InstallStatus.INSTALL_DONE ||
                                    progress.getInstallStatus() == AppItem.InstallStatus.UPDATE_DONE) {
                                queue.remove(progress);
                                processingAppItemQueue.setValue(queue);
                            } else if (progress.getInstallStatus() == AppItem.InstallStatus.INSTALL_ERROR ||
                                    progress.getInstallStatus() == AppItem.InstallStatus.UPDATE_ERROR ||
                                    progress.getInstallStatus() == AppItem.InstallStatus.DELETE_ERROR ||
                                    queue.get(indexOfProgressInQueue).isCancelable() != progress.isCancelable()) {
                                Timber.i("updated queue item");
                                queue.set(indexOfProgressInQueue, progress);
                                processingAppItemQueue.setValue(queue);
                            }
                        } else {
                            queue.add(progress);
                            processingAppItemQueue.setValue(queue);
                        }
                    });

            // Rebuilds the queue from the service's pending messages, in message order, keeping
            // only messages whose obj is exactly of class AppItem and not a subclass.
            processingAppItemQueue.addSource(apmService.getMessageQueue(), messages -> {
                                if(messages == null) return;
                                List<AppItem> newQueue = new ArrayList<>();
                                for (Message message : messages)
                                    if (message.obj != null && message.obj.getClass().equals(AppItem.class))
                                        newQueue.add((AppItem) message.obj);
                                // This appends the item the service is working on, so the queue
                                // shows the running item as well as the pending messages. When
                                // nothing is running, getValue() holds the item that ran last,
                                // finished or failed (applyProcessingQueue skips a finished one),
                                // or null before the first, which puts a null entry in the queue.
                                // Every reader of processingAppItemQueue has to skip nulls.
                                if (!newQueue.contains(processingAppItem.getValue())) {
                                    newQueue.add(processingAppItem.getValue());
                                }
                                Timber.d("queue updated: %s", newQueue);
                                processingAppItemQueue.setValue(newQueue);
                            }
            );

            // Plain relays: each service value is set on the matching field unchanged.
            apmActionStatus.addSource(apmService.getApmActionStatus(), apmActionStatus::setValue);
            currentAPMAction.addSource(apmService.getCurrentAction(), currentAPMAction::setValue);
            currentAPMStep.addSource(apmService.getCurrentStep(), currentAPMStep::setValue);
        }

        // Android calls this when the service's process is gone, not after unbindService.
        // apmService keeps its old reference, so the forwarding methods rely on mApmServiceBound
        // to stop calling it.
        @Override
        public void onServiceDisconnected (ComponentName name) {
            Timber.d("onServiceDisconnected: APM service.");
            mApmServiceBound = false;
            processingAppItem.removeSource(apmService.getProcessingAppItem());
            processingAppItemQueue.removeSource(apmService.getMessageQueue());
            apmActionStatus.removeSource(apmService.getApmActionStatus());
            currentAPMAction.removeSource(apmService.getCurrentAction());
        }
    };

    /**
     * startService can throw, for example IllegalStateException when the app is in the background
     * on recent Android versions; the exception is logged and not rethrown.
     */
    public void startAPMService (Context context) {
        try {
            Timber.d("starting APM service from %s", context);
            context.startService(new Intent(context.getApplicationContext(), APMService.class));
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * stopService ends the started state only; the binding made in the constructor keeps a bound
     * service alive while it lasts.
     */
    public void stopAPMService (Context context) {
        Timber.d("stopping APM service from %s", context);
        context.stopService(new Intent(context.getApplicationContext(), APMService.class));
    }

    /**
     * Scans the running services for the class name. On recent Android versions getRunningServices
     * returns only the caller's own services, which still includes a service of this app.
     */
    @SuppressWarnings("unused")
    private boolean isMyServiceRunning (Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Timber.i("Service status Running");
                return true;
            }
        }
        Timber.i("Service status Not running");
        return false;
    }

    /*
    ====================================================================
    REST
    ====================================================================
    */

    public LiveData<ResultWrapper<LogResult>> sendMobileLog (MobileClientLog mobileClientLog) {
        // Sent through the current restRepo, so before login it goes through the repository
        // created without arguments.
        return this.restRepo.sendMobileLog(mobileClientLog);
    }

    public LiveData<ResultWrapper<AuthResponse>> getRemoteAppList () {
        return this.remoteAppList;
    }

    public LiveData<ServerConfigResult.Result> getServerConfig () {
        // Also goes through the current restRepo, which changes on login and token refresh.
        return this.restRepo.getServerConfig();
    }

    public LiveData<ResultWrapper<AuthResponse>> getAvailableApps () {
        return availableApps;
    }

    public LiveData<ResultWrapper<AuthResponse>> getUpdatableApps () {
        return updatableApps;
    }

    /**
     * Posts LOADING, starts a new app list request on the current RestRepo and attaches it as a
     * source. The source stays attached while it reports LOADING and is removed on the first other
     * status, so a later call can attach its own request. On success the apps are sorted in place
     * by name ignoring case, so beta, Alpha becomes Alpha, beta, before the queue overlay is
     * applied.
     */
    public void forceAppListUpdate () {
        this.remoteAppList.postValue(new ResultWrapper<>(ResultWrapper.STATUS.LOADING));
        LiveData<ResultWrapper<AuthResponse>> appListLiveData = getRestRepository().getAppList(new AuthBody());
        this.remoteAppList.addSource(appListLiveData, wrapper -> {
            if (wrapper != null) {
                if (!wrapper.getStatus().equals(ResultWrapper.STATUS.LOADING)) remoteAppList.removeSource(appListLiveData);
                if (wrapper.getStatus().equals(ResultWrapper.STATUS.SUCCESS) && wrapper.getData() != null) {
                    List<AppItem> data = wrapper.getData().getApps();
                    data.sort((o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
                    wrapper.getData().setApps(applyProcessingQueue(data));
                }
                this.remoteAppList.setValue(wrapper);
            } else {
                Timber.e("Wrapper empty");
            }
        });
    }

    /*
    ====================================================================
    NETWORK
    ====================================================================
    */

    public boolean isNetworkConnected () {
        return networkRepo.isConnected();
    }

    public String getConnectionType (Context context) {
        return networkRepo.getConnectionType(context);
    }

    /*
    ====================================================================
    APP PREFERENCES
    ====================================================================
    */

    @Override
    public String getPersistedAccessToken () {
        // The persisted getters and setters from here through setPersistedAutoLogin forward to
        // appPreferenceHelper without further steps.
        return appPreferenceHelper.getPersistedAccessToken();
    }

    @Override
    public void setPersistedAccessToken (String persistedAccessToken) {
        appPreferenceHelper.setPersistedAccessToken(persistedAccessToken);
    }

    @Override
    public String getPersistedServerName () {
        return appPreferenceHelper.getPersistedServerName();
    }

    @Override
    public void setPersistedServerName (String persistedServerName) {
        appPreferenceHelper.setPersistedServerName(persistedServerName);
    }

    @Override
    public String getPersistedUserName () {
        return appPreferenceHelper.getPersistedUserName();
    }

    @Override
    public void setPersistedUserName (String persistedUserName) {
        appPreferenceHelper.setPersistedUserName(persistedUserName);
    }

    @Override
    public String getPersistedPassword() {
        return this.appPreferenceHelper.getPersistedPassword();
    }

    @Override
    public void setPersistedPassword(String password) {
        this.appPreferenceHelper.setPersistedPassword(password);
    }

    @Override
    public UserSession.LoginType getPersistedLoginType () {
        return appPreferenceHelper.getPersistedLoginType();
    }

    @Override
    public void setPersistedLoginType (UserSession.LoginType loginType) {
        appPreferenceHelper.setPersistedLoginType(loginType);
    }

    @Override
    public LiveData<Boolean> isPersistedLoginSavedLive () {
        return appPreferenceHelper.isPersistedLoginSavedLive();
    }

    @Override
    public boolean isPersistedLoginSaved () {
        return appPreferenceHelper.isPersistedLoginSaved();
    }

    @Override
    public void setPersistedLoginSaved (boolean persistedLoginSaved) {
        appPreferenceHelper.setPersistedLoginSaved(persistedLoginSaved);
    }

    @Override
    public String getPersistedSSOServiceName () {
        return appPreferenceHelper.getPersistedSSOServiceName();
    }

    @Override
    public void setPersistedSSOServiceName (String persistedSSOServiceName) {
        appPreferenceHelper.setPersistedSSOServiceName(persistedSSOServiceName);
    }

    @Override
    public LiveData<Boolean> isPersistedAutoLoginLive () {
        return appPreferenceHelper.isPersistedAutoLoginLive();
    }

    @Override
    public boolean isPersistedAutoLogin () {
        return appPreferenceHelper.isPersistedAutoLogin();
    }

    @Override
    public void setPersistedAutoLogin (boolean persistedAutoLogin) {
        appPreferenceHelper.setPersistedAutoLogin(persistedAutoLogin);
    }

    @Override
    public AppConstants.Themes getPersistedTheme () {
        return this.appPreferenceHelper.getPersistedTheme();
    }

    /**
     * Stores the theme and applies its style at once through applyTheme and intuneRepo, the same
     * path the constructor takes at startup.
     */
    @Override
    public void setPersistedTheme (AppConstants.Themes theme) {
        this.appPreferenceHelper.setPersistedTheme(theme);
        applyTheme(R.getStyle(application.getApplicationContext(), theme.getType()));
    }

    @Override
    public boolean isPersistedDevMode () {
        return appPreferenceHelper.isPersistedDevMode();
    }

    /**
     * Leaving dev mode first undoes its settings: the database dev mode, the interface name, and
     * the interface set to -1, which also rebinds the process network. Then trust HTTP is turned
     * off if set, otherwise trust-all-certs, with restartActivity true, so the user is logged out
     * when that option was on. The new flag is stored last.
     */
    @Override
    public void setPersistedDevMode (boolean persistedDevMode) {
        if (!persistedDevMode) {
            dbRepository.deactivateDevMode();
            setPersistedTargetNetworkInterfaceName(null);
            setPersistedTargetNetworkInterface(-1);
            if (isTrustHttp()) this.setTrustHttp(false, true, true);
            else if (isTrustAllCerts()) this.setTrustAllCerts(false, true, true);
        } else {
            dbRepository.activateDevMode();
        }
        appPreferenceHelper.setPersistedDevMode(persistedDevMode);
    }

    @Override
    public LiveData<Boolean> isDevModeLiveData () {
        return appPreferenceHelper.isDevModeLiveData();
    }

    @Override
    public boolean isTrustAllCerts () {
        return appPreferenceHelper.isTrustAllCerts();
    }

    /**
     * Logs the user out only on a change from true to false with restartActivity set, and before
     * the new value is stored; both flags are passed on to appPreferenceHelper in every case.
     */
    @Override
    public void setTrustAllCerts (boolean trustAllCerts, boolean showWarning, boolean restartActivity) {
        if (appPreferenceHelper.isTrustAllCerts() && !trustAllCerts && restartActivity) {
            this.setUserAsLoggedOut();
        }
        appPreferenceHelper.setTrustAllCerts(trustAllCerts, showWarning, restartActivity);
    }

    @Override
    public LiveData<Boolean> isTrustAllCertsLive () {
        return appPreferenceHelper.isTrustAllCertsLive();
    }

    @Override
    public LiveData<Boolean> isTrustHttpLive () {
        return appPreferenceHelper.isTrustHttpLive();
    }

    @Override
    public boolean isTrustHttp () {
        return appPreferenceHelper.isTrustHttp();
    }

    /**
     * Same rule as setTrustAllCerts, applied to the trust HTTP flag.
     */
    @Override
    public void setTrustHttp (boolean trustHttp, boolean showWarning, boolean restartActivity) {
        if (appPreferenceHelper.isTrustHttp() && !trustHttp && restartActivity) {
            this.setUserAsLoggedOut();
        }
        this.appPreferenceHelper.setTrustHttp(trustHttp, showWarning, restartActivity);
    }

    @Override
    public LiveData<String> getPersistedCertAliasLive () {
        return appPreferenceHelper.getPersistedCertAliasLive();
    }

    @Override
    public String getPersistedCertAlias () {
        return appPreferenceHelper.getPersistedCertAlias();
    }

    @Override
    public void setPersistedCertAlias (String persistedCertAlias) {
        appPreferenceHelper.setPersistedCertAlias(persistedCertAlias);
    }

    @Override
    public void postPersistedCertAlias (String persistedCertAlias) {
        appPreferenceHelper.postPersistedCertAlias(persistedCertAlias);
    }

    @Override
    public String getPersistedNativeLogLevel () {
        return appPreferenceHelper.getPersistedNativeLogLevel();
    }

    /**
     * Stores the level and applies it to the application's log tree right away; createLogFile and
     * getLogs read the stored level on each call.
     */
    @Override
    public void setPersistedNativeLogLevel (String nativeLogLevel) {
        appPreferenceHelper.setPersistedNativeLogLevel(nativeLogLevel);
        application.setLogTreeLevel(nativeLogLevel);
    }

    @Override
    public LiveData<String> getNativeLogLevel () {
        return appPreferenceHelper.getNativeLogLevel();
    }

    public void createLogFile (Logcat.LogFileTaskListener logFileTaskListener) {
        logcat.createLogFile(appPreferenceHelper.getPersistedNativeLogLevel(), logFileTaskListener);
    }

    public void getLogs (Logcat.LogTaskListener logTaskListener) {
        logcat.getLogs(appPreferenceHelper.getPersistedNativeLogLevel(), logTaskListener);
    }

    @Override
    public int getTargetNetworkInterface () {
        return appPreferenceHelper.getTargetNetworkInterface();
    }

    @Override
    public LiveData<Integer> getTargetNetworkInterfaceLiveData () {
        return appPreferenceHelper.getTargetNetworkInterfaceLiveData();
    }

    /**
     * Stores the interface and rebinds the process network to it; setPersistedDevMode passes -1
     * when leaving dev mode.
     */
    @Override
    public void setPersistedTargetNetworkInterface (int persistedTargetNetworkInterface) {
        appPreferenceHelper.setPersistedTargetNetworkInterface(persistedTargetNetworkInterface);
        networkRepo.bindProcessToNetwork(persistedTargetNetworkInterface);
    }

    @Override
    public String getPersistedTargetNetworkInterfaceName () {
        return appPreferenceHelper.getPersistedTargetNetworkInterfaceName();
    }

    @Override
    public void setPersistedTargetNetworkInterfaceName (String persistedTargetNetworkInterfaceName) {
        appPreferenceHelper.setPersistedTargetNetworkInterfaceName(persistedTargetNetworkInterfaceName);
    }

    @Override
    public LiveData<Boolean> isMultiUserAppsEnabled () {
        return appPreferenceHelper.isMultiUserAppsEnabled();
    }

    @Override
    public void setMultiUserApps (boolean multiUserApps) {
        appPreferenceHelper.setMultiUserApps(multiUserApps);
    }

    @Override
    public boolean getPersistedMultiUserApps () {
        return appPreferenceHelper.getPersistedMultiUserApps();
    }

    @Override
    public boolean shouldShowInsecureConnectionDialog () {
        return appPreferenceHelper.shouldShowInsecureConnectionDialog();
    }

    @Override
    public void setShouldShowInsecureConnectionDialog (boolean enabled) {
        this.appPreferenceHelper.setShouldShowInsecureConnectionDialog(enabled);
    }

    @Override
    public boolean getUseInternalCameraApp () {
        return appPreferenceHelper.getUseInternalCameraApp();
    }

    @Override
    public void setUseInternalCameraApp (boolean enabled) {
        appPreferenceHelper.setUseInternalCameraApp(enabled);
    }

    @Override
    public LiveData<Boolean> getUseInternalCameraAppLiveData () {
        return appPreferenceHelper.getUseInternalCameraAppLiveData();
    }

    /*
    ====================================================================
    ROOM DATABASE
    ====================================================================
    */

    @Override
    public LiveData<List<String>> getInstanceUrlList () {
        // The database methods from here on forward to DbRepo unchanged.
        return dbRepository.getInstanceUrlList();
    }

    @Override
    public LiveData<String> getAutoStartApp () {
        return dbRepository.getAutoStartApp();
    }

    @Override
    public void setAutoStartApp (String appName, UserDB user) {
        dbRepository.setAutoStartApp(appName, user);
    }

    @Override
    public LiveData<Integer> getAutoStartDelay () {
        return dbRepository.getAutoStartDelay();
    }

    @Override
    public void setAutoStartDelay (int autoStartDelay, UserDB user) {
        dbRepository.setAutoStartDelay(autoStartDelay, user);
    }

    @Override
    public LiveData<Boolean> isAutomaticLoginEnabled () {
        return dbRepository.isAutomaticLoginEnabled();
    }

    @Override
    public LiveData<Boolean> isAutomaticLoginEnabled (UserSession userSession) {
        return dbRepository.isAutomaticLoginEnabled(userSession);
    }

    @Override
    public void enableAutomaticLogin (boolean automaticLogin, UserDB user) {
        dbRepository.enableAutomaticLogin(automaticLogin, user);
    }

    @Override
    public LiveData<Boolean> isAutomaticRenewAuthEnabled () {
        return dbRepository.isAutomaticRenewAuthEnabled();
    }

    @Override
    public void enableAutomaticRenewAuth (boolean automaticRenewAuth, UserDB user) {
        dbRepository.enableAutomaticRenewAuth(automaticRenewAuth, user);
    }

    @Override
    public LiveData<Boolean> isAutomaticUpdatesEnabled () {
        return dbRepository.isAutomaticUpdatesEnabled();
    }

    @Override
    public void setTokenTimeoutWarningDialogTime (int timeSeconds, UserDB user) {
        dbRepository.setTokenTimeoutWarningDialogTime(timeSeconds, user);
    }

    @Override
    public LiveData<Integer> getTokenTimeoutWarningDialogTime () {
        return dbRepository.getTokenTimeoutWarningDialogTime();
    }

    @Override
    public void enableAutomaticUpdates (boolean automaticUpdates, UserDB user) {
        dbRepository.enableAutomaticUpdates(automaticUpdates, user);
    }

    @Override
    public LiveData<Boolean> isDefaultRemoteCallSettingsEnabled () {
        return dbRepository.isDefaultRemoteCallSettingsEnabled();
    }

    @Override
    public void enableDefaultRemoteCallSettings (boolean defaultRemoteCallSettings, UserDB user) {
        dbRepository.enableDefaultRemoteCallSettings(defaultRemoteCallSettings, user);
    }

    @Override
    public LiveData<Resolution> getResolution () {
        return dbRepository.getResolution();
    }

    @Override
    public void setResolution (Resolution resolution, UserDB user) {
        dbRepository.setResolution(resolution, user);
    }

    @Override
    public LiveData<Integer> getFPS () {
        return dbRepository.getFPS();
    }

    @Override
    public void setFPS (int fps, UserDB user) {
        dbRepository.setFPS(fps, user);
    }

    @Override
    public LiveData<Integer> getMaxVideoBandwidth () {
        return dbRepository.getMaxVideoBandwidth();
    }

    @Override
    public void setMaxVideoBandwidth (int maxVideoBandwidth, UserDB user) {
        dbRepository.setMaxVideoBandwidth(maxVideoBandwidth, user);
    }

    @Override
    public LiveData<Integer> getMaxAudioBandwidth () {
        return dbRepository.getMaxAudioBandwidth();
    }

    @Override
    public void setMaxAudioBandwidth (int maxAudioBandwidth, UserDB user) {
        dbRepository.setMaxAudioBandwidth(maxAudioBandwidth, user);
    }

    @Override
    public LiveData<String> getVideoCodec () {
        return dbRepository.getVideoCodec();
    }

    @Override
    public void setVideoCodec (String videoCodec, UserDB user) {
        dbRepository.setVideoCodec(videoCodec, user);
    }

    @Override
    public LiveData<String> getAudioCodec () {
        return dbRepository.getAudioCodec();
    }

    @Override
    public void setAudioCodec (String audioCodec, UserDB user) {
        dbRepository.setAudioCodec(audioCodec, user);
    }

    @Override
    public LiveData<Resolution> getRemoteResolution() {
        return this.dbRepository.getRemoteResolution();
    }

    @Override
    public void setRemoteResolution(Resolution resolution, UserDB user) {
        this.dbRepository.setRemoteResolution(resolution, user);
    }

    @Override
    public LiveData<Integer> getRemoteFPS() {
        return this.dbRepository.getRemoteFPS();
    }

    @Override
    public void setRemoteFPS(int fps, UserDB user) {
        this.dbRepository.setRemoteFPS(fps, user);
    }

    @Override
    public LiveData<Float> getRemoteBitrate() {
        return this.dbRepository.getRemoteBitrate();
    }

    @Override
    public LiveData<Boolean> isVfsEnabled() {
        return this.dbRepository.isVfsEnabled();
    }

    @Override
    public void setRemoteBitrate(float bitrate, UserDB user) {
        this.dbRepository.setRemoteBitrate(bitrate, user);
    }

    @Override
    public LiveData<Boolean> isCachingEnabled () {
        return dbRepository.isCachingEnabled();
    }

    @Override
    public void enableCaching (boolean cachingEnabled, UserDB user) {
        dbRepository.enableCaching(cachingEnabled, user);
    }

    @Override
    public LiveData<Boolean> isShowJSLogsEnabled () {
        return dbRepository.isShowJSLogsEnabled();
    }

    @Override
    public void enableShowJSLogs (boolean showJSLogsEnabled, UserDB user) {
        dbRepository.enableShowJSLogs(showJSLogsEnabled, user);
    }

    @Override
    public LiveData<Boolean> isSendJSLogsEnabled () {
        return dbRepository.isSendJSLogsEnabled();
    }

    @Override
    public void enableSendJSLogs (boolean sendJSLogsEnabled, UserDB user) {
        dbRepository.enableSendJSLogs(sendJSLogsEnabled, user);
    }

    @Override
    public LiveData<Integer> getSendJSLogsInterval () {
        return dbRepository.getSendJSLogsInterval();
    }

    @Override
    public void setSendJSLogsInterval (int sendJSLogsInterval, UserDB user) {
        dbRepository.setSendJSLogsInterval(sendJSLogsInterval, user);
    }

    @Override
    public LiveData<String> getSendJSLogsLevel () {
        return dbRepository.getSendJSLogsLevel();
    }

    @Override
    public void setSendJSLogsLevel (String sendJSLogsLevel, UserDB user) {
        dbRepository.setSendJSLogsLevel(sendJSLogsLevel, user);
    }

    @Override
    public LiveData<Boolean> isWebViewDebuggingEnabled () {
        return dbRepository.isWebViewDebuggingEnabled();
    }

    @Override
    public void enableWebViewDebugging (boolean webViewDebuggingEnabled, UserDB user) {
        dbRepository.enableWebViewDebugging(webViewDebuggingEnabled, user);
    }

    @Override
    public void deleteNotRequiredSettings () {
        dbRepository.deleteNotRequiredSettings();
    }

    @Override
    public void enableVfs(boolean enabled, UserDB user) {
        dbRepository.enableVfs(enabled, user);
    }

    @Override
    public void insert (BusinessAppDB businessAppDB, UserSession newUserSession) {
        dbRepository.insert(businessAppDB, newUserSession);
    }

    /**
     * Raw downloaded apps from the database; installedApps, availableApps and updatableApps are
     * all derived from this LiveData, and the filters above also read its current value with
     * getValue.
     */
    @Override
    public LiveData<List<AppItem>> getDownloadedUserApps () {
        return dbRepository.getDownloadedUserApps();
    }

    /**
     * The downloaded apps with queue status, cancelable flag and update flags applied, unlike the
     * raw list from getDownloadedUserApps.
     */
    public LiveData<List<AppItem>> getInstalledApps () {
        return installedApps;
    }

    @Override
    public LiveData<AppItem> getDownloadedApp (UserSession newUserSession, String packageName) {
        return dbRepository.getDownloadedApp(newUserSession, packageName);
    }

    @Override
    public void getDownloadedAppWithDependencies (
            String packageName, UserSession newUserSession, AppDatabase.DaoProcessCallback<BusinessAppDB> callback) {
        dbRepository.getDownloadedAppWithDependencies(packageName, newUserSession, callback);
    }

    @Override
    public LiveData<List<BusinessAppDB>> getUnsecuredBusinessApps () {
        return dbRepository.getUnsecuredBusinessApps();
    }

    @Override
    public void delete (BusinessAppDB businessAppDB) {
        dbRepository.delete(businessAppDB);
    }

    @Override
    public LiveData<List<ManagedLibDB>> getManagedLibraries () {
        return dbRepository.getManagedLibraries();
    }

    @Override
    public void getManagedLibraryByRelativePath (
            String relativePath, AppDatabase.DaoProcessCallback<LiveData<ManagedLibDB>> callback) {
        dbRepository.getManagedLibraryByRelativePath(relativePath, callback);
    }

    @Override
    public LiveData<List<ManagedLibDB>> getNotRequiredLibraries () {
        return dbRepository.getNotRequiredLibraries();
    }

    @Override
    public LiveData<List<SystemLibDB>> getSystemLibs () {
        return dbRepository.getSystemLibs();
    }

    @Override
    public LiveData<List<SystemLibDB>> getNotRequiredSystemLibs () {
        return dbRepository.getNotRequiredSystemLibs();
    }

    @Override
    public void delete (SystemLibDB notRequiredLib) {
        dbRepository.delete(notRequiredLib);
    }

    @Override
    public void delete (ManagedLibDB notRequiredLib) {
        dbRepository.delete(notRequiredLib);
    }

    @Override
    public void deleteNotRequiredLibraries () {
        dbRepository.deleteNotRequiredLibraries();
    }

    @Override
    public LiveData<List<ModuleDB>> getModules () {
        return dbRepository.getModules();
    }

    @Override
    public void getModuleByName (String name, AppDatabase.DaoProcessCallback<LiveData<ModuleDB>> callback) {
        dbRepository.getModuleByName(name, callback);
    }

    @Override
    public LiveData<List<ModuleDB>> getUnsecuredModules () {
        return dbRepository.getUnsecuredModules();
    }

    @Override
    public LiveData<List<ModuleDB>> getNotRequiredModules () {
        return dbRepository.getNotRequiredModules();
    }

    @Override
    public void delete (ModuleDB module) {
        dbRepository.delete(module);
    }

    @Override
    public void deleteNotRequiredModules () {
        dbRepository.deleteNotRequiredModules();
    }

    /*
    ====================================================================
    OTHER
    ====================================================================
    */

    public LiveData<NetworkState> getNetworkState () {
        return networkRepo.getNetworkState();
    }

    @Override
    public LiveData<AuthLaunch> getAuthenticationLaunch() {
        return launchRequestRepository.getAuthenticationLaunch();
    }

    @Override
    public void setAuthenticationLaunch(AuthLaunch authenticationLaunch) {
        launchRequestRepository.setAuthenticationLaunch(authenticationLaunch);
    }

    @Override
    public LiveData<AppLaunch> getAppLaunch() {
        return launchRequestRepository.getAppLaunch();
    }

    @Override
    public void setAppLaunch(AppLaunch app) {
        launchRequestRepository.setAppLaunch(app);
    }

    @Override
    public VirtualFileSystem getVfs() {
        return vfsRepo.getVfs();
    }

    @Override
    public LiveData<Integer> getInstallCount() {
        return this.dbRepository.getInstallCount();
    }

    @Override
    public void resetInstallCount() {
        this.dbRepository.resetInstallCount();
    }

    @Override
    public LiveData<Exception> getVfsMountError() {
        return this.vfsRepo.getVfsMountError();
    }

    /**
     * Mounts the virtual file system; setUserLoggedIn calls it during login and only logs the
     * boolean result.
     */
    @Override
    public boolean mount(Context context) {
        return vfsRepo.mount(context);
    }

    @Override
    public void unMount() {
        this.vfsRepo.unMount();
    }

    @Override
    public void vacuum(VfsRepoInterface.VacuumCallback callback) {
        this.vfsRepo.vacuum(callback);
    }

    @Override
    public LiveData<String> getTokenLive () {
        return tokenRepo.getTokenLive();
    }

    @Override
    public LiveData<TokenRepo.TokenState> getTokenState () {
        return tokenRepo.getTokenState();
    }

    @Override
    public LiveData<DateTime> getTokenInvalidDate () {
        return tokenRepo.getTokenInvalidDate();
    }

    @Override
    public void setTokenTimeout (int tokenTimeout, boolean fromJS) {
        tokenRepo.setTokenTimeout(tokenTimeout, fromJS);
    }

    @Override
    public void setTokenRepoListener (TokenRepo.TokenRepoListener listener) {
        tokenRepo.setTokenRepoListener(listener);
    }

    @Override
    public String getToken () {
        return tokenRepo.getToken();
    }

    /**
     * Keeps the token in tokenRepo and also persists it while the login is saved, the same
     * preference that updatePersistentUserInfo writes.
     */
    @Override
    public void setToken (String token) {
        tokenRepo.setToken(token);
        if(isPersistedLoginSaved()) setPersistedAccessToken(token);
    }

    @Override
    public LiveData<EventWrapper<String>> getMessageEvent () {
        return this.webSocketRepo.getMessageEvent();
    }

    @Override
    public LiveData<WebSocketRepo.ConnectionState> getConnectionState () {
        return this.webSocketRepo.getConnectionState();
    }

    @Override
    public void startWebSocket (String url, String accessToken) {
        this.webSocketRepo.startWebSocket(url, accessToken);
    }

    @Override
    public void reStartWebSocket (String url, String accessToken) {
        this.webSocketRepo.reStartWebSocket(url, accessToken);
    }

    /**
     * shouldResubscribe is passed on unchanged; setUserExpired and setUserAsLoggedOut both pass
     * true.
     */
    @Override
    public void stopWebSocket (boolean shouldResubscribe) {
        this.webSocketRepo.stopWebSocket(shouldResubscribe);
    }

    /**
     * The analytics calls from here to livePreviewBusinessApp forward to matomoRepo.
     */
    @Override
    public void loggedIn () { matomoRepo.loggedIn(); }

    @Override
    public void loggedOut () { matomoRepo.loggedOut(); }

    @Override
    public void downloadedBusinessApp (String name) { matomoRepo.downloadedBusinessApp(name); }

    @Override
    public void updatedBusinessApp (String name) { matomoRepo.updatedBusinessApp(name); }

    @Override
    public void deletedBusinessApp (String name) { matomoRepo.deletedBusinessApp(name); }

    @Override
    public void launchedBusinessApp (String name) { matomoRepo.launchedBusinessApp(name); }

    @Override
    public void livePreviewBusinessApp(String name) {
        matomoRepo.livePreviewBusinessApp(name);
    }

    public LiveData<AppItem> getProcessingAppItem () {
        return processingAppItem;
    }

    public LiveData<APMActionStatus> getApmActionStatus () {
        return apmActionStatus;
    }

    public LiveData<APMService.Actions> getCurrentApmAction () {
        return currentAPMAction;
    }

    public LiveData<APMService.Process> getCurrentAPMStep () {
        return currentAPMStep;
    }

    /**
     * Asks the service to stop the running action; when the service is not bound the request is
     * only logged.
     */
    public void tryStopCurrentAction () {
        if (!mApmServiceBound || apmService == null) {
            Timber.e("Tried to stop current APM action but APMService is not available");
            return;
        }
        apmService.tryStopCurrentAction();
    }

    /**
     * Restores session and token from preferences but sets LOGGED_OUT, so a restored session does
     * not count as logged in; in this class only setUserLoggedIn posts LOGGED_IN. loginType uses
     * setValue here, not postValue, so the callback has to arrive on the main thread or LiveData
     * throws IllegalStateException. Without a session the login type falls back to CREDENTIAL.
     */
    public void restoreUserSession () {
        appPreferenceHelper.restoreUserSession(new AppPreferenceHelper.Callback() {
            @Override
            public void onPreferencesRestored (UserSession userSession, String token) {
                application.setUserSession(userSession);
                setLoginState(UserSession.LoginState.LOGGED_OUT);
                loginType.setValue(userSession != null ? userSession.getLoginType() : UserSession.LoginType.CREDENTIAL);
                setToken(token);
            }

            @Override
            public void onPreferencesRestoredError (Throwable error) {
                Timber.e(error, "error restoring usersession");
            }
        });
    }

    /**
     * Returns the service's Message for the request, or null when the service is not bound; the
     * update, delete and migrate methods below follow the same pattern.
     */
    public Message installBusinessApp (AppItem appItem, boolean isDownloadAndInstall) {
        if (!mApmServiceBound || apmService == null) {
            Timber.e("Tried to install app but APMService is not available");
            return null;
        }
        return apmService.installBusinessApp(appItem, isDownloadAndInstall);
    }

    public Message updateBusinessApp (AppItem appItem) {
        if (!mApmServiceBound || apmService == null) {
            Timber.e("Tried to update app but APMService is not available");
            return null;
        }
        return apmService.updateBusinessApp(appItem);
    }

    @SuppressWarnings("UnusedReturnValue")
    public Message deleteBusinessApp (AppItem appItem) {
        if (!mApmServiceBound || apmService == null) {
            Timber.e("Tried to delete app but APMService is not available");
            return null;
        }
        return apmService.deleteBusinessApp(appItem);
    }

    public Message deleteSystemLibraries (List<SystemLibDB> notRequiredLibs) {
        if (!mApmServiceBound || apmService == null) {
            Timber.e("Tried to delete system libs but APMService is not available");
            return null;
        }
        return apmService.deleteSystemLibs(notRequiredLibs);
    }

    public Message deleteLibraries (List<ManagedLibDB> notRequiredLibs) {
        if (!mApmServiceBound || apmService == null) {
            Timber.e("Tried to delete libraries but APMService is not available");
            return null;
        }
        return apmService.deleteLibraries(notRequiredLibs);
    }

    public Message deleteModules (List<ModuleDB> notRequiredModules) {
        if (!mApmServiceBound || apmService == null) {
            Timber.e("Tried to delete module but APMService is not available");
            return null;
        }
        return apmService.deleteModules(notRequiredModules);
    }

    /**
     * Called from deleteUserApps during login when the database callback asks for the user's apps
     * to be removed.
     */
    public Message deleteAllBusinessApps () {
        if (!mApmServiceBound || apmService == null) {
            Timber.e("Tried to delete all business apps but APMService is not available");
            return null;
        }
        return apmService.deleteAllBusinessApps();
    }

    public Message migrateToVfs() {
        if (!mApmServiceBound || apmService == null) {
            Timber.e("Tried to migrate apps to vfs but APMService is not available");
            return null;
        }
        return apmService.migrateToVfs();
    }

    /**
     * If processingAppItem names the same app, the running action is stopped and true returned;
     * otherwise the pending install is removed from the service and that call's result returned,
     * with false when the service is not bound.
     */
    public boolean cancelAppInstall (AppItem appItem) {
        if (processingAppItem.getValue() != null && processingAppItem.getValue().getName().equals(appItem.getName()) && mApmServiceBound && apmService != null) {
            apmService.tryStopCurrentAction();
            return true;
        }
        if (!mApmServiceBound || apmService == null) {
            Timber.e("Tried to cancel app install but APMService is not available");
            return false;
        }

        return apmService.removePendingAppInstall(appItem);
    }

    /**
     * Same steps as cancelAppInstall, applied to a pending update.
     */
    public boolean cancelAppUpdate (AppItem appItem) {
        if (processingAppItem.getValue() != null && processingAppItem.getValue().getName().equals(appItem.getName()) && mApmServiceBound && apmService != null) {
            apmService.tryStopCurrentAction();
            return true;
        }
        if (!mApmServiceBound || apmService == null) {
            Timber.e("Tried to cancel app update but APMService is not available");
            return false;
        }

        return apmService.removePendingAppUpdate(appItem);
    }

    /**
     * Removes pending updates and deletes for queue entries with the same name, then stops the
     * running action when processingAppItem has that name. Returns true if any removal or the stop
     * happened, and false with no queue or no match.
     */
    public boolean cancelAppProcessing (AppItem appItem) {
        if (!mApmServiceBound || apmService == null) {
            Timber.e("Tried to stop app processing but APMService ist not available");
            return false;
        }

        List<AppItem> apps = processingAppItemQueue.getValue();
        // No queue yet, as before the service has connected, leaves nothing to cancel.
        if (apps == null) return false;

        boolean removed = false;
        for (AppItem app : apps) {
            // the queue may hold a null entry when no item is being processed
            if (app == null || !app.getName().equals(appItem.getName())) continue;
            boolean removedUpdate = apmService.removePendingAppUpdate(app);
            boolean removedDelete = apmService.removePendingAppDelete(app);
            // removed turns true once either removal succeeds and stays true for later entries.
            if (removedUpdate || removed) {
                removed = true;
            }
            if (removedDelete || removed) {
                removed = true;
            }
        }

        if (processingAppItem.getValue() != null && processingAppItem.getValue().getName().equals(appItem.getName())) {
            apmService.tryStopCurrentAction();
            removed = true;
        }

        return removed;
    }

    /**
     * Stops the running action first, then asks the service to remove its pending messages.
     */
    public void cancelApmTaskAndQueue () {
        if (!mApmServiceBound || apmService == null) {
            Timber.e("Tried to cancel task and queue but APMService is not available");
            return;
        }
        apmService.tryStopCurrentAction();
        apmService.removePendingMessages();
    }

    /**
     * Exposed as LiveData so callers cannot set it; the queue is written by the service callbacks
     * in this class.
     */
    public LiveData<List<AppItem>> getProcessingAppItemQueue () {
        return processingAppItemQueue;
    }

    @Override
    public void getCertInfo (String certAlias, CertRepo.CertRepoCallback<CertInfo> callback) {
        // The callback runs once certRepo has looked up the alias; setUserLoggedIn and updateToken
        // build their RestRepo inside the same kind of callback.
        certRepo.getCertInfo(certAlias, callback);
    }


    /*
    ====================================================================
    IntuneRepo
    ====================================================================
    */

    @Override
    public LiveData<SimMamConfig> getSimMamConfigLive () {
        return this.intuneRepo.getSimMamConfigLive();
    }

    /**
     * Also reached from setPersistedTheme, and the constructor calls intuneRepo with a style from
     * R.getStyle in the same way.
     */
    @Override
    public void applyTheme (int theme) {
        intuneRepo.applyTheme(theme);
    }

}
