/*
 * Keeps the launcher's settings and saved login in a private SharedPreferences file, with each
 * value mirrored in a field so most getters never touch disk. The constructor first migrates keys
 * from a legacy file and then loads the stored values into fields and seeds the LiveData
 * observers. It then resets insecure-connection and saved-login state according to the stored
 * flags. Each setter writes its key with apply(), updates the field and, for observed settings,
 * the matching LiveData. The password is stored encrypted through KeyStoreWrapper under an alias
 * built from user name and server name, and restoreUserSession hands the cached login back through
 * a background task.
 */
package com.rentaVel.customLauncher.data.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.security.keystore.KeyStoreWrapper;
import com.rentaVel.customLauncher.utils.AppConstants;
import com.microsoft.intune.mam.client.content.pm.MAMPackageManagement;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import timber.log.Timber;

/**
 * Fields and LiveData copies stay in step only when writes go through these setters; a direct
 * write to mPrefs would not reach the cached fields that the getters return.
 */
public class AppPreferenceHelper implements PreferencesHelper {

    /**
     * Observable copies of the settings the UI watches; they are seeded in the constructor and
     * updated by the matching setters, mostly with setValue, which LiveData allows only on the
     * main thread.
     */
    private final MutableLiveData<Boolean> isDevModeEnabledLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> nativeLogLevelLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> targetNetworkInterfaceLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> multiUserAppsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> saveLoginLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> trustAllCertsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> trustHttpLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> useInternalCameraLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> certAliasLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isAutoLoginLiveData = new MutableLiveData<>();
    /**
     * Held weakly so this helper does not keep the context alive; get() may return null once the
     * context is collected, and setPersistedPassword passes that result straight to
     * KeyStoreWrapper.
     */
    WeakReference<Context> contextWeakReference;
    private AppConstants.Themes theme;
    private String serverName;
    private String currentUsername;
    private String currentPassword;
    private UserSession.LoginType loginType;
    private String ssoServiceName;
    private String accessToken;
    private String certAlias;
    private boolean isDevModeEnabled;
    private boolean saveLogin;
    private boolean isAutoLogin;
    private boolean trustAllCerts;
    private boolean trustHttp;
    private boolean showHttpErrorDialog;
    private int targetNetworkInterface;
    private boolean multiUserApps;
    private String nativeLogLevel;
    private boolean useInternalCamera;
    /**
     * Backing store for the cached fields; writes use apply(), which updates the in-memory map at
     * once and saves to disk in the background.
     */
    private final SharedPreferences mPrefs;

    public AppPreferenceHelper(Context context) {
        contextWeakReference = new WeakReference<>(context);

        mPrefs = context.getSharedPreferences("SimplifierV2", Context.MODE_PRIVATE);
        // Migration has to run before the reads below, because the values it copies are only
        // picked up by the getString and getBoolean calls that follow; apply() makes them visible
        // in memory at once.
        migrateSettings(context.getSharedPreferences("com.rentaVel.Simplifier", Context.MODE_PRIVATE));
        try {
            // Records the installed version name on every start; if the package lookup fails, the
            // exception is logged and the earlier stored value stays.
            String version = MAMPackageManagement.getPackageInfo(context.getPackageManager(),
                    context.getPackageName(), 0).versionName;

            mPrefs.edit().putString("PREF_PREVIOUS_CLIENT_VERSION", version).apply();
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
        }

        theme = AppConstants.Themes.fromString(mPrefs.getString("PREF_KEY_THEME_NAME",
                AppConstants.DefaultSettings.THEME));
        accessToken = mPrefs.getString("PREF_KEY_ACCESS_TOKEN", AppConstants.DefaultSettings.ACCESS_TOKEN);
        serverName = mPrefs.getString("PREF_KEY_SERVER_NAME", AppConstants.DefaultSettings.SERVER_NAME);
        currentUsername = mPrefs.getString("PREF_KEY_USER_NAME", AppConstants.DefaultSettings.USERNAME);
        // Must come after the user name and server name are loaded, because restoreSavedPassword
        // builds its key alias from those fields.
        currentPassword = restoreSavedPassword(context);
        // The stored int is used directly as an index into values(), so a type number must equal
        // its constant's position; with no key stored, NONE's type number is used as the index.
        loginType = UserSession.LoginType.values()[mPrefs.getInt("PREF_KEY_USER_LOGGED_IN_TYPE",
                UserSession.LoginType.NONE.getType())];
        ssoServiceName = mPrefs.getString("PREF_KEY_SSO_SERVICE_NAME", AppConstants.DefaultSettings.SSO_SERVICE_NAME);
        saveLogin = mPrefs.getBoolean("PREF_KEY_SAVE_LOGIN", false);
        isAutoLogin = mPrefs.getBoolean("PREF_KEY_IS_AUTO_LOGIN", false);
        isDevModeEnabled = mPrefs.getBoolean("PREF_KEY_IS_DEV_MODE_ACTIVE", false);
        trustAllCerts = mPrefs.getBoolean("PREF_KEY_TRUST_ALL_CERTS", false);
        trustHttp = mPrefs.getBoolean("PREF_KEY_TRUST_HTTP", false);
        showHttpErrorDialog = mPrefs.getBoolean("PREF_KEY_SHOW_TRUST_HTTP_DIALOG", true);
        certAlias = mPrefs.getString("PREF_KEY_CERT_ALIAS", AppConstants.DefaultSettings.CERT_ALIAS);
        nativeLogLevel = mPrefs.getString("PREF_KEY_NATIVE_LOG_LEVEL", "error_native_log_level");
        targetNetworkInterface = mPrefs.getInt("PREF_TARGET_NETWORK_INTERFACE", -1);
        multiUserApps = mPrefs.getBoolean("PREF_MULTI_USER_APPS", false);
        useInternalCamera = mPrefs.getBoolean("PREF_USE_INTERNAL_CAMERA_APP", false);

        // setValue requires the main thread, so the constructor has to be called there.
        trustHttpLiveData.setValue(trustHttp);
        trustAllCertsLiveData.setValue(trustAllCerts);
        isDevModeEnabledLiveData.setValue(isDevModeEnabled);
        nativeLogLevelLiveData.setValue(nativeLogLevel);
        targetNetworkInterfaceLiveData.setValue(targetNetworkInterface);
        multiUserAppsLiveData.setValue(multiUserApps);
        saveLoginLiveData.setValue(saveLogin);
        useInternalCameraLiveData.setValue(useInternalCamera);
        certAliasLiveData.setValue(certAlias);
        isAutoLoginLiveData.setValue(isAutoLogin);

        // A trust-all-certs flag still on while the warning dialog is due is switched off at
        // start. Example: trustAllCerts true and showHttpErrorDialog true give
        // setTrustAllCerts(false, true, true), which stores false and then sets the dialog flag to
        // true whether trustHttp is on or not, so the dialog flag stays true.
        if (trustAllCerts && showHttpErrorDialog) {
            setTrustAllCerts(false, showHttpErrorDialog, true);
        }
        // Without saved login, the stored credentials are wiped on each start, together with the
        // in-memory copies just loaded; the password key is overwritten rather than removed.
        if (!saveLogin) {
            setPersistedCertAlias(null);
            setPersistedServerName(null);
            setPersistedUserName(null);
            setPersistedPassword(null);
            setPersistedLoginType(UserSession.LoginType.NONE);
            setPersistedAccessToken(null);
        }
    }

    /**
     * Runs RestoreUserSession on the shared thread pool; the callback fires later on the main
     * thread through onPostExecute, so the caller gets no result on return.
     */
    public void restoreUserSession(AppPreferenceHelper.Callback callback) {
        new AppPreferenceHelper.RestoreUserSession(callback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the decrypted password, or null when the user or server name is unset, no encrypted
     * value is stored, or decryption throws; exceptions are logged, not rethrown.
     */
    private String restoreSavedPassword(Context context) {
        String passwordEncoded = null;
        try {
            if (getPersistedUserName() != null && getPersistedServerName() != null) {
                // The key alias used for password encryption is the combination of the
                // user name and server name.
                final String userAlias = getPersistedUserName() + getPersistedServerName();
                // Reads the value written by setPersistedPassword or copied from the legacy file
                // by migrateSettings.
                passwordEncoded = mPrefs.getString("PREF_KEY_USER_PW", null);

                if (passwordEncoded == null) return null;

                return KeyStoreWrapper.getInstance()
                        .getDecryptedString(context, userAlias, passwordEncoded);
            }
        } catch (Exception e) {
            Timber.e(e, "getPersistedPassword: could not recover password");
        }
        return null;
    }

    @Override
    public String getPersistedAccessToken() {
        return accessToken;
    }

    @Override
    public void setPersistedAccessToken(String accessToken) {
        // Like the other plain setters, this writes the key and then the cached field, so the
        // getter returns the new value at once, even before apply() reaches disk.
        mPrefs.edit().putString("PREF_KEY_ACCESS_TOKEN", accessToken).apply();
        this.accessToken = accessToken;
    }

    @Override
    public String getPersistedServerName() {
        return serverName;
    }

    @Override
    public void setPersistedServerName(String serverName) {
        mPrefs.edit().putString("PREF_KEY_SERVER_NAME", serverName).apply();
        this.serverName = serverName;
    }

    @Override
    public String getPersistedUserName() {
        return currentUsername;
    }

    @Override
    public void setPersistedUserName(String userName) {
        mPrefs.edit().putString("PREF_KEY_USER_NAME", userName).apply();
        currentUsername = userName;
    }

    @Override
    public String getPersistedPassword() {
        return currentPassword;
    }

    @Override
    public void setPersistedPassword(String password) {
        // The alias is the plain concatenation of user and server name; for example, user "u1" and
        // server "srv" give "u1srv". Both must be set before the password, and
        // restoreSavedPassword finds the password again only while both names are unchanged.
        final String userAlias = getPersistedUserName() + getPersistedServerName();
        SharedPreferences.Editor editor = mPrefs.edit();

        if (password != null) {
            try {
                editor.putString("PREF_KEY_USER_PW", KeyStoreWrapper.getInstance()
                        .getEncryptedString(contextWeakReference.get(), userAlias, password));

            } catch (UnrecoverableKeyException
                    | NoSuchAlgorithmException
                    | KeyStoreException
                    | BadPaddingException
                    | InvalidKeyException
                    | IllegalBlockSizeException
                    | NoSuchPaddingException
                    | NoSuchProviderException
                    | InvalidAlgorithmParameterException
                    | CertificateException
                    | IOException e) {
                // On encryption failure, the stored value keeps its old content while
                // currentPassword still takes the new one, so memory and storage can differ until
                // the next start.
                Timber.e(e, "setPersistedPassword: %s");
            }
        } else {
            // A null password overwrites the stored value instead of removing the key.
            editor.putString("PREF_KEY_USER_PW", "");
        }
        editor.apply();
        currentPassword = password;
    }

    @Override
    public UserSession.LoginType getPersistedLoginType() {
        return loginType;
    }

    @Override
    public void setPersistedLoginType(UserSession.LoginType loginType) {
        // A null type removes the key, so the next start falls back to NONE's type number.
        final Integer type = (loginType != null) ? loginType.getType() : null;
        if (type != null)
            mPrefs.edit().putInt("PREF_KEY_USER_LOGGED_IN_TYPE", type).apply();
        else mPrefs.edit().remove("PREF_KEY_USER_LOGGED_IN_TYPE").apply();
        this.loginType = loginType;
    }

    @Override
    public LiveData<Boolean> isPersistedLoginSavedLive() {
        return saveLoginLiveData;
    }

    @Override
    public boolean isPersistedLoginSaved() {
        return saveLogin;
    }

    @Override
    public void setPersistedLoginSaved(boolean saveLogin) {
        mPrefs.edit().putBoolean("PREF_KEY_SAVE_LOGIN", saveLogin).apply();
        this.saveLogin = saveLogin;

        // setValue is allowed only on the main thread, unlike the postValue calls in
        // setMultiUserApps and postPersistedCertAlias.
        saveLoginLiveData.setValue(saveLogin);
    }

    @Override
    public String getPersistedSSOServiceName() {
        return ssoServiceName;
    }

    @Override
    public void setPersistedSSOServiceName(String ssoServiceName) {
        mPrefs.edit().putString("PREF_KEY_SSO_SERVICE_NAME", ssoServiceName).apply();
        this.ssoServiceName = ssoServiceName;
    }

    @Override
    public LiveData<Boolean> isPersistedAutoLoginLive() {

        return isAutoLoginLiveData;
    }

    @Override
    public boolean isPersistedAutoLogin() {
        return isAutoLogin;
    }

    @Override
    public void setPersistedAutoLogin(boolean isAutoLogin) {
        mPrefs.edit().putBoolean("PREF_KEY_IS_AUTO_LOGIN", isAutoLogin).apply();
        this.isAutoLogin = isAutoLogin;
        isAutoLoginLiveData.setValue(isAutoLogin);
    }

    @Override
    public AppConstants.Themes getPersistedTheme() {
        return theme;
    }

    @Override
    public void setPersistedTheme(AppConstants.Themes theme) {
        // theme must be non-null, because getType() is called on it before anything is written.
        Timber.i("Overwriting theme: %s", theme.getType());
        mPrefs.edit().putString("PREF_KEY_THEME_NAME", theme.getType()).apply();
        this.theme = theme;
    }

    @Override
    public boolean isPersistedDevMode() {
        return isDevModeEnabled;
    }

    @Override
    public void setPersistedDevMode(boolean isDevModeEnabled) {
        mPrefs.edit().putBoolean("PREF_KEY_IS_DEV_MODE_ACTIVE", isDevModeEnabled).apply();
        this.isDevModeEnabled = isDevModeEnabled;

        isDevModeEnabledLiveData.setValue(isDevModeEnabled);
    }

    @Override
    public LiveData<Boolean> isDevModeLiveData() {
        return isDevModeEnabledLiveData;
    }

    @Override
    public boolean isTrustAllCerts() {
        return trustAllCerts;
    }

    /**
     * Keeps trust-all-certs and trust-HTTP mutually exclusive: turning this on turns trust-HTTP
     * off, and the dialog flag takes showTrustHttpDialog while either is on, or true otherwise.
     * Example: with trustHttp true, calling (true, false, x) makes the nested setTrustHttp(false,
     * true, false) set the dialog flag to true, then this call overwrites it with false because
     * trust-all-certs is on.
     */
    @Override
    public void setTrustAllCerts(boolean trustAllCerts, boolean showTrustHttpDialog, boolean logout) {
        mPrefs.edit().putBoolean("PREF_KEY_TRUST_ALL_CERTS", trustAllCerts).apply();
        this.trustAllCerts = trustAllCerts;

        trustAllCertsLiveData.setValue(trustAllCerts);
        // The nested call passes false, so its own branch that disables the other flag cannot fire
        // and the recursion stops after one level.
        if (trustAllCerts && isTrustHttp()) {
            setTrustHttp(false, true, false);
        }
        // Reads the fields after the nested call, so this decision, made last, replaces the one
        // the nested call made.
        if (isTrustHttp() || isTrustAllCerts()) {
            setShouldShowInsecureConnectionDialog(showTrustHttpDialog);
        } else {
            // Since both HTTP and SSL validation is enabled, show the dialog
            setShouldShowInsecureConnectionDialog(true);
        }
    }

    @Override
    public LiveData<Boolean> isTrustAllCertsLive() {
        return trustAllCertsLiveData;
    }

    @Override
    public LiveData<Boolean> isTrustHttpLive() {
        return trustHttpLiveData;
    }

    @Override
    public boolean isTrustHttp() {
        return trustHttp;
    }

    /**
     * Mirror of setTrustAllCerts with the roles swapped; enabling HTTP trust turns trust-all-certs
     * off through the same one-level nested call.
     */
    @Override
    public void setTrustHttp(boolean trustHttp, boolean showTrustHttpDialog, boolean logout) {
        mPrefs.edit().putBoolean("PREF_KEY_TRUST_HTTP", trustHttp).apply();
        // The LiveData is updated before the field, so an observer that calls isTrustHttp() during
        // this synchronous dispatch still sees the old value.
        trustHttpLiveData.setValue(trustHttp);

        this.trustHttp = trustHttp;

        if (trustHttp && isTrustAllCerts()) {
            setTrustAllCerts(false, true, false);
        }

        if (isTrustHttp() || isTrustAllCerts()) {
            setShouldShowInsecureConnectionDialog(showTrustHttpDialog);
        } else {
            // Since both HTTP and SSL validation is enabled, show the dialog
            setShouldShowInsecureConnectionDialog(true);
        }
    }

    @Override
    public LiveData<String> getPersistedCertAliasLive() {
        return certAliasLiveData;
    }

    @Override
    public String getPersistedCertAlias() {
        return certAlias;
    }

    @Override
    public void setPersistedCertAlias(String certAlias) {
        mPrefs.edit().putString("PREF_KEY_CERT_ALIAS", certAlias).apply();
        certAliasLiveData.setValue(certAlias);

        this.certAlias = certAlias;
    }

    @Override
    public void postPersistedCertAlias(String certAlias) {
        mPrefs.edit().putString("PREF_KEY_CERT_ALIAS", certAlias).apply();
        certAliasLiveData.postValue(certAlias);

        this.certAlias = certAlias;
    }

    @Override
    public String getPersistedNativeLogLevel() {
        return nativeLogLevel;
    }

    @Override
    public void setPersistedNativeLogLevel(String logLevel) {
        mPrefs.edit().putString("PREF_KEY_NATIVE_LOG_LEVEL", logLevel).apply();
        nativeLogLevel = logLevel;
        nativeLogLevelLiveData.setValue(logLevel);
    }

    @Override
    public LiveData<String> getNativeLogLevel() {
        return nativeLogLevelLiveData;
    }

    @Override
    public int getTargetNetworkInterface() {
        return targetNetworkInterface;
    }

    @Override
    public LiveData<Integer> getTargetNetworkInterfaceLiveData() {
        return targetNetworkInterfaceLiveData;
    }

    @Override
    public void setPersistedTargetNetworkInterface(int targetNetworkInterface) {
        mPrefs.edit().putInt("PREF_TARGET_NETWORK_INTERFACE", targetNetworkInterface).apply();
        this.targetNetworkInterface = targetNetworkInterface;
        targetNetworkInterfaceLiveData.setValue(targetNetworkInterface);
    }

    @Override
    public String getPersistedTargetNetworkInterfaceName() {
        // Read straight from mPrefs with no cached field or LiveData; returns null when never set.
        return mPrefs.getString("PREF_TARGET_NETWORK_INTERFACE_NAME", null);
    }

    @Override
    public void setPersistedTargetNetworkInterfaceName(String targetNetworkInterfaceName) {
        mPrefs.edit().putString("PREF_TARGET_NETWORK_INTERFACE_NAME", targetNetworkInterfaceName).apply();
    }

    @Override
    public LiveData<Boolean> isMultiUserAppsEnabled() {
        return multiUserAppsLiveData;
    }

    @Override
    public void setMultiUserApps(boolean enabled) {
        mPrefs.edit().putBoolean("PREF_MULTI_USER_APPS", enabled).apply();

        multiUserApps = enabled;

        // postValue lets this be called from any thread; several calls made before the main thread
        // runs deliver only the last value to observers.
        multiUserAppsLiveData.postValue(enabled);
    }

    @Override
    public boolean getPersistedMultiUserApps() {
        return multiUserApps;
    }

    @Override
    public boolean shouldShowInsecureConnectionDialog() {
        return showHttpErrorDialog;
    }

    @Override
    public void setShouldShowInsecureConnectionDialog(boolean showTrustHttpDialog) {
        // This flag has no LiveData, so observers learn of a change only by calling the getter.
        mPrefs.edit().putBoolean("PREF_KEY_SHOW_TRUST_HTTP_DIALOG", showTrustHttpDialog).apply();

        showHttpErrorDialog = showTrustHttpDialog;
    }

    @Override
    public LiveData<Boolean> getUseInternalCameraAppLiveData() {
        return useInternalCameraLiveData;
    }

    @Override
    public boolean getUseInternalCameraApp() {
        return useInternalCamera;
    }

    @Override
    public void setUseInternalCameraApp(boolean useInternalCamera) {
        mPrefs.edit().putBoolean("PREF_USE_INTERNAL_CAMERA_APP", useInternalCamera).apply();
        this.useInternalCamera = useInternalCamera;

        useInternalCameraLiveData.setValue(useInternalCamera);
    }

    /**
     * Moves settings from the legacy "com.rentaVel.Simplifier" file into mPrefs and deletes the
     * moved legacy keys. Running it again is harmless, since a removed key is not migrated twice.
     */
    private void migrateSettings(SharedPreferences oldSharedPreferences) {
        SharedPreferences.Editor oldEditor = oldSharedPreferences.edit();
        SharedPreferences.Editor newEditor = mPrefs.edit();

        // The legacy theme was a boolean: true maps to DARK and false to LIGHT.
        if (oldSharedPreferences.contains("theme")) {
            newEditor.putString("PREF_KEY_THEME_NAME",
                    oldSharedPreferences.getBoolean("theme", false) ? AppConstants.Themes.DARK.getType() :
                            AppConstants.Themes.LIGHT.getType());

            oldEditor.remove("theme");
            Timber.v("Migrated theme setting");
        }
        if (oldSharedPreferences.contains("activeDevMode")) {
            newEditor.putBoolean("PREF_KEY_IS_DEV_MODE_ACTIVE",
                    oldSharedPreferences.getBoolean("activeDevMode", false));

            oldEditor.remove("activeDevMode");
            Timber.v("Migrated Dev Mode");
        }

        // Credential login needs user, password and server; SSO is chosen only when there is no
        // full credential set but user, server and provider are present. Example: user and server
        // set, password missing and provider set give LoginType SSO.
        String savedUsername = oldSharedPreferences.getString("savedUsername", null);
        String savedPassword = oldSharedPreferences.getString("savedPassword", null);
        String savedServer = oldSharedPreferences.getString("savedServer", null);
        String provider = oldSharedPreferences.getString("providerPrefKey", null);

        if (savedUsername != null && savedPassword != null && savedServer != null) {
            newEditor.putBoolean("PREF_KEY_SAVE_LOGIN", true);
            newEditor.putString("PREF_KEY_USER_NAME", savedUsername);
            newEditor.putString("PREF_KEY_USER_PW", savedPassword);
            newEditor.putString("PREF_KEY_SERVER_NAME", savedServer);
            newEditor.putInt("PREF_KEY_USER_LOGGED_IN_TYPE", UserSession.LoginType.CREDENTIAL.getType());
            Timber.v("Migrated Credential login information");
        } else if (savedUsername != null && savedServer != null && provider != null) {
            newEditor.putBoolean("PREF_KEY_SAVE_LOGIN", true);
            newEditor.putString("PREF_KEY_USER_NAME", savedUsername);
            newEditor.putString("PREF_KEY_SERVER_NAME", savedServer);
            newEditor.putString("PREF_KEY_SSO_SERVICE_NAME", provider);
            newEditor.putInt("PREF_KEY_USER_LOGGED_IN_TYPE", UserSession.LoginType.SSO.getType());
            Timber.v("Migrated SSO login information");
        }

        // These keys are removed whether or not a login was migrated, so a partial legacy login is
        // dropped; "savedServer" stays in the old file.
        if (oldSharedPreferences.contains("savedUsername")) oldEditor.remove("savedUsername");
        if (oldSharedPreferences.contains("savedPassword")) oldEditor.remove("savedPassword");
        if (oldSharedPreferences.contains("providerPrefKey")) oldEditor.remove("providerPrefKey");
        // The legacy network interface setting is deleted, not copied.
        if (oldSharedPreferences.contains("targetNetworkInterface"))
            oldEditor.remove("targetNetworkInterface");

        // Remove the obsolete logged-in state key if present
        newEditor.remove("PREF_KEY_USER_LOGGED_IN_STATE");
        // Both editors are applied only after all changes are queued, so each file receives its
        // edits in one batch.
        oldEditor.apply();
        newEditor.apply();
    }

    /**
     * Inner class that reads the helper's cached fields from a worker thread without locking, so
     * it sees whatever values the fields hold when doInBackground runs.
     */
    private class RestoreUserSession extends AsyncTask<Void, Void, UserSession> {

        private final Callback callback;

        RestoreUserSession(Callback callback) {
            this.callback = callback;
        }

        @Override
        protected UserSession doInBackground(Void... params) {

            try {
                // A session is built only when saving login is on and both user and server name
                // are set; otherwise null is returned and onPostExecute reports a null session.
                if (saveLogin && currentUsername != null && serverName != null) {
                    return new UserSession(currentUsername, serverName, loginType, currentPassword, ssoServiceName);
                }
                Timber.i("No saved UserSession found");

            } catch (Exception e) {
                // The error callback runs on the worker thread; because null is then returned,
                // onPreferencesRestored is still called afterwards with a null session.
                callback.onPreferencesRestoredError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final UserSession session) {
            // Runs on the main thread; accessToken is read at this moment, not when the task
            // started.
            callback.onPreferencesRestored(session, accessToken);
        }
    }

    /**
     * Receives the result of restoreUserSession; the session argument may be null.
     */
    public interface Callback {
        void onPreferencesRestored(UserSession session, String accessToken);

        void onPreferencesRestoredError(Throwable error);
    }

}
