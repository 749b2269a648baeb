/*
 * Declares the settings and saved-login contract that AppPreferenceHelper implements: for each
 * setting a getter and a setter that persists it, and for observed settings a LiveData accessor as
 * well. Callers can depend on this interface instead of the SharedPreferences-based class.
 */
package com.rentaVel.customLauncher.data.local;

import androidx.lifecycle.LiveData;

import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.utils.AppConstants;

public interface PreferencesHelper {

    String getPersistedAccessToken();

    void setPersistedAccessToken(String accessToken);

    String getPersistedServerName();

    void setPersistedServerName(String serverName);

    String getPersistedUserName();

    void setPersistedUserName(String userName);

    String getPersistedPassword();

    /**
     * Declared to throw Exception, though AppPreferenceHelper catches its keystore errors and
     * throws none; callers using this interface must still handle it.
     */
    void setPersistedPassword(String password) throws Exception;

    UserSession.LoginType getPersistedLoginType();

    void setPersistedLoginType(UserSession.LoginType loginType);

    LiveData<Boolean> isPersistedLoginSavedLive();

    boolean isPersistedLoginSaved();

    void setPersistedLoginSaved(boolean saveLogin);

    String getPersistedSSOServiceName();

    void setPersistedSSOServiceName(String ssoServiceName);

    LiveData<Boolean> isPersistedAutoLoginLive();

    boolean isPersistedAutoLogin();

    void setPersistedAutoLogin(boolean isAutoLogin);

    AppConstants.Themes getPersistedTheme();

    void setPersistedTheme(AppConstants.Themes theme);

    boolean isPersistedDevMode();

    void setPersistedDevMode(boolean isDevModeEnabled);

    LiveData<Boolean> isDevModeLiveData();

    boolean isTrustAllCerts();

    /**
     * In AppPreferenceHelper, enabling trust-all-certs disables trust-HTTP and also rewrites the
     * insecure-connection dialog flag, so callers should read both flags again afterwards.
     */
    void setTrustAllCerts(boolean trustAllCerts, boolean showTrustHttpDialog, boolean logout);

    LiveData<Boolean> isTrustAllCertsLive();

    LiveData<Boolean> isTrustHttpLive();

    boolean isTrustHttp();

    void setTrustHttp(boolean trustHttp, boolean showTrustHttpDialog, boolean logout);

    LiveData<String> getPersistedCertAliasLive();

    String getPersistedCertAlias();

    void setPersistedCertAlias(String certAlias);

    /**
     * The posting variant for background threads; the LiveData update arrives later, unlike with
     * setPersistedCertAlias.
     */
    void postPersistedCertAlias(String certAlias);

    String getPersistedNativeLogLevel();

    void setPersistedNativeLogLevel(String logLevel);

    LiveData<String> getNativeLogLevel();

    int getTargetNetworkInterface();

    LiveData<Integer> getTargetNetworkInterfaceLiveData();

    void setPersistedTargetNetworkInterface(int targetNetworkInterface);

    /**
     * No LiveData counterpart; the name is stored separately from the interface number.
     */
    String getPersistedTargetNetworkInterfaceName();

    void setPersistedTargetNetworkInterfaceName(String targetNetworkInterfaceName);

    LiveData<Boolean> isMultiUserAppsEnabled();

    void setMultiUserApps(boolean enabled);

    boolean getPersistedMultiUserApps();

    boolean shouldShowInsecureConnectionDialog();

    void setShouldShowInsecureConnectionDialog(boolean showTrustHttpDialog);

    LiveData<Boolean> getUseInternalCameraAppLiveData();

    boolean getUseInternalCameraApp();

    void setUseInternalCameraApp(boolean enabled);
}
