/*
 * Robolectric checks for the first sign-in paths of the login screen: typed credentials, an
 * identity provider through the browser and deep link, a client certificate, QR codes from the
 * camera and from the Honeywell scanner, developer mode with untrusted and unencrypted servers,
 * error details and log settings, an unreachable server, and a server address set by managed app
 * configuration. Each case starts from the launcher through loginScreen, drives the form with
 * LoginForm, and checks the manager's login state and session or what the form shows.
 * awaitLoggedIn and assertMainScreenStarts are the usual final checks.
 */
package com.rentaVel.customLauncher.ui.authentication;

import static com.rentaVel.customLauncher.AppHost.await;
import static com.rentaVel.customLauncher.AppHost.idle;
import static com.rentaVel.customLauncher.AppHost.pressDialogButton;
import static com.rentaVel.customLauncher.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeReadEvent;
import com.microsoft.intune.mam.client.app.MAMComponents;
import com.microsoft.intune.mam.client.notification.MAMNotificationReceiverRegistry;
import com.microsoft.intune.mam.policy.MAMUserInfo;
import com.microsoft.intune.mam.policy.appconfig.MAMAppConfig;
import com.microsoft.intune.mam.policy.appconfig.MAMAppConfigManager;
import com.microsoft.intune.mam.policy.notification.MAMNotification;
import com.microsoft.intune.mam.policy.notification.MAMNotificationType;
import com.rentaVel.customLauncher.AppHost;
import com.rentaVel.customLauncher.DeviceKeyChain;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.security.tea.MakeTEA;
import com.rentaVel.customLauncher.ui.app.SimplifierActivity;
import com.rentaVel.customLauncher.ui.authentication.fragments.AuthProviderDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public final AppHost host = new AppHost();

    private LoginForm loginScreen() {
        return new LoginForm(host.startFromLauncher());
    }

    private void awaitLoggedIn() {
        await("logged in", () -> host.manager().getLoginState().getValue() == UserSession.LoginState.LOGGED_IN);
    }

    private void assertMainScreenStarts() {
        Intent main = host.nextStartedActivity();
        assertNotNull("no screen started", main);
        assertEquals(SimplifierActivity.class.getName(), main.getComponent().getClassName());
    }

    private static String qrPayload(String user, String password, String server) {
        // Values are put into the JSON without escaping, so they must contain no quote or
        // backslash; the JSON then goes through MakeTEA.encode to form the text a scanner
        // delivers.
        return MakeTEA.encode("{\"payload\":{\"ID\":\"" + user + "\",\"PW\":\"" + password + "\",\"SVR\":\"" + server + "\"}}");
    }

    @Test
    public void theLauncherLeadsThroughTheSplashScreenToTheLoginScreen() {
        LoginForm form = loginScreen();
        // Starting from the launcher passes the splash screen and must land on
        // AuthenticationActivity with the login button visible.
        assertTrue(form.screen instanceof AuthenticationActivity);
        assertEquals(View.VISIBLE, form.view("login").getVisibility());
    }

    @Test
    public void credentialsLogInAndOpenTheMainScreen() {
        LoginForm form = loginScreen();
        form.fill(host.serverUrl(), "anna", "anna-pass").press("login");
        awaitLoggedIn();
        assertMainScreenStarts();
        assertEquals("anna", host.manager().getUserSession().getName());
    }

    private AuthProviderDialog openLoginOptions(LoginForm form) {
        form.type("serverurl", host.serverUrl()).press("loginOptions");
        AuthProviderDialog dialog = (AuthProviderDialog) form.fragment.getChildFragmentManager().findFragmentByTag("AuthProviderDialog");
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void anIdentityProviderLogsInThroughTheBrowserAndTheDeepLink() throws Exception {
        loginScreen().chooseProvider(host.serverUrl(), 0);

        Intent browser = host.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri link = AppHost.loginInBrowser(browser.getData(), "ben", "ben-pass");
        assertEquals("simplifierclient://oauth", link.getScheme() + "://" + link.getHost());
        host.openLink(link);
        awaitLoggedIn();
        // A login through the provider is recorded as SSO, not as a password login.
        assertEquals(UserSession.LoginType.SSO, host.manager().getUserSession().getLoginType());
        assertEquals("ben", host.manager().getUserSession().getName());
        assertMainScreenStarts();
    }

    @Test
    public void aChosenClientCertificateIsShownToTheServer() throws Exception {
        LoginForm form = loginScreen();
        form.fill(host.serverUrl(), "cora", "cora-pass").press("login");
        // Without a certificate the server refuses this user and the form shows its error.
        await("refused without certificate", () -> form.view("errorMessageView").getVisibility() == View.VISIBLE);

        AuthProviderDialog options = openLoginOptions(form);
        view(options.requireView(), "certificate_provider_item").performClick();
        // Answers the key-chain chooser with this alias; the manager then persists it.
        DeviceKeyChain.choose("cora");
        await("certificate chosen", () -> "cora".equals(host.manager().getPersistedCertAlias()));
        assertEquals(View.VISIBLE, form.view("certificateIcon").getVisibility());
        // The options dialog is dismissed before login is pressed again, now with the certificate.
        options.dismiss();

        form.press("login");
        awaitLoggedIn();
        assertEquals("cora", host.manager().getUserSession().getName());
    }

    @Test
    public void aQrCodeScannedByTheCameraFillsTheLogin() {
        // Camera feature and permission are granted beforehand so pressing the QR button goes
        // straight to the capture activity.
        shadowOf(host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(host.app()).grantPermissions(Manifest.permission.CAMERA);
        LoginForm form = loginScreen();
        form.press("btnQrCodeLogin");

        ShadowActivity screen = shadowOf(form.screen);
        // Takes the intent started for a result, and receiveResult hands back SCAN_RESULT as if
        // the scan had finished with RESULT_OK.
        Intent scan = screen.peekNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.CaptureActivity", scan.getComponent().getClassName());
        screen.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qrPayload("anna", "anna-pass", host.serverUrl())));
        idle();
        assertEquals("anna", form.text("username"));
        assertEquals(host.serverUrl(), form.text("serverurl"));

        form.press("login");
        awaitLoggedIn();
    }

    @Test
    public void aQrCodeReadByTheHoneywellScannerFillsTheLogin() {
        // Set before the screen starts, so the screen uses the hardware scanner and shows
        // qr_container.
        ShadowBuild.setManufacturer("Honeywell");
        LoginForm form = loginScreen();
        // Takes the first manager the screen created and connects it; the idle lets the screen
        // react.
        AidcManager scanner = AidcManager.connectPendingManagers().get(0);
        idle();
        assertEquals(View.VISIBLE, form.view("qr_container").getVisibility());
        form.press("btnQrCodeLogin");
        // Pressing the QR button must start decoding on the first reader.
        assertTrue(scanner.getBarcodeReaders().get(0).isDecoding());

        // The event carries the QR payload as barcode data in UTF-8.
        scanner.getBarcodeReaders().get(0).deliverBarcodeEvent(new BarcodeReadEvent(
                qrPayload("anna", "anna-pass", host.serverUrl()), StandardCharsets.UTF_8, "s", "]Q1", "0"));
        idle();
        assertEquals("anna-pass", form.text("password"));
        form.press("login");
        awaitLoggedIn();
    }

    @Test
    public void sevenTapsOnTheLogoTurnOnDeveloperModeWhichOffersToTrustInsecureServers() {
        LoginForm form = loginScreen();
        // Taps 0 to 5 are six clicks, which must leave developer mode off; the seventh turns it
        // on.
        for (int tap = 0; tap < 6; tap++) form.view("simplifierLogoBtn").performClick();
        assertFalse(host.manager().isPersistedDevMode());
        form.view("simplifierLogoBtn").performClick();
        idle();
        assertTrue(host.manager().isPersistedDevMode());
        assertEquals("Developer mode activated", ShadowToast.getTextOfLatestToast());
        // In developer mode the version text ends in "-Dev".
        assertTrue(((TextView) form.view("versionText")).getText().toString().endsWith("-Dev"));

        // A certificate that nothing trusts: the app asks, the user trusts it, the login goes on.
        form.fill(host.untrustedServerUrl(), "anna", "anna-pass").press("login");
        await("trust question", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitLoggedIn();
        // Accepting the question persists trust in all certificates.
        assertTrue(host.manager().isTrustAllCerts());
    }

    @Test
    public void anUnencryptedServerIsOnlyUsedAfterTheUserTrustsItInDeveloperMode() {
        LoginForm form = loginScreen();
        form.fill(host.httpServerUrl(), "anna", "anna-pass").press("login");
        // Outside developer mode a plain-HTTP server is refused with an error.
        await("refused", () -> form.view("errorMessageView").getVisibility() == View.VISIBLE);
        assertEquals("The connection is not encrypted", ((TextView) form.view("errorMessageView")).getText().toString());

        // Developer mode is set directly; the next login then asks whether to trust HTTP, and the
        // positive button accepts.
        host.manager().setPersistedDevMode(true);
        form.press("login");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitLoggedIn();
        assertTrue(host.manager().isTrustHttp());
    }

    @Test
    public void aLoginErrorShowsItsDetailsTheNativeLogLevelAndSendLog() {
        LoginForm form = loginScreen();
        form.fill(host.serverUrl(), "anna", "wrong").press("login");
        await("error shown", () -> form.view("errorMessageView").getVisibility() == View.VISIBLE);
        assertEquals("Wrong user name or password", ((TextView) form.view("errorMessageView")).getText().toString());

        form.view("errorMessageView").performClick();
        idle();
        androidx.appcompat.app.AlertDialog details = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The details dialog text must include the server's 401 status.
        assertTrue(((TextView) details.findViewById(com.rentaVel.customLauncher.utils.R.getId(form.screen, "detail_text"))).getText().toString().contains("401"));
        // The negative button of the details dialog leads to the log-level dialog.
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        androidx.appcompat.app.AlertDialog levels = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Picking debug persists the native log level and closes the dialog.
        levels.findViewById(com.rentaVel.customLauncher.utils.R.getId(form.screen, "debugRadio")).performClick();
        idle();
        assertEquals("debug_native_log_level", host.manager().getPersistedNativeLogLevel());
        assertFalse(levels.isShowing());

        form.view("errorMessageView").performClick();
        idle();
        // The positive button of the details dialog adds SendErrorLogFragment, found by its class
        // name as tag in the parent fragment manager.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(form.fragment.getParentFragmentManager().findFragmentByTag(
                "com.rentaVel.customLauncher.ui.app.fragments.SendErrorLogFragment"));
    }

    @Test
    public void anUnreachableServerShowsItsError() throws Exception {
        int closedPort;
        // Port 0 makes the system choose a free port; closing the socket leaves that port with no
        // listener, so connections to it fail.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        LoginForm form = loginScreen();
        form.fill("https://127.0.0.1:" + closedPort, "anna", "anna-pass").press("login");
        await("error shown", () -> form.view("errorMessageView").getVisibility() == View.VISIBLE);
        assertEquals("Error communicating with the server", ((TextView) form.view("errorMessageView")).getText().toString());
        // A failed connection leaves the state LOGGED_OUT.
        assertEquals(UserSession.LoginState.LOGGED_OUT, host.manager().getLoginState().getValue());
    }

    @Test
    public void managedAppConfigurationSetsAndLocksTheServerAddress() {
        LoginForm form = loginScreen();
        // The configuration below is stored for this user, so the user is set first.
        MAMComponents.get(MAMUserInfo.class).setPrimaryUser("anna@example.org");
        Map<String, String> config = new HashMap<>();
        config.put("simServerUrl", host.serverUrl());
        config.put("simEnforceServerUrl", "true");
        MAMComponents.get(MAMAppConfigManager.class).setAppConfig("anna@example.org", new MAMAppConfig(Collections.singletonList(config)));
        // The refresh notification makes the app read the new configuration; the idle lets it
        // apply.
        MAMComponents.get(MAMNotificationReceiverRegistry.class).sendNotification(new MAMNotification(MAMNotificationType.REFRESH_APP_CONFIG));
        idle();

        assertEquals(host.serverUrl(), form.text("serverurl"));
        // With simEnforceServerUrl set the server field is filled and locked, and msLogo is shown.
        assertFalse(form.view("serverurl").isEnabled());
        assertEquals(View.VISIBLE, form.view("msLogo").getVisibility());
    }
}
