/*
 * Robolectric tests of the settings tab. Each test opens a MainScreen, keeps it and its
 * SettingsFragment in fields through settings(), and drives preferences by key with tap or choose.
 * The checks read values back from the AppDataManager: stored switches and choices, which entries
 * show in developer mode, how the native log level filters Timber lines, the network the process
 * is bound to, app files moving into the iocipher container, storage counts and sizes, a logout
 * when HTTP trust is switched off, and the diagnostics entry that appears once a MAM app
 * configuration arrives. choose stands in for a list dialog by calling the change listener with
 * the value that dialog would return.
 */
package com.rentaVel.customLauncher.ui.app;

import static com.rentaVel.customLauncher.AppHost.await;
import static com.rentaVel.customLauncher.AppHost.awaitValue;
import static com.rentaVel.customLauncher.AppHost.idle;
import static com.rentaVel.customLauncher.AppHost.idleFor;
import static com.rentaVel.customLauncher.AppHost.pressDialogButton;
import static com.rentaVel.customLauncher.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.microsoft.intune.mam.client.app.MAMComponents;
import com.microsoft.intune.mam.client.notification.MAMNotificationReceiverRegistry;
import com.microsoft.intune.mam.policy.MAMUserInfo;
import com.microsoft.intune.mam.policy.appconfig.MAMAppConfig;
import com.microsoft.intune.mam.policy.appconfig.MAMAppConfigManager;
import com.microsoft.intune.mam.policy.notification.MAMNotification;
import com.microsoft.intune.mam.policy.notification.MAMNotificationType;
import com.rentaVel.customLauncher.AppHost;
import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.ui.app.fragments.SettingsFragment;
import com.rentaVel.customLauncher.ui.authentication.fragments.CredentialFragment;
import com.rentaVel.customLauncher.utils.Helper;
import com.rentaVel.customLauncher.utils.PathBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public final AppHost host = new AppHost();

    private MainScreen main;
    private SettingsFragment settings;

    /**
     * Must run before pref, tap or choose, which read the settings field; it also sets main, which
     * pickAutoStartApp uses.
     */
    private SettingsFragment settings(MainScreen main) {
        this.main = main;
        settings = main.tab(SettingsFragment.class);
        return settings;
    }

    private <T extends Preference> T pref(String key) {
        return settings.findPreference(key);
    }

    /**
     * Taps an entry as the user does.
     */
    private void tap(String key) {
        // performClick toggles a switch just as a user's tap does; idle() lets the writes made by
        // its listener finish.
        pref(key).performClick();
        idle();
    }

    /**
     * Picks a value in an entry's dialog, as the dialog hands it back.
     */
    private void choose(String key, Object value) {
        Preference preference = pref(key);
        // The click opens the entry's dialog, which is left open. callChangeListener only runs the
        // listener with the value, so the checks see what the listener stores, not the
        // preference's own value.
        preference.performClick();
        idle();
        preference.callChangeListener(value);
        idle();
    }

    private void awaitChecked(String key, boolean checked) {
        // Waits for the switch, read as a TwoStatePreference, to reach the given state.
        await(key + " checked " + checked, () -> ((TwoStatePreference) pref(key)).isChecked() == checked);
    }

    @Test
    public void eachSettingChangesWhatItSaysAndTheDeveloperEntriesFollowDeveloperMode() {
        settings(new MainScreen(host));
        AppDataManager manager = host.manager();

        tap("automaticLogin");
        // The manager's value is checked as well as the switch, which shows that the setting was
        // stored.
        awaitValue(manager.isAutomaticLoginEnabled(), true);
        awaitChecked("automaticLogin", true);
        tap("automaticUpdates");
        awaitValue(manager.isAutomaticUpdatesEnabled(), true);
        tap("useInternalCameraApp");
        awaitValue(manager.getUseInternalCameraAppLiveData(), true);
        tap("multiUserApps");
        awaitValue(manager.isMultiUserAppsEnabled(), true);
        choose("autoStartApp", "Notes");
        awaitValue(manager.getAutoStartApp(), "Notes");
        choose("autoStartDelay", 5);
        awaitValue(manager.getAutoStartDelay(), 5);
        // The log-out warning, on by default, locks automatic renewal; switched off, it frees it.
        assertFalse(pref("automaticRenewAuth").isEnabled());
        tap("logout_timeout_warning");
        awaitValue(manager.getTokenTimeoutWarningDialogTime(), -1);
        await("renewal free", () -> pref("automaticRenewAuth").isEnabled());
        tap("automaticRenewAuth");
        awaitValue(manager.isAutomaticRenewAuthEnabled(), true);
        tap("logout_timeout_warning");
        awaitValue(manager.isAutomaticRenewAuthEnabled(), false);

        // Developer entries stay hidden until developer mode is on; the mode is read back right
        // after the tap.
        assertFalse(pref("showJSLogs").isVisible());
        tap("activeDevMode");
        assertTrue(manager.isPersistedDevMode());
        await("developer entries shown", () -> pref("showJSLogs").isVisible() && pref("activeCaching").isVisible()
                && pref("enableWebviewDebugging").isVisible() && pref("targetNetworkInterface").isVisible());
        tap("activeCaching");
        // Caching is on at this point, so the tap switches it off.
        awaitValue(manager.isCachingEnabled(), false);
        tap("showJSLogs");
        awaitValue(manager.isShowJSLogsEnabled(), true);
        // The interval and level entries show only once sending of JS logs is on.
        assertFalse(pref("sendJSLogsInterval").isVisible());
        tap("sendJSLogs");
        awaitValue(manager.isSendJSLogsEnabled(), true);
        await("sending entries shown", () -> pref("sendJSLogsInterval").isVisible() && pref("sendJSLogsLevel").isVisible());
        choose("sendJSLogsInterval", 30);
        awaitValue(manager.getSendJSLogsInterval(), 30);
        choose("sendJSLogsLevel", "info_js_log_level");
        awaitValue(manager.getSendJSLogsLevel(), "info_js_log_level");
        tap("enableWebviewDebugging");
        awaitValue(manager.isWebViewDebuggingEnabled(), true);

        // Switching developer mode off hides the developer entries again.
        tap("activeDevMode");
        assertFalse(manager.isPersistedDevMode());
        await("developer entries hidden", () -> !pref("showJSLogs").isVisible());
    }

    /**
     * Opens the auto-start picker and types each search text into its field in turn, the last one
     * narrowing the list to the named row, which is tapped.
     */
    private void pickAutoStartApp(String row, String... searches) {
        // The picker is the preference dialog fragment found by the support library's dialog tag.
        // Its window's decor view is searched for the search field and the list.
        tap("autoStartApp");
        android.view.View picker = ((androidx.fragment.app.DialogFragment) settings.getParentFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG")).requireDialog().getWindow().getDecorView();
        for (String search : searches) {
            ((androidx.appcompat.widget.SearchView) view(picker, "searchField")).setQuery(search, false);
            // After each query the list must shrink to a single row containing the text, ignoring
            // case; e.g. "Bo" leaves only "Board".
            await("search " + search + " done", () -> main.rows(picker).size() == 1
                    && main.rows(picker).get(0).toLowerCase().contains(search.toLowerCase()));
        }
        // row and rows find the picker's list through the same appListView id as the main screen's
        // lists.
        main.row(picker, row).performClick();
        idle();
    }

    @Test
    public void theAutoStartPickerStoresTheAppFoundBySearchAndNoneAsEmpty() {
        settings(new MainScreen(host).install("Notes", "Board"));
        // The user looks for one app, then for the other.
        pickAutoStartApp("Board", "Notes", "Bo");
        awaitValue(host.manager().getAutoStartApp(), "Board");
        // Picking the "None" row stores an empty string as the auto-start app.
        pickAutoStartApp("None", "Non");
        awaitValue(host.manager().getAutoStartApp(), "");
    }

    @Test
    public void theThemeSwitchRestartsTheMainScreenInTheDarkTheme() {
        settings(new MainScreen(host));
        tap("theme");
        // The theme switch finishes the activity and starts it again with EXTRA_THEME_CHANGED; the
        // test launches the new activity from that intent.
        assertTrue(main.activity.isFinishing());
        Intent restart = host.nextStartedActivity();
        assertTrue(restart.getBooleanExtra("EXTRA_THEME_CHANGED", false));
        AppCompatActivity restarted = host.launch(SimplifierActivity.class, restart);
        TypedValue light = new TypedValue();
        restarted.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, light, true);
        // isLightTheme resolves to 0 in a dark theme.
        assertEquals(0, light.data);
    }

    @Test
    public void theNativeLogLevelKeysMapToTheLowestLevelThatIsLogged() throws IOException {
        settings(new MainScreen(host));
        // Keys run from the lowest level up; index i means that priorities from VERBOSE + i upward
        // are logged.
        String[] keys = {"verbose_native_log_level", "debug_native_log_level", "info_native_log_level",
                "warning_native_log_level", "error_native_log_level"};
        File log = new File(PathBuilder.getTimberLogDirectory(host.app()), PathBuilder.getTimberLogFileName());
        // Worked case: chosen = 2 (info) must log INFO, WARN and ERROR, while the "probe 2" lines
        // at VERBOSE and DEBUG must be missing.
        for (int chosen = 0; chosen < keys.length; chosen++) {
            choose("nativeLogLevel", keys[chosen]);
            assertEquals(keys[chosen], host.manager().getPersistedNativeLogLevel());
            for (int priority = Log.VERBOSE; priority <= Log.ERROR; priority++) {
                Timber.log(priority, "probe %d %d", chosen, priority);
            }
            // The log file still holds earlier rounds' lines, but those carry a different round
            // number, so they can't match.
            String lines = new String(Files.readAllBytes(log.toPath()));
            for (int priority = Log.VERBOSE; priority <= Log.ERROR; priority++) {
                assertEquals(keys[chosen] + " and priority " + priority, priority - Log.VERBOSE >= chosen,
                        lines.contains("probe " + chosen + " " + priority));
            }
        }
    }

    @Test
    public void theChosenNetworkInterfaceBindsTheProcess() {
        settings(new MainScreen(host));
        // The network interface entry is a developer entry, offered only in developer mode.
        host.manager().setPersistedDevMode(true);
        idle();
        choose("targetNetworkInterface", String.valueOf(ConnectivityManager.TYPE_WIFI));
        // Moves the clock 600 ms so that the binding has been made before it is read.
        idleFor(600);
        ConnectivityManager connectivity = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The process must be bound to a Wi-Fi network, and the manager must store the same type.
        assertEquals(ConnectivityManager.TYPE_WIFI, connectivity.getNetworkInfo(connectivity.getBoundNetworkForProcess()).getType());
        assertEquals(ConnectivityManager.TYPE_WIFI, host.manager().getTargetNetworkInterface());
    }

    @Test
    public void switchingSecureStorageOnMovesTheInstalledAppsIntoTheContainer() {
        MainScreen main = new MainScreen(host);
        main.awaitRows(main.browse(), "[Board, Notes]");
        main.row(main.browse(), "Notes").performClick();
        await("installed", () -> main.rows(main.installed()).contains("Notes"));
        // Before the switch, the app's index page is a plain file in the files directory.
        File index = new File(host.app().getFilesDir(), "apps/Notes/index.html");
        assertTrue(index.isFile());

        settings(main);
        tap("activeSecureAppFiles");
        await("migration question", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // Accepts the move. Afterwards the plain file must be gone, and the same paths must exist
        // inside the iocipher file system, both for the app and for its Forms module.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitValue(host.manager().isVfsEnabled(), true);
        await("moved into the container", () -> !index.exists()
                && new info.guardianproject.iocipher.File(index.getPath()).exists()
                && new info.guardianproject.iocipher.File(new File(host.app().getFilesDir(), "modules/Forms/forms.js").getPath()).exists());
    }

    @Test
    public void theStorageOverviewCountsAndMeasuresAndRemovesAllApps() {
        MainScreen main = new MainScreen(host);
        main.awaitRows(main.browse(), "[Board, Notes]");
        main.row(main.browse(), "Notes").performClick();
        await("installed", () -> main.rows(main.installed()).contains("Notes"));
        settings(main);

        // Counts are shown as summaries: one app, two libraries, one module and one system library
        // after installing Notes.
        await("counts", () -> "1".equals(String.valueOf(pref("installedApps").getSummary()))
                && "2".equals(String.valueOf(pref("installedLibs").getSummary()))
                && "1".equals(String.valueOf(pref("installedModules").getSummary()))
                && "1".equals(String.valueOf(pref("installedSystemLibs").getSummary())));
        // Sums the bytes of every file under apps. The summary must show that sum as formatted by
        // Helper.getHumanReadableByteCount with false as its second argument.
        long appsSize = size(new File(host.app().getFilesDir(), "apps"));
        assertTrue(appsSize > 0);
        await("apps measured", () -> Helper.getHumanReadableByteCount(appsSize, false).equals(String.valueOf(pref("appsUsedStorage").getSummary())));

        tap("removeAllApplications");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Removal empties the installed list and sets the count to 0, and the app's directory is
        // gone.
        await("all removed", () -> main.rows(main.installed()).isEmpty() && "0".equals(String.valueOf(pref("installedApps").getSummary())));
        assertFalse(new File(host.app().getFilesDir(), "apps/Notes").exists());
    }

    /**
     * Adds up file sizes recursively. listFiles gives null for a plain or missing file, so that
     * case returns file.length(), which is 0 for a missing file.
     */
    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) size += size(child);
        return size;
    }

    @Test
    public void switchingOffTrustInAnUnencryptedServerLogsTheUserOut() {
        // Developer mode is set before the launcher starts. After the login click a dialog shows
        // and is accepted; the session then trusts the plain HTTP server, so the trust switch
        // shows as checked.
        host.manager().setPersistedDevMode(true);
        android.view.View form = AppHost.fragment(host.startFromLauncher(), CredentialFragment.class).requireView();
        ((TextView) view(form, "serverurl")).setText(host.httpServerUrl());
        ((TextView) view(form, "username")).setText("anna");
        ((TextView) view(form, "password")).setText("anna-pass");
        await("login enabled", () -> view(form, "login").isEnabled());
        view(form, "login").performClick();
        idle();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        await("logged in", () -> host.manager().getLoginState().getValue() == UserSession.LoginState.LOGGED_IN);
        // The login started the main screen; follow() takes it, and MainScreen lays it out.
        settings(new MainScreen(host, host.follow()));

        await("trust shown", () -> pref("trustUntrustedHttp").isVisible());
        awaitChecked("trustUntrustedHttp", true);
        // Switching trust off logs the user out and clears the stored trust.
        tap("trustUntrustedHttp");
        await("logged out", () -> host.manager().getLoginState().getValue() == UserSession.LoginState.LOGGED_OUT);
        assertFalse(host.manager().isTrustHttp());
    }

    @Test
    public void intuneDiagnosticsAreOfferedOnceAManagedConfigurationArrives() {
        settings(new MainScreen(host));
        // The diagnostics entry stays hidden until a managed configuration exists.
        assertFalse(pref("intuneDiagnostics").isVisible());
        // Sets a primary user, gives that user a configuration with the server URL under
        // simServerUrl, and sends the refresh notification that makes the app read it.
        MAMComponents.get(MAMUserInfo.class).setPrimaryUser("anna@example.org");
        Map<String, String> config = new HashMap<>();
        config.put("simServerUrl", host.serverUrl());
        MAMComponents.get(MAMAppConfigManager.class).setAppConfig("anna@example.org", new MAMAppConfig(Collections.singletonList(config)));
        MAMComponents.get(MAMNotificationReceiverRegistry.class).sendNotification(new MAMNotification(MAMNotificationType.REFRESH_APP_CONFIG));
        idle();
        assertTrue(pref("intuneDiagnostics").isVisible());
        // Only checks that tapping the entry doesn't throw.
        tap("intuneDiagnostics");
    }
}
