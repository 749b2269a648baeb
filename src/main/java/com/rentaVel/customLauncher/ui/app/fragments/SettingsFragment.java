/*
 * Shows and edits launcher settings as a preference screen backed by a SettingsViewModel.
 * Preferences are looked up by key in onCreatePreferences, which runs before onCreateView, so the
 * listener setup and then the LiveData observers can use the cached fields. Each change listener
 * forwards the new value to the view model and returns false, so the preference does not update
 * itself; observers bound to the view lifecycle push the stored value back into the widgets. The
 * observers also show or hide developer options, swap the removal click handlers by installed
 * counts, and disable storage actions while a package action runs or secure storage fails to
 * mount.
 */
package com.rentaVel.customLauncher.ui.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;

import com.rentaVel.customLauncher.SimplifierApplication;
import com.rentaVel.customLauncher.ViewModelProviderFactory;
import com.rentaVel.customLauncher.data.model.NetworkState;
import com.rentaVel.customLauncher.data.model.db.BusinessAppDB;
import com.rentaVel.customLauncher.data.model.db.ModuleDB;
import com.rentaVel.customLauncher.ui.app.SimplifierActivity;
import com.rentaVel.customLauncher.ui.app.fragments.preferences.AutoStartDialogPreference;
import com.rentaVel.customLauncher.ui.app.fragments.preferences.AutoStartPreferenceDialogFragment;
import com.rentaVel.customLauncher.ui.app.fragments.preferences.SeekBarDialogPreference;
import com.rentaVel.customLauncher.ui.app.fragments.preferences.SeekBarPreferenceDialogFragment;
import com.rentaVel.customLauncher.utils.AppConstants;
import com.rentaVel.customLauncher.utils.R;
import com.rentaVel.customLauncher.utils.appPackageManager.APMService;
import com.microsoft.intune.mam.client.identity.MAMPolicyManager;

import java.util.List;

import timber.log.Timber;

/**
 * Retained across configuration changes (see onCreate), so the preference fields and the two
 * cached network values live as long as this instance, while observers are re-attached to each new
 * view.
 */
public class SettingsFragment  extends PreferenceFragmentCompat {


    /**
     * Passes an empty argument bundle, so getArguments() is non-null even though no arguments are
     * read here.
     */
    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Latest non-null values from the network-state and target-interface LiveData. The network
     * list summary is only built once both are set, and the list's click and change listeners read
     * them directly.
     */
    private NetworkState networkState;
    private Integer networkInterfaceId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // remove divider between preferences
        setDivider(null);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so onCreate and onCreatePreferences
        // run once and the fields survive, while onCreateView and its observers run again for each
        // new view.
        setRetainInstance(true);
    }

    /**
     * Runs from PreferenceFragmentCompat.onCreate, before onCreateView, so every field below is
     * assigned before the listener setup at the end and before setObservers uses them. A key
     * missing from the XML leaves its field null, and the next call on it throws a
     * NullPointerException.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.getXml(getContext(), "sim_app_preferences"));

        // Auto Start
        prefAutoStartApp = findPreference("autoStartApp");
        prefAutoStartDelay = findPreference("autoStartDelay");

        // Automatic Login
        prefAutomaticLogin = findPreference("automaticLogin");

        // Automatic Renew auth
        prefAutomaticRenewAuth = findPreference("automaticRenewAuth");
        // Hidden whenever the view model reports the SSO login type; the logout-warning observer
        // can still enable or disable it.
        prefAutomaticRenewAuth.setVisible(!getViewModel().isSSOLoginType());

        // Theme switch
        prefThemeSwitch = findPreference("theme");

        // Logout
        prefShowLogOutWarning = findPreference("logout_timeout_warning");

        // Camera switch
        prefUseInternalCameraApp = findPreference("useInternalCameraApp");

        // System Libraries
        prefInstalledSystemLibs = findPreference("installedSystemLibs");
        prefSystemLibsUsedStorage = findPreference("systemLibsUsedStorage");
        prefRemoveUnusedSystemLibs = findPreference("removeUnusedSystemLibs");

        // App Libraries
        prefInstalledLibs = findPreference("installedLibs");
        prefLibsUsedStorage = findPreference("libsUsedStorage");
        prefRemoveUnusedLibs = findPreference("removeUnusedLibs");

        // Module
        prefInstalledModules = findPreference("installedModules");
        prefModulesUsedStorage = findPreference("modulesUsedStorage");
        prefRemoveUnusedModules = findPreference("removeUnusedModules");

        // Business App
        prefInstalledApps = findPreference("installedApps");
        prefAppsUsedStorage = findPreference("appsUsedStorage");
        prefRemoveAllApplications = findPreference("removeAllApplications");

        //Automatic Updates
        prefAutomaticUpdates = findPreference("automaticUpdates");

        //Multi-user apps
        prefMultiUserApps = findPreference("multiUserApps");

        // secure storage
        prefEnableVfs = findPreference("activeSecureAppFiles");
        prefVfsUsedStorage = findPreference("vfsUsedStorage");

        // developer settings
        prefActiveDevModeSwitch = findPreference("activeDevMode");
        prefActiveCachingSwitch = findPreference("activeCaching");
        // The developer options from here down start hidden. The dev-mode observer reveals
        // caching, JS log display and sending, WebView debugging and the network list; the
        // send-logs observer reveals interval and level; each trust observer reveals its switch
        // only while its value is true.
        prefActiveCachingSwitch.setVisible(false);
        prefShowJSLogsSwitch = findPreference("showJSLogs");
        prefShowJSLogsSwitch.setVisible(false);
        prefSendJSLogsSwitch = findPreference("sendJSLogs");
        prefSendJSLogsSwitch.setVisible(false);
        prefSendJSLogsInterval = findPreference("sendJSLogsInterval");
        prefSendJSLogsInterval.setVisible(false);
        prefSendJSLogsLevel = findPreference("sendJSLogsLevel");
        prefSendJSLogsLevel.setVisible(false);
        prefEnableWebviewDebugging = findPreference("enableWebviewDebugging");
        prefEnableWebviewDebugging.setVisible(false);
        // developer - ssl (certificates) settings
        prefTrustUntrustedCertSwitch = findPreference("trustUntrustedCert");
        prefTrustUntrustedCertSwitch.setVisible(false);
        prefTrustUntrustedHttpSwitch = findPreference("trustUntrustedHttp");
        prefTrustUntrustedHttpSwitch.setVisible(false);
        // developer - network settings
        prefNetworkInterfaces = findPreference("targetNetworkInterface");
        prefNetworkInterfaces.setVisible(false);
        // developer - advanced settings
        prefNativeLogsLevel = findPreference("nativeLogLevel");
        // developer - debugging settings
        prefSendReportLog = findPreference("sendReportLog");
        prefIntuneDiagnostics = findPreference("intuneDiagnostics");
        // Wired up only after every field above is assigned, since both methods dereference them.
        setOnPreferenceChangeListeners();
        setOnPreferenceClickListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        // Observers are bound to getViewLifecycleOwner(), which exists by the time onCreateView
        // runs. They are dropped when the view is destroyed, so registering again for each new
        // view does not stack duplicates.
        setObservers();
        return result;
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Shows the app's own dialog fragments for the two custom preference types, setting this
        // fragment as their target with request code 0. Any other dialog preference, such as the
        // list preferences, falls back to the library's default dialog.
        if (preference instanceof SeekBarDialogPreference) {
            SeekBarDialogPreference seekBarDialogPreference = (SeekBarDialogPreference) preference;
            // The seek-bar dialog gets the preference's min, max, step, current value, unit and
            // min title up front.
            DialogFragment dialogFragment = SeekBarPreferenceDialogFragment.newInstance(
                    preference,
                    seekBarDialogPreference.getMin(),
                    seekBarDialogPreference.getMax(),
                    seekBarDialogPreference.getStepSize(),
                    seekBarDialogPreference.getValue(),
                    seekBarDialogPreference.getUnit(),
                    seekBarDialogPreference.getMinTitle());
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(this.getParentFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else if (preference instanceof AutoStartDialogPreference) {
            DialogFragment dialogFragment = AutoStartPreferenceDialogFragment.newInstance(preference);
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(this.getParentFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");

        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    private static final int PERMISSION_REQUEST_ID = 5547,  SETTINGS_REQUEST_CODE = 5548 ;
    /**
     * Handles assigned by key in onCreatePreferences. Each declared type must match the XML
     * element, because the generic findPreference result is cast on assignment and a mismatch
     * throws a ClassCastException.
     */
    private AutoStartDialogPreference prefAutoStartApp;
    private SeekBarDialogPreference prefAutoStartDelay;
    private SwitchPreferenceCompat prefAutomaticLogin;
    private SwitchPreferenceCompat prefAutomaticRenewAuth;
    private SwitchPreferenceCompat prefThemeSwitch;
    private SwitchPreferenceCompat prefEnableVfs;
    private SwitchPreferenceCompat prefUseInternalCameraApp;
    private SwitchPreferenceCompat prefShowLogOutWarning;
    private Preference prefInstalledSystemLibs;
    private Preference prefSystemLibsUsedStorage;
    private Preference prefRemoveUnusedSystemLibs;
    private Preference prefInstalledLibs;
    private Preference prefLibsUsedStorage;
    private Preference prefRemoveUnusedLibs;
    private Preference prefInstalledModules;
    private Preference prefModulesUsedStorage;
    private Preference prefRemoveUnusedModules;
    private Preference prefInstalledApps;
    private Preference prefAppsUsedStorage;
    private Preference prefRemoveAllApplications;
    private SwitchPreferenceCompat prefAutomaticUpdates;
    private SwitchPreferenceCompat prefMultiUserApps;
    private Preference prefVfsUsedStorage;
    private SwitchPreferenceCompat prefActiveDevModeSwitch;
    private SwitchPreferenceCompat prefActiveCachingSwitch;
    private SwitchPreferenceCompat prefShowJSLogsSwitch;
    private SwitchPreferenceCompat prefSendJSLogsSwitch;
    private SeekBarDialogPreference prefSendJSLogsInterval;
    private ListPreference prefSendJSLogsLevel;
    private SwitchPreferenceCompat prefEnableWebviewDebugging;
    private SwitchPreferenceCompat prefTrustUntrustedCertSwitch;
    private SwitchPreferenceCompat prefTrustUntrustedHttpSwitch;
    private ListPreference prefNetworkInterfaces;
    private ListPreference prefNativeLogsLevel;
    private Preference prefSendReportLog;
    private Preference prefIntuneDiagnostics;

    /**
     * Maps each settings LiveData onto its preference. Null Boolean values read as unchecked,
     * except secure app files and caching, where null reads as checked.
     */
    private void setObservers() {
        // A null or empty app name is shown as the localized "none".
        getViewModel().getAutoStartApp().observe(getViewLifecycleOwner(), autoStartApp -> prefAutoStartApp.setSummary(autoStartApp == null || autoStartApp.isEmpty() ? R.localize(prefAutoStartApp.getContext(), "none") : autoStartApp));

        getViewModel().getAutoStartDelay().observe(getViewLifecycleOwner(), delay -> {
            // A null delay leaves the seek bar at its current value.
            if (delay != null)
                prefAutoStartDelay.setValue(delay);
        });

        getViewModel().getAutomaticLogin().observe(getViewLifecycleOwner(), automaticLogin -> prefAutomaticLogin.setChecked(automaticLogin != null && automaticLogin));

        getViewModel().getAutomaticRenewAuth().observe(getViewLifecycleOwner(), automaticRenewAuth -> prefAutomaticRenewAuth.setChecked(automaticRenewAuth != null && automaticRenewAuth));

        getViewModel().isDarkTheme().observe(getViewLifecycleOwner(), darkTheme -> prefThemeSwitch.setChecked(darkTheme != null && darkTheme));

        // A positive warning time checks the switch and forces automatic renewal off and disabled;
        // zero or negative unchecks it and re-enables renewal. A null value only unchecks the
        // switch and leaves renewal's enabled state as it was.
        getViewModel().getTokenTimeoutWarningDialogTime().observe(getViewLifecycleOwner(), warningTime -> {
            prefShowLogOutWarning.setChecked(warningTime != null && warningTime > 0);
            if (warningTime != null) {
                if (warningTime > 0) {
                    prefAutomaticRenewAuth.setEnabled(false);
                    getViewModel().setAutomaticRenewAuth(false);
                } else {
                    prefAutomaticRenewAuth.setEnabled(true);
                }
            }
        });

        getViewModel().getUseInternalCameraAppLiveData().observe(getViewLifecycleOwner(), useInternalCamera -> {
            prefUseInternalCameraApp.setChecked(useInternalCamera != null && useInternalCamera);
        });

        getViewModel().getAutomaticUpdates().observe(getViewLifecycleOwner(), automaticUpdates -> prefAutomaticUpdates.setChecked(automaticUpdates != null && automaticUpdates));

        getViewModel().getMultiUserApps().observe(getViewLifecycleOwner(), multiUserApps -> prefMultiUserApps.setChecked(multiUserApps != null && multiUserApps));

        getViewModel().getBusinessAppStorage().observe(getViewLifecycleOwner(), info -> prefAppsUsedStorage.setSummary(info));

        // Each emission replaces the removal preference's click handler, capturing this info
        // object. With a not-required count above zero the click asks for confirmation, using the
        // single-item text for 1 and the counted text otherwise (for 3 it passes 3 as the
        // argument); with 0 it only shows a toast. A null emission keeps whatever handler was
        // installed before.
        getViewModel().getSystemLibInfo().observe(getViewLifecycleOwner(), systemLibInfo -> {
            if (systemLibInfo == null) return;
            prefInstalledSystemLibs.setSummary(systemLibInfo.toString(getContext()));
            if (systemLibInfo.getNotRequiredCount() > 0)
                prefRemoveUnusedSystemLibs.setOnPreferenceClickListener(preference -> {
                    int notRequiredCount = systemLibInfo.getNotRequiredCount();
                    Context context = preference.getContext();
                    new AlertDialog.Builder(context)
                            .setMessage(notRequiredCount == 1 ?
                                    R.localize(context, "warning_removeUnusedSystemLibs_single") :
                                    R.localize(context,"warning_removeUnusedSystemLibs", notRequiredCount))
                            .setPositiveButton(R.localize(context, "yes"), (di, i) -> getViewModel().deleteAllUnusedSystemLibraries())
                            .setNegativeButton(R.localize(context, "no"), (di, i) -> di.dismiss()).show();
                    return false;
                });
            else
                prefRemoveUnusedSystemLibs.setOnPreferenceClickListener(preference -> {
                    Toast.makeText(SimplifierApplication.getAppContext(), R.localize(preference.getContext(), "toast_remove_unused_system_libs"), Toast.LENGTH_SHORT).show();
                    return false;
                });
        });

        getViewModel().getSystemLibDiskSpace().observe(getViewLifecycleOwner(), info -> prefSystemLibsUsedStorage.setSummary(info));

        getViewModel().getVfsDiskSpace().observe(getViewLifecycleOwner(), info -> prefVfsUsedStorage.setSummary(info));

        // Same pattern as the system libraries above, for managed libraries: confirm and delete
        // every unused one when the count is above zero, otherwise a toast.
        getViewModel().getManagedLibInfo().observe(getViewLifecycleOwner(), managedLibInfo -> {
            if (managedLibInfo == null) return;
            prefInstalledLibs.setSummary(managedLibInfo.toString(getContext()));
            if (managedLibInfo.getNotRequiredCount() > 0)
                prefRemoveUnusedLibs.setOnPreferenceClickListener(preference -> {
                    int notRequiredCount = managedLibInfo.getNotRequiredCount();
                    Context context = preference.getContext();
                    new AlertDialog.Builder(context)
                            .setMessage(notRequiredCount == 1 ?
                                    R.localize(context, "warning_removeUnusedLibs_single") :
                                    R.localize(context, "warning_removeUnusedLibs", notRequiredCount))
                            .setPositiveButton(R.localize(context, "yes"), (di, i) -> getViewModel().deleteAllUnusedManagedLibraries())
                            .setNegativeButton(R.localize(context, "no"), (di, i) -> di.dismiss()).show();
                    return false;
                });
            else
                prefRemoveUnusedLibs.setOnPreferenceClickListener(preference ->{
                    Toast.makeText(SimplifierApplication.getAppContext(), R.localize(preference.getContext(), "toast_remove_unused_libs"), Toast.LENGTH_SHORT).show();
                    return false;
                });
        });

        getViewModel().getManagedLibDiskSpace().observe(getViewLifecycleOwner(), info -> prefLibsUsedStorage.setSummary(info));

        // Same pattern again for modules.
        getViewModel().getModuleInfo().observe(getViewLifecycleOwner(), moduleInfo -> {
            if (moduleInfo == null) return;
            prefInstalledModules.setSummary(moduleInfo.toString(getContext()));
            if (moduleInfo.getNotRequiredCount() > 0)
                prefRemoveUnusedModules.setOnPreferenceClickListener(preference -> {
                    int notRequiredCount = moduleInfo.getNotRequiredCount();
                    new AlertDialog.Builder(preference.getContext())
                            .setMessage(notRequiredCount == 1 ?
                                    R.localize(preference.getContext(), "warning_removeUnusedModules_single") :
                                    R.localize(preference.getContext(), "warning_removeUnusedModules", notRequiredCount))
                            .setPositiveButton(R.localize(preference.getContext(), "yes"), (di, i) -> getViewModel().deleteAllUnusedModules())
                            .setNegativeButton(R.localize(preference.getContext(), "no"), (di, i) -> di.dismiss()).show();
                    return false;
                });
            else
                prefRemoveUnusedModules.setOnPreferenceClickListener(preference ->{
                    Toast.makeText(SimplifierApplication.getAppContext(), R.localize(preference.getContext(), "toast_remove_unused_modules"), Toast.LENGTH_SHORT).show();
                    return false;
                });
        });

        getViewModel().getModuleDiskSpace().observe(getViewLifecycleOwner(), info -> prefModulesUsedStorage.setSummary(info));

        // Unlike the three info observers, a null count is handled here: it shows "0" and installs
        // the toast handler. For 1 the single-app warning is used, for 5 the counted warning with
        // 5, and confirming deletes every business app, not only unused ones.
        getViewModel().getBusinessAppCount().observe(getViewLifecycleOwner(), businessAppCount -> {
            prefInstalledApps.setSummary(businessAppCount != null ? String.valueOf(businessAppCount) : "0");
            if (businessAppCount != null && businessAppCount > 0) {
                prefRemoveAllApplications.setOnPreferenceClickListener(preference -> {
                    new AlertDialog.Builder(preference.getContext())
                            .setMessage(businessAppCount == 1 ?
                                    R.localize(preference.getContext(), "warning_removeAllApps_single") :
                                    R.localize(preference.getContext(), "warning_removeAllApps", businessAppCount))
                            .setPositiveButton(R.localize(preference.getContext(), "yes"), (di, i) -> getViewModel().deleteAllBusinessApplication())
                            .setNegativeButton(R.localize(preference.getContext(), "no"), (di, i) -> di.dismiss()).show();
                    return false;
                });
            } else
                prefRemoveAllApplications.setOnPreferenceClickListener(preference -> {
                    Toast.makeText(SimplifierApplication.getAppContext(), R.localize(preference.getContext(), "toast_remove_all_apps"), Toast.LENGTH_SHORT).show();
                    return false;
                });
        });

        getViewModel().isDevModeActive().observe(getViewLifecycleOwner(), isDevModeActive -> {
            // A null value changes nothing. The send-logs interval and level are not toggled here;
            // their visibility follows the send-logs value instead.
            if (isDevModeActive == null) return;
            prefActiveDevModeSwitch.setChecked(isDevModeActive);
            prefActiveCachingSwitch.setVisible(isDevModeActive);
            prefShowJSLogsSwitch.setVisible(isDevModeActive);
            prefSendJSLogsSwitch.setVisible(isDevModeActive);
            prefEnableWebviewDebugging.setVisible(isDevModeActive);
            prefNetworkInterfaces.setVisible(isDevModeActive);
        });

        getViewModel().getActiveSecureAppFiles().observe(getViewLifecycleOwner(), vfsState -> {
            // Null counts as enabled, so the switch reads checked until a value arrives.
            prefEnableVfs.setChecked(vfsState == null || vfsState);
        });

        // Null also counts as enabled for caching.
        getViewModel().getActiveCaching().observe(getViewLifecycleOwner(), caching -> prefActiveCachingSwitch.setChecked(caching == null || caching));

        getViewModel().getShowJSLogs().observe(getViewLifecycleOwner(), showJSLogs -> prefShowJSLogsSwitch.setChecked(showJSLogs != null && showJSLogs));

        getViewModel().getSendJSLogs().observe(getViewLifecycleOwner(), sendJSLogs -> {
            if (sendJSLogs == null)
                return;
            prefSendJSLogsSwitch.setChecked(sendJSLogs);
            prefSendJSLogsInterval.setVisible(sendJSLogs);
            prefSendJSLogsLevel.setVisible(sendJSLogs);
        });

        // A null interval falls back to AppConstants.DefaultSettings.SEND_JS_LOGS_INTERVAL instead
        // of leaving the seek bar unchanged.
        getViewModel().getSendJSLogsInterval().observe(getViewLifecycleOwner(), interval -> prefSendJSLogsInterval.setValue(interval != null ? interval : AppConstants.DefaultSettings.SEND_JS_LOGS_INTERVAL));

        // The stored level is itself the key passed to R.localize; null shows the error-level
        // label, matching the default picked when the list is opened.
        getViewModel().getSendJSLogsLevel().observe(getViewLifecycleOwner(), logLevel -> prefSendJSLogsLevel.setSummary(logLevel != null ?
                R.localize(prefSendJSLogsLevel.getContext(), logLevel) :
                R.localize(prefSendJSLogsLevel.getContext(), "error_js_log_level")
        ));

        getViewModel().getEnableWebViewDebugging().observe(getViewLifecycleOwner(), enableWebDebugging -> prefEnableWebviewDebugging.setChecked(enableWebDebugging != null && enableWebDebugging));

        // This observer and the network-state observer below each cache their value and build the
        // summary only once the other has arrived, so the order in which the two LiveData emit
        // does not matter.
        getViewModel().getTargetNetworkInterface().observe(getViewLifecycleOwner(), networkInterfaceId -> {
            if (networkInterfaceId == null)
                return;
            this.networkInterfaceId = networkInterfaceId;
            if(networkState != null) {
                Context context = prefNetworkInterfaces.getContext();
                String unknown = R.localize(context, "unknown");
                String defaultNetworkInterface = R.localize(context, "targetNetworkInterface_default");
                String targetNetworkInterface = defaultNetworkInterface;
                // An id of -1 or below keeps the default label. For example id 2 asks the network
                // state for the name of interface 2; if that is null the name saved in the view
                // model is tried, then the unknown label.
                if(networkInterfaceId > -1) {
                    targetNetworkInterface = networkState.getNetworkName(networkInterfaceId);
                }
                if(targetNetworkInterface == null) {
                    targetNetworkInterface= getViewModel().getTargetNetworkInterfaceName();
                    if(targetNetworkInterface == null) {
                        targetNetworkInterface = unknown;
                    }
                }
                // A current name of "DEFAULT" is replaced by the default label, and a null name by
                // the unknown label after a warning log.
                String currentNetworkInterface = networkState.getCurrentNetworkName();
                if(currentNetworkInterface == null)
                {
                    Timber.w("Received null for current network name");
                    currentNetworkInterface = unknown;
                }
                else if(currentNetworkInterface.equals("DEFAULT"))
                    currentNetworkInterface = defaultNetworkInterface;

                // The summary pattern gets the target name first and the current name second.
                prefNetworkInterfaces.setSummary(String.format(R.localize(context, "targetNetworkInterface_summary"), targetNetworkInterface, currentNetworkInterface));
            }
        });

        // Builds the same summary as the target-interface observer, using the field cached there.
        getViewModel().getNetworkState().observe(getViewLifecycleOwner(), networkState -> {
            if (networkState == null)
                return;
            this.networkState = networkState;
            if(networkInterfaceId != null) {
                Context context = prefNetworkInterfaces.getContext();
                String unknown = R.localize(context, "unknown");
                String defaultNetworkInterface = R.localize(context, "targetNetworkInterface_default");
                String targetNetworkInterface = defaultNetworkInterface;
                if(networkInterfaceId > -1) {
                    targetNetworkInterface = networkState.getNetworkName(networkInterfaceId);
                }
                if(targetNetworkInterface == null) {
                    targetNetworkInterface= getViewModel().getTargetNetworkInterfaceName();
                    if(targetNetworkInterface == null) {
                        targetNetworkInterface = unknown;
                    }
                }
                else if(targetNetworkInterface.equals("none")) {
                    // Extra step not in the observer above: when the network state names the
                    // target "none", the name saved in the view model is shown instead, if one
                    // exists.
                    final String oldTargetNetworkName = getViewModel().getTargetNetworkInterfaceName();
                    if(oldTargetNetworkName != null)
                        targetNetworkInterface = oldTargetNetworkName;
                }

                String currentNetworkInterface = networkState.getCurrentNetworkName();
                if(currentNetworkInterface == null)
                {
                    Timber.w("Received null for current network name");
                    currentNetworkInterface = unknown;
                }
                else if(currentNetworkInterface.equals("DEFAULT"))
                    currentNetworkInterface = defaultNetworkInterface;

                prefNetworkInterfaces.setSummary(String.format(R.localize(context, "targetNetworkInterface_summary"), targetNetworkInterface, currentNetworkInterface));
            }
        });

        // The certificate switch mirrors the value and is visible only while it is true, so once
        // hidden it returns only through a true value from the view model; null changes nothing.
        getViewModel().getTrustAllCertsLiveData().observe(getViewLifecycleOwner(), trustAllCerts -> {
            if (trustAllCerts != null) {
                prefTrustUntrustedCertSwitch.setChecked(trustAllCerts);
                prefTrustUntrustedCertSwitch.setVisible(trustAllCerts);
            }
        });

        // Same rule for the HTTP switch.
        getViewModel().getTrustHttpLive().observe(getViewLifecycleOwner(), trustHttp -> {
            if (trustHttp != null) {
                prefTrustUntrustedHttpSwitch.setChecked(trustHttp);
                prefTrustUntrustedHttpSwitch.setVisible(trustHttp);
            }
        });

        // Same lookup as the JS level summary, with the error-level label for null.
        getViewModel().getNativeLogLevel().observe(getViewLifecycleOwner(), logLevel -> prefNativeLogsLevel.setSummary(logLevel != null ?
                R.localize(prefNativeLogsLevel.getContext(), logLevel) :
                R.localize(prefNativeLogsLevel.getContext(), "error_native_log_level")
        ));

        getViewModel().getCurrentApmAction().observe(getViewLifecycleOwner(), action -> {
            // Any action other than NONE, including null, counts as running. While one runs, the
            // four removal preferences and the secure-files switch are disabled; the switch is
            // usable again only if the mount-error LiveData holds no error at this moment.
            boolean isActionRunning = action != APMService.Actions.NONE;
            prefRemoveAllApplications.setEnabled(!isActionRunning);
            prefRemoveUnusedLibs.setEnabled(!isActionRunning);
            prefRemoveUnusedModules.setEnabled(!isActionRunning);
            prefRemoveUnusedSystemLibs.setEnabled(!isActionRunning);
            prefEnableVfs.setEnabled(!isActionRunning && getViewModel().getVfsMountError().getValue() == null);
        });

        // A mount error makes the storage-usage preference open an error dialog with the exception
        // message, disables the switch and turns secure files off through the view model. A null
        // error removes that click handler and enables the switch again.
        getViewModel().getVfsMountError().observe(getViewLifecycleOwner(), e -> {
            if (e == null) {
                prefVfsUsedStorage.setOnPreferenceClickListener(null);
                prefEnableVfs.setEnabled(true);
            } else {
                prefVfsUsedStorage.setOnPreferenceClickListener(preference -> {
                    new AlertDialog.Builder(preference.getContext())
                            .setCancelable(true)
                            .setTitle(R.localize(getContext(), "error"))
                            .setPositiveButton(R.localize(getContext(), "close"), (dialog, which) -> dialog.dismiss())
                            .setMessage(e.getMessage())
                            .create()
                            .show();
                    return false;
                });
                prefEnableVfs.setEnabled(false);
                getViewModel().enableVfs(false);
            }
        });

        getViewModel().getSimMamConfigLive().observe(getViewLifecycleOwner(), simMamConfig -> {
            // The diagnostics entry is shown only while a MAM configuration value is present.
            prefIntuneDiagnostics.setVisible(simMamConfig != null);
        });
    }

    /**
     * Every listener here returns false, so the preference neither stores nor shows the new value
     * itself; the view model is updated and the matching observer in setObservers sets the widget.
     * Casts assume the value types each preference emits, such as Boolean for switches and String
     * for list preferences.
     */
    private void setOnPreferenceChangeListeners() {

        prefAutoStartApp.setOnPreferenceChangeListener((preference, newValue) -> {
            getViewModel().setAutoStartApp((String) newValue);
            return false;
        });

        prefAutoStartDelay.setOnPreferenceChangeListener((preference, newValue) -> {
            getViewModel().setAutoStartDelay((int) newValue);
            return false;
        });

        prefAutomaticLogin.setOnPreferenceChangeListener((preference, newValue) -> {
            getViewModel().setAutomaticLogin((Boolean) newValue);
            return false;
        });

        prefAutomaticRenewAuth.setOnPreferenceChangeListener((preference, newValue) -> {
            getViewModel().setAutomaticRenewAuth((Boolean) newValue);
            return false;
        });

        // Saves the theme choice, then finishes the current activity and starts a new
        // SimplifierActivity with EXTRA_THEME_CHANGED set and a fade transition. Without an
        // attached activity no restart happens and a toast with the restart-required text is shown
        // instead.
        prefThemeSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            getViewModel().setActiveDarkTheme((Boolean) newValue);
            Intent intent = new Intent(getContext(), SimplifierActivity.class);
            intent.putExtra("EXTRA_THEME_CHANGED", true);
            if (getActivity() != null){
                getActivity().finish();
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else
                Toast.makeText(SimplifierApplication.getAppContext(), R.localize(getContext(), "error_restart_required"), Toast.LENGTH_LONG).show();
            return false;
        });

        prefAutomaticUpdates.setOnPreferenceChangeListener((preference, newValue) -> {
            getViewModel().setAutomaticUpdates((Boolean) newValue);
            return false;
        });

        prefShowLogOutWarning.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean checked = (boolean) newValue;
            // Checking stores AppConstants.DefaultSettings.SHOW_LOGOUT_WARNING_TIME and unchecking
            // stores -1; the warning-time observer then updates this switch and the automatic
            // renewal switch.
            int timer = checked ? AppConstants.DefaultSettings.SHOW_LOGOUT_WARNING_TIME : -1;
            getViewModel().setTokenTimeoutWarning(timer);
            return false;
        });

        prefUseInternalCameraApp.setOnPreferenceChangeListener((preference, newValue) -> {
            getViewModel().setUseInternalCameraApp((Boolean) newValue);
            return false;
        });

        prefMultiUserApps.setOnPreferenceChangeListener((preference, newValue) -> {
            getViewModel().setMultiUserApps((Boolean) newValue);
            return false;
        });

        prefActiveDevModeSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            getViewModel().setActiveDevMode((Boolean) newValue);
            return false;
        });

        // Turning secure files off applies at once. Turning them on first checks the unsecured
        // business apps, then the unsecured modules, and enables secure storage only when both
        // lists are empty; a non-empty list asks the user to migrate instead. The switch itself is
        // set by the secure-files observer.
        prefEnableVfs.setOnPreferenceChangeListener((preference, newValue) -> {
            if (!((boolean) newValue)) {
                getViewModel().enableVfs(false);
                return false;
            }
            // Anonymous observer classes are used so that this refers to the observer, letting
            // removeObserver detach it after the first non-null list and making each check
            // one-shot. Null emissions are skipped and keep it attached.
            getViewModel().getUnsecuredBusinessApps().observe(getViewLifecycleOwner(), new Observer<List<BusinessAppDB>>() {
                @Override
                public void onChanged(List<BusinessAppDB> businessAppDBS) {
                    if (businessAppDBS == null)
                        return;
                    getViewModel().getUnsecuredBusinessApps().removeObserver(this);
                    if (!businessAppDBS.isEmpty()) {
                        askSecureMigration();
                    } else {
                        // Modules are queried only once no unsecured business app was found.
                        getViewModel().getUnsecuredModules().observe(getViewLifecycleOwner(), new Observer<List<ModuleDB>>() {
                            @Override
                            public void onChanged(List<ModuleDB> moduleDBS) {
                                if (moduleDBS == null)
                                    return;
                                getViewModel().getUnsecuredModules().removeObserver(this);
                                if (!moduleDBS.isEmpty()) {
                                    askSecureMigration();
                                } else
                                    getViewModel().enableVfs(true);
                            }
                        });
                    }
                }
            });
            return false;
        });

        prefActiveCachingSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            getViewModel().setActiveCaching((Boolean) newValue);
            return false;
        });

        prefShowJSLogsSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            getViewModel().setShowJSLogs((Boolean) newValue);
            return false;
        });

        prefSendJSLogsSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            getViewModel().setSendJSLogs((Boolean) newValue);
            return false;
        });

        prefSendJSLogsInterval.setOnPreferenceChangeListener((preference, newValue) -> {
            getViewModel().setSendJSLogsInterval((int) newValue);
            return false;
        });

        prefSendJSLogsLevel.setOnPreferenceChangeListener((preference, newValue) -> {
            getViewModel().setSendJSLogsLevel((String) newValue);
            return false;
        });

        prefEnableWebviewDebugging.setOnPreferenceChangeListener((preference, newValue) -> {
            getViewModel().setEnableWebViewDebugging((Boolean) newValue);
            return false;
        });

        // Unchecking resets the stored trust setting; checking changes nothing in the view model.
        // Because the listener returns false, setChecked here shows the new state on the switch
        // directly.
        prefTrustUntrustedCertSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean isChecked = (boolean) newValue;
            if (!isChecked)
                getViewModel().resetTrustAllCertificates();

            prefTrustUntrustedCertSwitch.setChecked(isChecked);
            return false;
        });

        // Same handling for the HTTP trust switch.
        prefTrustUntrustedHttpSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean isChecked = (boolean) newValue;
            if (!isChecked)
                getViewModel().resetTrustHttp();

            prefTrustUntrustedHttpSwitch.setChecked(isChecked);
            return false;
        });

        prefNetworkInterfaces.setOnPreferenceChangeListener((preference, newValue) -> {
            // Entry values are interface ids as strings, so "2" becomes 2. Both the id and the
            // network state's name for it are saved, which lets the summary fall back to that name
            // when the id no longer resolves. networkState must already be set by its observer.
            final int interfaceId = Integer.parseInt((String) newValue);
            getViewModel().setTargetNetworkInterface(interfaceId);
            getViewModel().setTargetNetworkInterfaceName(networkState.getNetworkName(interfaceId));
            return false;
        });

        prefNativeLogsLevel.setOnPreferenceChangeListener((preference, newValue) -> {
            getViewModel().setNativeLogLevel((String) newValue);
            return false;
        });
    }

    /**
     * Click listeners returning true mark the click as handled. The list listeners rebuild
     * entries, values and selection on every click, so they reflect the current view model state.
     */
    private void setOnPreferenceClickListeners() {

        // Labels and values are paired by position; the three level keys serve both as stored
        // values and as the keys for their labels. A null stored level selects the error level.
        prefSendJSLogsLevel.setOnPreferenceClickListener(preference -> {
            Context context = preference.getContext();
            CharSequence[] entries = {
                    R.localize(context, "info_js_log_level"),
                    R.localize(context, "warning_js_log_level"),
                    R.localize(context, "error_js_log_level")
            };
            String[] entriesValues = {
                    "info_js_log_level",
                    "warning_js_log_level",
                    "error_js_log_level"
            };
            prefSendJSLogsLevel.setEntries(entries);
            String logLevel = getViewModel().getSendJSLogsLevel().getValue();
            if (logLevel == null)
                logLevel = "error_js_log_level";

            prefSendJSLogsLevel.setValue(logLevel);
            prefSendJSLogsLevel.setEntryValues(entriesValues);
            return true;
        });

        // Entries, values and selection come from the cached network state and interface id on
        // each click; entry values are id strings, matching what the change listener parses. Both
        // cached fields must be set by their observers before the list is opened.
        prefNetworkInterfaces.setOnPreferenceClickListener(preference ->{
            Context context = preference.getContext();
            prefNetworkInterfaces.setEntries(networkState.getNetworkInfoDescriptions(context).toArray(new CharSequence[0]));
            prefNetworkInterfaces.setDefaultValue(networkState.getNetworkName(networkInterfaceId));
            prefNetworkInterfaces.setEntryValues(networkState.getAvailableInterfaces().toArray(new String[0]));
            prefNetworkInterfaces.setValue(String.valueOf(networkInterfaceId));
            return true;
        });

        prefNativeLogsLevel.setOnPreferenceClickListener(preference -> {
            Context context = preference.getContext();
            // Five levels from verbose to error, paired by position as for the JS levels; the
            // selection is taken straight from the LiveData and is not defaulted when null.
            CharSequence[] entries = {
                    R.localize(context, "verbose_native_log_level"),
                    R.localize(context, "debug_native_log_level"),
                    R.localize(context, "info_native_log_level"),
                    R.localize(context, "warning_native_log_level"),
                    R.localize(context, "error_native_log_level")
            };
            String[] entriesValues = {
                    "verbose_native_log_level",
                    "debug_native_log_level",
                    "info_native_log_level",
                    "warning_native_log_level",
                    "error_native_log_level"
            };
            prefNativeLogsLevel.setEntries(entries);
            prefNativeLogsLevel.setValue(getViewModel().getNativeLogLevel().getValue());
            prefNativeLogsLevel.setEntryValues(entriesValues);
            return true;
        });

        prefSendReportLog.setOnPreferenceClickListener(preference -> {
            // Shows SendErrorLogFragment as a dialog in the parent fragment manager, tagged with
            // its class name.
            SendErrorLogFragment.newInstance(true).show(getParentFragmentManager(), "SendErrorLogFragment");
            return true;
        });

        prefIntuneDiagnostics.setOnPreferenceClickListener(preference -> {
            // Opens the Intune MAM diagnostics screen; this entry is only visible while a MAM
            // configuration is present.
            MAMPolicyManager.showDiagnostics(getContext());
            return true;
        });
    }

    private SettingsViewModel getViewModel() {
        // A new ViewModelProvider is made on each call, but it returns the same SettingsViewModel
        // held in this fragment's store, so every call shares one instance.
        return new ViewModelProvider(this, ViewModelProviderFactory.getInstance()).get(SettingsViewModel.class);
    }

    private PreferenceGroup getParentPreferenceGroup(Preference preference) {
        // Starts from the preference screen; returns null when the preference is not in the tree.
        return getParentPreferenceGroup(getPreferenceScreen(), preference);
    }

    /**
     * Depth-first over children in index order, comparing by identity, so the first group that
     * directly holds this exact object is returned; passing root itself yields null, since a group
     * is not its own child.
     */
    private PreferenceGroup getParentPreferenceGroup(PreferenceGroup root, Preference preference) {
        // Simple recursive linear search through the preference tree
        for (int i = 0; i < root.getPreferenceCount(); i++) {
            Preference p = root.getPreference(i);

            if (p == preference)
                return root;

            if (p instanceof  PreferenceGroup) {
                PreferenceGroup parent = getParentPreferenceGroup((PreferenceGroup)p, preference);
                if (parent != null)
                    return parent;
            }
        }

        // No parent was found
        return null;
    }

    /**
     * Asks before moving unsecured data into secure storage. The dialog cannot be dismissed by
     * back or an outside touch; Continue enables secure storage and then starts migration, while
     * Cancel only closes it, so the setting stays off. Without an attached activity nothing is
     * shown and the setting also stays off.
     */
    private void askSecureMigration() {
        FragmentActivity activity = getActivity();
        if (activity != null)
            new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle(R.localize(activity, "user_ask_migrate_unsecured_data_title"))
                    .setMessage(R.localize(activity, "user_ask_migrate_unsecured_data"))
                    .setPositiveButton(R.localize(activity, "continue_button"), (di, i) -> {
                        getViewModel().enableVfs(true);
                        di.dismiss();
                        getViewModel().migrateToVfs();
                    })
                    .setNegativeButton(R.localize(activity, "cancel"), (di, i) -> di.dismiss())
                    .show();
    }
}
