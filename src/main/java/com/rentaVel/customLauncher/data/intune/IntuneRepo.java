/*
 * Connects the app to the Intune MAM SDK and turns its app configuration into an observable
 * SimMamConfig. The constructor does several things in turn: it installs this object as the
 * strict-mode handler, registers it as the authentication callback, forwards SDK log records to
 * Timber, subscribes it to seven notification types, logs the policy, and reads the app config.
 * Each SDK component comes from MAMComponents.get, and its setup step is skipped when that returns
 * null. The config read posts a SimMamConfig, or null, to a LiveData that consumers observe
 * through getSimMamConfigLive. Policy-refresh, config-refresh and successful enrollment or
 * unenrollment notifications re-run the same read, so the LiveData follows later changes.
 */
package com.rentaVel.customLauncher.data.intune;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.microsoft.intune.mam.client.app.MAMComponents;
import com.microsoft.intune.mam.client.app.MAMThemeManager;
import com.microsoft.intune.mam.client.identity.MAMPolicyManager;
import com.microsoft.intune.mam.client.notification.MAMNotificationReceiver;
import com.microsoft.intune.mam.client.notification.MAMNotificationReceiverRegistry;
import com.microsoft.intune.mam.client.strict.MAMStrictCheck;
import com.microsoft.intune.mam.client.strict.MAMStrictMode;
import com.microsoft.intune.mam.client.strict.MAMStrictViolationHandler;
import com.microsoft.intune.mam.log.MAMLogHandlerWrapper;
import com.microsoft.intune.mam.policy.MAMEnrollmentManager;
import com.microsoft.intune.mam.policy.MAMServiceAuthenticationCallback;
import com.microsoft.intune.mam.policy.MAMUserInfo;
import com.microsoft.intune.mam.policy.appconfig.MAMAppConfig;
import com.microsoft.intune.mam.policy.appconfig.MAMAppConfigManager;
import com.microsoft.intune.mam.policy.notification.MAMEnrollmentNotification;
import com.microsoft.intune.mam.policy.notification.MAMNotification;
import com.microsoft.intune.mam.policy.notification.MAMNotificationType;

import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import timber.log.Timber;

public class IntuneRepo
        implements
        MAMStrictViolationHandler,
        MAMNotificationReceiver,
        MAMServiceAuthenticationCallback,
        IntuneRepoInterface {

    private final Context mContext;
    /**
     * Starts as null, so observers see null until the first config read posts a value.
     */
    private final MutableLiveData<SimMamConfig> simMamConfigLive = new MutableLiveData<>(null);

    public IntuneRepo(Context context) {
        mContext = context;
        MAMStrictMode.global().setHandler(this);

        setupEnrollmentManager();
        setupMamLogger();
        setupMamNotificationRegistry();
        setupMamPolicies();
        setupMamAppConfig();
    }

    private void setupEnrollmentManager() {
        MAMEnrollmentManager mamEnrollmentManager = MAMComponents.get(MAMEnrollmentManager.class);
        if (mamEnrollmentManager != null) {
            mamEnrollmentManager.registerAuthenticationCallback(this);
        }
    }

    private void setupMamLogger() {
        final MAMLogHandlerWrapper mamLogger = MAMComponents.get(MAMLogHandlerWrapper.class);
        if (mamLogger != null) {
            // Each SDK log record becomes a verbose Timber line with its level name, logger name
            // and message; flush and close only log that they were called.
            mamLogger.addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) {
                    Timber.v("level: %s: LogRecord %s - Message: %s", record.getLevel().getName(), record.getLoggerName(),
                            record.getMessage());
                }

                @Override
                public void flush() {
                    Timber.v("LogRecord flush");
                }

                @Override
                public void close() throws SecurityException {
                    Timber.v("LogRecord close");
                }
            }, false);
        }
    }

    private void setupMamNotificationRegistry() {
        MAMNotificationReceiverRegistry mamNotificationManager = MAMComponents.get(MAMNotificationReceiverRegistry.class);
        if (mamNotificationManager != null) {
            mamNotificationManager.registerReceiver(this, MAMNotificationType.MAM_ENROLLMENT_RESULT);
            mamNotificationManager.registerReceiver(this, MAMNotificationType.CLOCK_STATUS_CHANGED);
            mamNotificationManager.registerReceiver(this, MAMNotificationType.COMPLIANCE_STATUS);
            mamNotificationManager.registerReceiver(this, MAMNotificationType.MANAGEMENT_REMOVED);
            mamNotificationManager.registerReceiver(this, MAMNotificationType.REFRESH_APP_CONFIG);
            mamNotificationManager.registerReceiver(this, MAMNotificationType.REFRESH_POLICY);
            mamNotificationManager.registerReceiver(this, MAMNotificationType.WIPE_COMPLETED);
        }
    }

    /**
     * Returns true when a SimMamConfig was built and posted, false when null was posted; onReceive
     * passes this result back for config-refresh and enrollment notifications.
     */
    private boolean setupMamAppConfig() {
        Timber.d("setupMamAppConfig");

        String mamIdentity = getCurrentMamUser(mContext);
        MAMAppConfigManager mamAppConfigManager = MAMComponents.get(MAMAppConfigManager.class);
        // A null manager, a null identity, or a config with neither known key all lead to the else
        // branch, which clears the LiveData to null.
        if (mamAppConfigManager != null && mamIdentity != null && hasAnyConfigs(mamAppConfigManager.getAppConfig(mamIdentity))) {
            MAMAppConfig mamAppConfig = mamAppConfigManager.getAppConfig(mamIdentity);
            SimMamConfig simMamConfig = new SimMamConfig();
            simMamConfig.setCurrentMamUser(mamIdentity);
            List<String> simServerUrl = mamAppConfig.getAllStringsForKey("simServerUrl");
            // Exactly one URL value is required, so zero or two values both give an empty URL and
            // enforcement false, even when simEnforceServerUrl is set.
            if (simServerUrl.size() != 1) {
                Timber.w("%s server-uris present", (simServerUrl.size() == 0 ? "no" : "multiple"));
                simMamConfig.setSimServerUrl("");
                simMamConfig.setSimEnforceServerUrl(false);
            } else {
                simMamConfig.setSimServerUrl(simServerUrl.get(0));
                // With a single URL, the enforce flag is the OR over all its boolean values, and
                // false when the key has none.
                simMamConfig.setSimEnforceServerUrl(resolveBoolean(mamAppConfig, "simEnforceServerUrl",
                        MAMAppConfig.BooleanQueryType.Or, false));
            }
            setSimMamConfig(simMamConfig);
        } else {
            setSimMamConfig(null);
            return false;
        }
        return true;
    }

    /**
     * Returns false only when both keys have no values. For example, a config holding just
     * simEnforceServerUrl passes here, yet yields an empty URL because the URL list has size 0.
     */
    private boolean hasAnyConfigs(MAMAppConfig appConfig) {
        boolean result = true;

        Timber.d("full config: %s", appConfig.getFullData());

        List<Boolean> simEnforceServerUriBool = appConfig.getAllBooleansForKey("simEnforceServerUrl");
        List<String> simServerUri = appConfig.getAllStringsForKey("simServerUrl");
        if (simEnforceServerUriBool.size() < 1 && simServerUri.size() < 1) {
            result = false;
        }
        if (!result)
            Timber.w("config doesn't contain any Simplifier defined fields");
        return result;
    }


    /**
     * Tries the primary user first and falls back to the identity for the context when that is
     * null or empty. Empty results are turned into null, so callers only test for null. Without a
     * MAMUserInfo component the result is null and no fallback is tried.
     */
    private String getCurrentMamUser(Context context) {
        String currentMamUser = null;
        MAMUserInfo mamUserInfo = MAMComponents.get(MAMUserInfo.class);
        if (mamUserInfo != null) {
            currentMamUser = mamUserInfo.getPrimaryUser();
            if (currentMamUser == null || currentMamUser.isEmpty()) {
                Timber.i("no primary user");
                currentMamUser = MAMPolicyManager.getCurrentIdentity(context);
            }
        }

        if (currentMamUser != null && !currentMamUser.isEmpty()) {
            Timber.d("currentMamUser: %s", currentMamUser);
            return currentMamUser;
        }
        Timber.w("no mam identity");
        return null;
    }

    /**
     * Only logs the current policy and always returns true, so a REFRESH_POLICY notification is
     * reported as handled.
     */
    private boolean setupMamPolicies() {
        Timber.d("app policies: %s", MAMPolicyManager.getPolicy(mContext));
        return true;
    }

    //region STRICT
    @Override
    public void checkFailed(@NonNull MAMStrictCheck check, String className, Error detail) {
        // Strict-check failures are only logged as warnings with the error attached; nothing is
        // thrown from here.
        Timber.w(detail, "Strict: %s, String: %s", check, className);
    }
    //endregion

    //region Notifications
    @Override
    public boolean onReceive(MAMNotification mamNotification) {
        Timber.d("MAMNotification: %s", mamNotification.getType().name());

        // The refresh types are routed to their setup methods. Any other type falls through to the
        // default branch, where only enrollment notifications can trigger work.
        switch (mamNotification.getType()) {
            case REFRESH_POLICY:
                return setupMamPolicies();
            case REFRESH_APP_CONFIG:
                return setupMamAppConfig();
            default:
                if (mamNotification instanceof MAMEnrollmentNotification) {
                    MAMEnrollmentManager.Result mamEnrollmentResult = ((MAMEnrollmentNotification) mamNotification).getEnrollmentResult();
                    Timber.i("enrollment result: %s", mamEnrollmentResult.name());
                    // Both successful enrollment and successful unenrollment re-read the config,
                    // so the LiveData is rebuilt or cleared to match the identity now available.
                    switch (mamEnrollmentResult) {
                        case ENROLLMENT_SUCCEEDED:
                        case UNENROLLMENT_SUCCEEDED:
                            return setupMamAppConfig();
                        default:
                            Timber.d("unhandled mamNotification type: %s", mamNotification.getType());
                    }
                }
                // Every notification type not handled above is acknowledged with true.
                return true;
        }
    }
    //endregion

    //region AUTH
    @Override
    public String acquireToken(final String upn, final String aadId, final String resourceId) {
        Timber.d("acquireToken - upn: %sm aaId: %s, resourceId: %s", upn, aadId, resourceId);
        // Returns no token, whatever account or resource is requested.
        return null;
    }
    //endregion

    //region Themes
    @Override
    public void applyTheme(int themeResId) {
        MAMThemeManager.setAppTheme(themeResId);
    }
    //endregion

    //region SIMPLIFIER SDK
    @Override
    public @NonNull LiveData<SimMamConfig> getSimMamConfigLive() {
        return simMamConfigLive;
    }

    //region Common Methods
    private boolean resolveBoolean(MAMAppConfig mamAppConfig, String key, MAMAppConfig.BooleanQueryType bq, boolean defaultValue) {
        // getBooleanForKey can yield null when the key has no usable value, so the default is
        // substituted before unboxing.
        Boolean val = mamAppConfig.getBooleanForKey(key, bq);
        return val != null ? val : defaultValue;
    }
    //endregion

    //region LiveData Setter
    private void setSimMamConfig(SimMamConfig value) {
        // postValue is used instead of setValue, so this may be called off the main thread; if
        // several posts arrive before dispatch, observers get only the latest.
        this.simMamConfigLive.postValue(value);
    }

    //endregion
    //endregion
}
