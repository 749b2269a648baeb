/*
 * Robolectric tests of behaviour reached from the main screen: appDirect deep links, the
 * auto-start app, the preview QR scanner, the about dialog, the exit button of the logout dialog,
 * and the clean-up of libraries after apps are deleted. Each test builds a MainScreen through the
 * AppHost rule, then drives the UI or the data manager. It waits for the effect: a started
 * CustomCordovaActivity with its extras, a dialog, or files appearing and vanishing under the
 * app's files directory. awaitBusinessAppStart checks which component was started, and deleteApp
 * and clean wrap the menu and settings steps that the library test repeats.
 */
package com.rentaVel.customLauncher.ui.app;

import static com.rentaVel.customLauncher.AppHost.await;
import static com.rentaVel.customLauncher.AppHost.idle;
import static com.rentaVel.customLauncher.AppHost.idleFor;
import static com.rentaVel.customLauncher.AppHost.pressDialogButton;
import static com.rentaVel.customLauncher.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;

import com.rentaVel.customLauncher.AppHost;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.security.tea.MakeTEA;
import com.rentaVel.customLauncher.ui.app.fragments.AboutDialog;
import com.rentaVel.customLauncher.ui.app.fragments.SettingsFragment;
import com.rentaVel.customLauncher.ui.appPreview.AppPreviewActivity;
import com.rentaVel.customLauncher.ui.cordova.CustomCordovaActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public final AppHost host = new AppHost();

    /**
     * Fails if the next started activity is not the business app screen, so tests that read its
     * extras know they have the right intent.
     */
    private Intent awaitBusinessAppStart() {
        Intent start = host.awaitStartedActivity();
        assertEquals(CustomCordovaActivity.class.getName(), start.getComponent().getClassName());
        return start;
    }

    @Test
    public void anAppDirectLinkStartsTheInstalledAppAfterTheCountdown() {
        new MainScreen(host).install("Notes");
        host.openLink(Uri.parse("simplifierclient://appDirect/Notes?view=today"));
        // The link first shows a countdown dialog. idleFor(3500) moves the clock past the
        // countdown, after which the app starts.
        await("countdown", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        idleFor(3500);
        Intent start = awaitBusinessAppStart();
        assertEquals("Notes", start.getStringExtra("EXTRA_BUSINESS_APP_NAME"));
        // The link path names the app, and its query, here "view=today", is passed on unchanged as
        // the params extra.
        assertEquals("view=today", start.getStringExtra("EXTRA_BUSINESS_APP_PARAMS"));
    }

    @Test
    public void anAppDirectLinkOffersToInstallAMissingAppAndThenStartsIt() {
        // install() with no apps only waits for the browse list, so Board stays uninstalled.
        MainScreen main = new MainScreen(host).install();
        host.openLink(Uri.parse("simplifierclient://appDirect/Board"));
        await("install offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Accepts the offer to install. After the install the same countdown runs before the app
        // starts.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        await("installed", () -> main.rows(main.installed()).contains("Board"));
        idleFor(3500);
        assertEquals("Board", awaitBusinessAppStart().getStringExtra("EXTRA_BUSINESS_APP_NAME"));
    }

    @Test
    public void anAppDirectLinkThatStartsTheAppIsOfferedAfterTheLogin() {
        // The link arrives before any login, yet the offer naming Board must still show once the
        // login on the followed screen ends.
        host.openLink(Uri.parse("simplifierclient://appDirect/Board"));
        new MainScreen(host, host.follow(), "anna", "anna-pass");
        await("install offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("Board"));
    }

    @Test
    public void theAutoStartAppStartsAfterItsDelayWhenTheMainScreenOpens() {
        MainScreen main = new MainScreen(host).install("Notes");
        // Settings are written through the manager. awaitValue waits until the delay reads back as
        // 2 before the logout.
        host.manager().setAutoStartApp("Notes", host.manager().getUserSession());
        host.manager().setAutoStartDelay(2, host.manager().getUserSession());
        AppHost.awaitValue(host.manager().getAutoStartDelay(), 2);

        // Log out and in again, so the main screen opens anew.
        view(main.activity.getWindow().getDecorView(), "logoutButton").performClick();
        idle();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        await("logged out", () -> host.manager().getLoginState().getValue() == UserSession.LoginState.LOGGED_OUT);
        // After the logout the app shows the login screen again; follow() takes it so the form can
        // be filled anew.
        View form = AppHost.fragment(host.follow(), com.rentaVel.customLauncher.ui.authentication.fragments.CredentialFragment.class).requireView();
        ((TextView) view(form, "serverurl")).setText(host.serverUrl());
        ((TextView) view(form, "username")).setText("anna");
        ((TextView) view(form, "password")).setText("anna-pass");
        await("login enabled", () -> view(form, "login").isEnabled());
        view(form, "login").performClick();
        await("logged in", () -> host.manager().getLoginState().getValue() == UserSession.LoginState.LOGGED_IN);
        host.follow();
        await("countdown", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("Notes"));
        // 2500 ms is past the 2-second delay set above.
        idleFor(2500);
        assertEquals("Notes", awaitBusinessAppStart().getStringExtra("EXTRA_BUSINESS_APP_NAME"));
    }

    @Test
    public void aPreviewQrCodeOpensTheAppPreviewInDeveloperMode() {
        MainScreen main = new MainScreen(host).install();
        View preview = view(main.activity.getWindow().getDecorView(), "previewButton");
        // The preview button stays hidden until developer mode is on; idle() lets the screen react
        // to the flag.
        assertEquals(View.GONE, preview.getVisibility());
        host.manager().setPersistedDevMode(true);
        idle();
        assertEquals(View.VISIBLE, preview.getVisibility());

        preview.performClick();
        ShadowActivity screen = shadowOf(main.activity);
        // The button starts a scanner. Its result is returned as SCAN_RESULT holding the page URL
        // encoded with MakeTEA, the form in which the app reads a scanned code.
        Intent scan = host.nextStartedActivity();
        // A page on the test server; the preview must load exactly this URL in its WebView.
        String page = host.serverUrl() + "/preview/anna/1/Board/index.html";
        screen.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", MakeTEA.encode(page)));
        idle();
        AppPreviewActivity previewScreen = host.follow();
        WebView web = view(previewScreen.getWindow().getDecorView(), "webView");
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theAboutDialogShowsSessionNetworkAndBuild() {
        MainScreen main = new MainScreen(host).install();
        view(main.activity.getWindow().getDecorView(), "buildInfoButton").performClick();
        idle();
        DialogFragment about = (DialogFragment) main.activity.getSupportFragmentManager().findFragmentByTag(AboutDialog.class.getName());
        View dialog = about.requireView();
        assertEquals("anna", ((TextView) view(dialog, "about_username_value")).getText().toString());
        assertEquals(host.serverUrl(), ((TextView) view(dialog, "about_server_info_value")).getText().toString());
        // Version name and code of the build under test. The last-commit field is only checked to
        // be non-empty.
        assertEquals("7.1.9", ((TextView) view(dialog, "about_build_version_value")).getText().toString());
        assertEquals("947", ((TextView) view(dialog, "about_build_code_value")).getText().toString());
        assertFalse(((TextView) view(dialog, "about_last_commit_value")).getText().toString().isEmpty());
    }

    @Test
    public void exitEndsTheAppFromTheLogoutDialog() {
        MainScreen main = new MainScreen(host).install();
        view(main.activity.getWindow().getDecorView(), "logoutButton").performClick();
        idle();
        // The neutral button exits: the activity finishes while the session stays logged in.
        pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(main.activity.isFinishing());
        assertEquals(UserSession.LoginState.LOGGED_IN, host.manager().getLoginState().getValue());
    }

    @Test
    public void aLibrarySharedByTwoAppsStaysUntilNeitherNeedsIt() {
        // After Notes is deleted, the Forms module and the pdf library go, but chart stays while
        // Board is installed. Once Board is deleted too, chart and the ui5 system library go.
        MainScreen main = new MainScreen(host).install("Notes", "Board");
        File files = host.app().getFilesDir();
        SettingsFragment settings = main.tab(SettingsFragment.class);

        deleteApp(main, "Notes");
        clean(settings, "removeUnusedModules");
        await("module gone", () -> !new File(files, "modules/Forms").exists());
        clean(settings, "removeUnusedLibs");
        await("pdf gone", () -> !new File(files, "libs/pdf").exists());
        assertTrue(new File(files, "libs/chart/1.0/chart-1/chart.js").isFile());

        deleteApp(main, "Board");
        clean(settings, "removeUnusedLibs");
        await("chart gone", () -> !new File(files, "libs/chart").exists());
        clean(settings, "removeUnusedSystemLibs");
        await("system library gone", () -> !new File(files, "systemLibs/ui5/1.71/ui5-1").exists());
    }

    private void deleteApp(MainScreen main, String app) {
        // Opens the row's options menu, picks the delete item and confirms.
        view(main.row(main.installed(), app), "buttonOptions").performClick();
        AppHost.choosePopupMenuItem(main.activity, "delete_app");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        await(app + " deleted", () -> !main.rows(main.installed()).contains(app));
    }

    /**
     * Taps a clean-up entry of the settings once it offers something to remove, and confirms.
     */
    private void clean(SettingsFragment settings, String key) {
        Preference preference = settings.findPreference(key);
        await(key + " offers a clean-up", () -> {
            // Each try clears the recorded dialogs, so a dialog shown by an earlier tap isn't
            // taken for this clean-up's. The click goes straight through the listener and is
            // repeated until a dialog shows, which happens once there is something to remove.
            ShadowDialog.reset();
            preference.getOnPreferenceClickListener().onPreferenceClick(preference);
            idle();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        // Confirms the removal in the dialog that showed.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
    }
}
