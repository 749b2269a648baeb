/*
 * Backs the login screen: credential login, browser-based SSO, restoring a saved identity
 * provider, input checks, and pass-through of settings to AppDataManager. Credential login and
 * provider loading both first ask the data manager for certificate info under the persisted alias.
 * Only then do they wrap the data manager's LiveData in a MediatorLiveData that drops the initial
 * null, routes failures into the shared error LiveData, and on success records the user session.
 * errorMessageDetailLiveData is the one piece of state shared by most methods, and the UI reads it
 * through its getter. SSO login only completes when the data manager's authentication-launch
 * LiveData later receives the browser's result.
 */
package com.rentaVel.customLauncher.ui.authentication;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.security.KeyChain;
import android.util.Patterns;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.data.model.AuthLaunch;
import com.rentaVel.customLauncher.data.model.ErrorMessageDetail;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.data.model.rest.IdentityProvider;
import com.rentaVel.customLauncher.data.model.rest.IdentityProviders;
import com.rentaVel.customLauncher.data.model.rest.ResultWrapper;
import com.rentaVel.customLauncher.data.model.rest.TokenResponse;
import com.rentaVel.customLauncher.security.tea.MakeTEA;
import com.rentaVel.customLauncher.ui.BaseViewModel;
import com.rentaVel.customLauncher.utils.PathBuilder;
import com.rentaVel.customLauncher.utils.R;
import com.rentaVel.customLauncher.utils.exceptions.CustomBaseThrowable;

import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AuthenticationViewModel extends BaseViewModel {

    /**
     * Most flows write here: handleErrorResponse clears it to null for any non-ERROR result, while
     * SSO errors, provider lookup failures, setErrorMessage and resetErrorMessage also set it.
     */
    protected final MutableLiveData<ErrorMessageDetail> errorMessageDetailLiveData = new MutableLiveData<>(); //only shows errors happening during login process

    /**
     * Fetched once in the constructor, so every loginWithSSO call observes this same source rather
     * than a fresh one.
     */
    protected LiveData<AuthLaunch> authenticationLaunch; //required to indicate that authentication was initiated during app startup

    public AuthenticationViewModel(Application application, AppDataManager dataManager) {
        super(application, dataManager);

        authenticationLaunch = dataManager.getAuthenticationLaunch();
    }

    public LiveData<UserSession.LoginType> getLoginTypeLiveData() {
        return getDataManager().getLoginType();
    }

    public void setLoginType(UserSession.LoginType loginType) {
        getDataManager().setLoginType(loginType);
    }

    /**
     * The returned mediator emits nothing until the cert-info callback has run and the login
     * LiveData has produced a non-null value. The cert info passed to the login is whatever
     * getSuccessData holds for the persisted alias.
     */
    public LiveData<ResultWrapper<TokenResponse>> loginWithCredentials(String userName, String password, String server) {

        final MediatorLiveData<ResultWrapper<TokenResponse>> tokenResponseLiveData = new MediatorLiveData<>();

        // we need the cert info first before we can log in
        getDataManager().getCertInfo(getPersistedCertAlias(), certInfoResultWrapper -> {

            LiveData<ResultWrapper<TokenResponse>> rawLiveData = getDataManager()
                    .loginViaCredentials(userName, password, server, certInfoResultWrapper.getSuccessData());

            // returns LiveData<ResultWrapper<TokenResponse>>
            tokenResponseLiveData.addSource(rawLiveData, resultWrapper -> {

                if (resultWrapper == null) {
                    return; //livedata was initialized with null
                }

                // LOADING, ERROR and a SUCCESS with null data all take this branch;
                // handleErrorResponse only raises an error for ERROR and otherwise clears it, so
                // none of these log the user in.
                if (resultWrapper.getData() == null || !resultWrapper.getStatus().equals(ResultWrapper.STATUS.SUCCESS)) { //no data or loading/error happened
                    handleErrorResponse(resultWrapper);
                } else {
                    TokenResponse tokenResponse = resultWrapper.getData();
                    // Credential sessions keep the password and no identity provider name, and
                    // pass -1 as the last argument where SSO passes the launch's expiresIn.
                    UserSession userSession = new UserSession(userName, server, UserSession.LoginType.CREDENTIAL, password, null);

                    getDataManager().setUserLoggedIn(getApplication().getApplicationContext(), userSession, tokenResponse.getToken(), -1);
                }

                // Every non-null result is forwarded, including loading and error states, so the
                // caller can show progress and failures.
                tokenResponseLiveData.setValue(resultWrapper);
            });

        });

        return tokenResponseLiveData;
    }

    /**
     * The observer is added before the browser is opened, so the result that arrives through
     * authenticationLaunch when the app is relaunched is caught. The mediator re-emits every
     * launch value, including null.
     */
    public LiveData<AuthLaunch> loginWithSSO(Context context, String server, IdentityProvider provider) {

        final MediatorLiveData<AuthLaunch> mediatorLiveData = new MediatorLiveData<>();

        mediatorLiveData.addSource(authenticationLaunch, authLaunch -> {

            //this is needed when the app was launched with the intent from browserAuth, and contains info about success or error

            if (authLaunch != null && authLaunch.getErrorTitleId() != null) {
                // An error title wins over everything else: even if a token is present the user is
                // not logged in. The data manager is then asked to clear the stored launch.
                ErrorMessageDetail errorMessageDetail = new ErrorMessageDetail(authLaunch.getErrorTitleId(), authLaunch.getErrorDetailMessage());
                errorMessageDetailLiveData.setValue(errorMessageDetail);
                getDataManager().setAuthenticationLaunch(null);
            } else {
                // Both username and token are required; a launch with neither an error nor these
                // is still emitted below but causes no login.
                if (authLaunch != null && authLaunch.getUsername() != null && authLaunch.getToken() != null) {

                    UserSession session = new UserSession(authLaunch.getUsername(), server, UserSession.LoginType.SSO, null, provider.getName());

                    getDataManager().setUserLoggedIn(getApplication(), session, authLaunch.getToken(), authLaunch.getExpiresIn());
                }
            }
            mediatorLiveData.setValue(authLaunch);
        });

        try {

            Uri path = PathBuilder.getAuthPath(server, provider, null);

            Intent launchIntent = new Intent(Intent.ACTION_VIEW, path);

            // If building the path throws, or no activity handles ACTION_VIEW, the exception is
            // logged and reported as internal_error. The mediator is still returned and simply
            // waits.
            context.startActivity(launchIntent);

        } catch (Exception e) {
            Timber.e(e);
            setErrorMessage("internal_error", e.getMessage() != null? e.getMessage():e.toString()); // TODO load localized error
        }

        return mediatorLiveData;
    }

    private String getIdentityProviderName() {
        return getUserSession() != null ? getUserSession().getIdentityProviderName() : null;
    }

    /**
     * Finds the saved provider name among the server's providers and emits SUCCESS with it,
     * LOADING while fetching, or ERROR. Every ERROR outcome switches the login type back to
     * CREDENTIAL. With no server or no saved name nothing is ever emitted, but the login type is
     * still reset.
     */
    public LiveData<ResultWrapper<IdentityProvider>> getSavedIdentityProvider() {
        final MediatorLiveData<ResultWrapper<IdentityProvider>> identityProvider = new MediatorLiveData<>();

        String serverUrl = getServerUrl();
        String identityProviderName = getIdentityProviderName();

        if (getServerUrl() != null && identityProviderName != null) {

            LiveData<ResultWrapper<IdentityProviders>> rawLiveData = getIdentityProviders(serverUrl);

            identityProvider.addSource(rawLiveData, providers -> {
                if (providers != null && providers.getStatus().equals(ResultWrapper.STATUS.SUCCESS) && providers.getData() != null) {
                    for(IdentityProvider provider : providers.getData().getIdentityProviders()) {
                        // Names are compared exactly, case included, and the first match ends the
                        // loop.
                        if (provider.getName().equals(identityProviderName)) {
                            identityProvider.setValue(new ResultWrapper<>(provider, null,null,null, ResultWrapper.STATUS.SUCCESS));
                            return;
                        }
                    }

                    // Reaching here means the fetch succeeded but no provider had the saved name,
                    // so a specific localized error is shown instead of the generic one.
                    Timber.w("Saved provider not found on simplifier instance");
                    ErrorMessageDetail errorMessageDetail = new ErrorMessageDetail("login_oAuthOptions_error_oauth_saved_provider_unavailable");
                    errorMessageDetail.setMessage(R.localize(getApplication().getApplicationContext(),"error_saved_provider"));

                    // The HTTP response may be absent; status code and response text are attached
                    // only when it exists.
                    if (providers.getResponse() != null) {
                        errorMessageDetail.setStatusCode(providers.getResponse().code());
                        errorMessageDetail.setServerResponse(providers.getResponse().toString());
                    }
                    errorMessageDetailLiveData.setValue(errorMessageDetail);
                    identityProvider.setValue(new ResultWrapper<>(ResultWrapper.STATUS.ERROR));
                    setLoginType(UserSession.LoginType.CREDENTIAL);
                } else if (providers != null && providers.getStatus().equals(ResultWrapper.STATUS.LOADING)) {
                    identityProvider.setValue(new ResultWrapper<>(ResultWrapper.STATUS.LOADING));
                } else {
                    identityProvider.setValue(new ResultWrapper<>(ResultWrapper.STATUS.ERROR));
                    setLoginType(UserSession.LoginType.CREDENTIAL);
                }
            });
        } else {
            setLoginType(UserSession.LoginType.CREDENTIAL);
        }

        return identityProvider;
    }

    /**
     * Returns null when MakeTEA.decode yields null. A decoded string that is not valid JSON throws
     * JSONException to the caller.
     */
    public JSONObject parseLoginDataFromEncryptedString(String qrContent) throws JSONException {
        String decrypted = MakeTEA.decode(qrContent);

        if (decrypted != null)
            return new JSONObject(decrypted);
        else
            return null;
    }

    protected String getPersistedUserName() {
        return getUserSession() != null ? getUserSession().getName() : null;
    }

    public String getPersistedPW() {
        return getDataManager().getPersistedPassword();
    }

    public String getServerUrl() {
        UserSession userSession = getUserSession();
        if (userSession != null)
            return userSession.getServerName();

        Timber.e("UserSession is null");
        return null;
    }

    public UserSession.LoginType getPersistedLoginType() {
        return getDataManager().getPersistedLoginType();
    }

    /**
     * Input containing @ must be a full email, otherwise any non-blank text passes. For example
     * "bob" is accepted, "   " is rejected, and "bob@" is rejected because it fails the email
     * pattern.
     */
    protected boolean isUserNameValid(String userName) {
        if (userName == null) {
            return false;
        } else if (userName.contains("@")) {
            return Patterns.EMAIL_ADDRESS.matcher(userName).matches();
        } else {
            return !userName.trim().isEmpty();
        }
    }

    protected boolean isPasswordValid(String password) {
        return password != null && !password.isEmpty();
    }

    protected boolean isServerValid(String server) {
        if (!(server.startsWith("http://") || server.startsWith("https://")))
            return false;

        return HttpUrl.parse(server) != null;
    }

    public LiveData<Boolean> isDevModeActive() {
        return getDataManager().isDevModeLiveData();
    }

    public boolean isDevModeActiveSync() {
        return getDataManager().isPersistedDevMode();
    }

    public void setActiveDevMode(boolean isActive) {
        getDataManager().setPersistedDevMode(isActive);
    }

    public boolean isTrustAllCerts() {
        return getDataManager().isTrustAllCerts();
    }

    public void setTrustAllCerts(boolean trustAllCerts, boolean doNotDisturb) {
        // The third argument is always false here, whereas setTrustHttp lets the caller choose its
        // third flag.
        getDataManager().setTrustAllCerts(trustAllCerts, doNotDisturb, false);
    }

    public boolean isTrustHttp() { return getDataManager().isTrustHttp(); }

    public void setTrustHttp(boolean trustHttp, boolean doNotDisturb, boolean doReload) { getDataManager().setTrustHttp(trustHttp, doNotDisturb, doReload); }

    public boolean showInsecureConnectionWarningDialog() {
        return getDataManager().shouldShowInsecureConnectionDialog();
    }

    public boolean isLoginSaved() {
        return getDataManager().isPersistedLoginSaved();
    }

    public LiveData<Boolean> isLoginSavedLive() {
        return getDataManager().isPersistedLoginSavedLive();
    }

    /**
     * Uses the same cert-first pattern as loginWithCredentials, but every non-null result goes
     * through handleErrorResponse. A loading or successful result therefore clears any earlier
     * error.
     */
    public LiveData<ResultWrapper<IdentityProviders>> getIdentityProviders(String server) {

        final MediatorLiveData<ResultWrapper<IdentityProviders>> tokenResponseLiveData = new MediatorLiveData<>();

        // we need the cert info first before we can load the providers
        getDataManager().getCertInfo(getPersistedCertAlias(), certInfoResultWrapper -> {

            LiveData<ResultWrapper<IdentityProviders>> rawLiveData = getDataManager().getOAuthOptions(server, certInfoResultWrapper.getSuccessData());

            // returns LiveData<ResultWrapper<IdentityProviders>>
            tokenResponseLiveData.addSource(rawLiveData, resultWrapper -> {

                if (resultWrapper == null) {
                    return; //livedata was initialized with null
                }

                handleErrorResponse(resultWrapper);

                tokenResponseLiveData.setValue(resultWrapper);
            });

        });

        return tokenResponseLiveData;
    }

    /**
     * Maps one result onto the shared error LiveData. Non-ERROR clears it; ERROR without a
     * throwable gets a fixed generic message; ERROR with a throwable builds the detail from it.
     */
    private void handleErrorResponse(ResultWrapper<?> resultWrapper) {

        if (!resultWrapper.getStatus().equals(ResultWrapper.STATUS.ERROR)) {
            errorMessageDetailLiveData.setValue(null);
            return;
        }

        CustomBaseThrowable technicalDetails = resultWrapper.getThrowable();

        if (technicalDetails == null) {
            String identifier = "error_communicating_server";
            String message = "An error appeared while communicating with the server.";
            errorMessageDetailLiveData.setValue(new ErrorMessageDetail(identifier, message));
            return;
        }

        errorMessageDetailLiveData.setValue(new ErrorMessageDetail(technicalDetails));
    }

    /**
     * Without a session it returns a fresh LiveData that never receives a value, so observers are
     * never called.
     */
    public LiveData<Boolean> isAutomaticLogin() {
        if (getUserSession() != null)
            return getDataManager().isAutomaticLoginEnabled(getUserSession());
        else
            return new MutableLiveData<>();
    }

    public LiveData<String> getNativeLogLevel() {
        return getDataManager().getNativeLogLevel();
    }

    public void setNativeLogLevel(String nativeLogLevel) {
        getDataManager().setPersistedNativeLogLevel(nativeLogLevel);
    }

    public void setErrorMessage(String errorTitleId, String errorDetailMessage) {
        ErrorMessageDetail errorMessageDetail = new ErrorMessageDetail(errorTitleId, errorDetailMessage);
        errorMessageDetailLiveData.setValue(errorMessageDetail);
    }

    public void resetErrorMessage() {
        // postValue lets this run off the main thread. The null is applied later on the main
        // thread, after any setValue made in the meantime.
        errorMessageDetailLiveData.postValue(null);
    }

    public LiveData<ErrorMessageDetail> getErrorMessageDetailLiveData() {
        return errorMessageDetailLiveData;
    }

    public void postPersistedCertAlias(String alias) {
        getDataManager().postPersistedCertAlias(alias);
    }

    @Override
    public String getPersistedCertAlias() {
        return getDataManager().getPersistedCertAlias();
    }

    public void setPersistedCertAlias(String alias) {
        getDataManager().setPersistedCertAlias(alias);
    }

    public void startWebSocket(String serverName, String token) {
        getDataManager().startWebSocket(serverName, token);
    }

    public void resetPersistentUserInfo() {
        // Overwrites the stored user info with false, nulls and LoginType.NONE, which amounts to
        // forgetting the saved login.
        getDataManager().updatePersistentUserInfo(false, null, null, null, UserSession.LoginType.NONE, null,null, null);
    }

    /**
     * Returns a LiveData that receives the chosen alias, or null when the user cancels or the
     * alias fails checking. With a null activity it returns at once and never emits. A malformed
     * server URL only drops the host hint passed to the picker.
     */
    public LiveData<String> choosePrivateKey(Activity activity, String server) {
        MutableLiveData<String> aliasLiveData = new MutableLiveData<>();
        if (activity == null) {
            Timber.e("Can not execute KeyChain.choosePrivateKeyAlias because activity is null");
            return aliasLiveData;
        }
        URL url;
        try {
            url = new URL(server);
        } catch (MalformedURLException e) {
            Timber.e(e, "Got a malformed url trying to choose private key");
            url = null;
        }
        KeyChain.choosePrivateKeyAlias(activity, alias -> {
            // The KeyChain callback does not run on the main thread, which is why this method uses
            // postValue and runOnUiThread throughout.
            if (alias == null) {
                aliasLiveData.postValue(null);
                postPersistedCertAlias(null);
                return;
            }

            try {
                //just to verify that the alias is valid
                KeyChain.getPrivateKey(activity, alias);
                // Fetching both the key and the chain makes KeyChain check that the alias is
                // usable. Any exception clears the persisted alias and shows a toast.
                KeyChain.getCertificateChain(activity, alias);

                aliasLiveData.postValue(alias);
                postPersistedCertAlias(alias);

            } catch (Exception e) {
                Timber.e(e);

                activity.runOnUiThread(() ->
                        Toast.makeText(activity.getApplicationContext(), R.localize(activity, "error_retrieving_certificate_information"), Toast.LENGTH_LONG).show()
                );

                aliasLiveData.postValue(null);
                postPersistedCertAlias(null);
            }
        }, new String[0], null, url != null ? url.getHost() : null, -1, getPersistedCertAlias()); //preselect the current alias

        return aliasLiveData;
    }
}
