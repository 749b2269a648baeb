/*
 * Robolectric checks for getting back into a session: offline login with a saved login,
 * fingerprint fill-in, renewal after the server expires a password or identity-provider session,
 * and the warning before the token runs out. Most cases start with mainScreenAfterLogin, which
 * logs in through LoginForm with the saveLogin switch as asked, waits for LOGGED_IN on the host's
 * manager and follows to the main screen. logOut confirms the logout dialog and returns a
 * LoginForm on the screen that follows. The test server is steered with text commands such as
 * "expire" and "lifetime", and clock-driven steps advance time with idleFor.
 */
package com.rentaVel.customLauncher.ui.authentication;

import static com.rentaVel.customLauncher.AppHost.await;
import static com.rentaVel.customLauncher.AppHost.fragment;
import static com.rentaVel.customLauncher.AppHost.idle;
import static com.rentaVel.customLauncher.AppHost.idleFor;
import static com.rentaVel.customLauncher.AppHost.pressDialogButton;
import static com.rentaVel.customLauncher.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.multidots.fingerprintauth.FingerPrintAuthHelper;
import com.rentaVel.customLauncher.AppHost;
import com.rentaVel.customLauncher.data.local.db.AppDatabase;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.ui.app.SimplifierActivity;
import com.rentaVel.customLauncher.ui.authentication.sessionUpdate.SessionUpdateActivity;
import com.rentaVel.customLauncher.ui.authentication.sessionUpdate.fragments.SessionUpdateCredentialFragment;
import com.rentaVel.customLauncher.ui.authentication.sessionUpdate.fragments.SessionUpdateSsoFragment;
import com.rentaVel.customLauncher.utils.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.concurrent.FutureTask;

/**
 * Signing in again: offline, by fingerprint, after the session expired, and while the token runs
 * out.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Rule
    public final AppHost host = new AppHost();

    private SimplifierActivity mainScreenAfterLogin(String user, String password, boolean saveLogin) {
        LoginForm form = new LoginForm(host.startFromLauncher());
        ((androidx.appcompat.widget.SwitchCompat) form.view("saveLogin")).setChecked(saveLogin);
        form.fill(host.serverUrl(), user, password).press("login");
        await("logged in", () -> host.manager().getLoginState().getValue() == UserSession.LoginState.LOGGED_IN);
        return host.follow();
    }

    private LoginForm logOut(SimplifierActivity main) {
        // Logout asks for confirmation; the idle lets that dialog show before its positive button
        // is pressed.
        view(main.getWindow().getDecorView(), "logoutButton").performClick();
        idle();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        await("logged out", () -> host.manager().getLoginState().getValue() == UserSession.LoginState.LOGGED_OUT);
        return new LoginForm(host.follow());
    }

    /**
     * Anna's stored value of a setting, read off the main thread as Room requires.
     */
    private Boolean storedSetting(String key) {
        FutureTask<Boolean> read = new FutureTask<>(() ->
                AppDatabase.getInstance(host.app()).userBoolSettingJoinDao().getBoolSettingValueSync("anna", key));
        // A plain thread runs the read while get blocks the calling thread until it finishes.
        new Thread(read).start();
        try {
            return read.get();
        } catch (Exception e) {
            // Rethrows any read or interruption failure as an assertion so it fails the case
            // rather than being swallowed.
            throw new AssertionError(e);
        }
    }

    private void awaitLoggedIn() {
        await("logged in", () -> host.manager().getLoginState().getValue() == UserSession.LoginState.LOGGED_IN);
    }

    @Test
    public void theSavedLoginLogsInOfflineWhenTheServerCannotBeReached() {
        // With saveLogin on, the form after logout comes back filled with both user name and
        // password.
        LoginForm form = logOut(mainScreenAfterLogin("anna", "anna-pass", true));
        assertEquals("anna", form.text("username"));
        assertEquals("anna-pass", form.text("password"));
        // The server is stopped before login so the attempt cannot reach it and the offline offer
        // appears.
        host.stopServer();

        form.press("login");
        await("offline offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitLoggedIn();
        // An offline login still opens the main screen.
        assertEquals(SimplifierActivity.class.getName(), host.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFingerprintUnlocksTheSavedLogin() {
        // The feature flag, detected hardware and one enrolled fingerprint are all set before
        // login so the app offers fingerprint unlock.
        shadowOf(host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintManager sensor = (FingerprintManager) host.app().getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager shadowSensor = Shadow.extract(sensor);
        shadowSensor.setIsHardwareDetected(true);
        shadowSensor.setDefaultFingerprints(1);
        LoginForm form = logOut(mainScreenAfterLogin("anna", "anna-pass", true));
        // With fingerprint available the password stays empty after logout, unlike the offline
        // case.
        assertEquals("", form.text("password"));

        form.press("fingerprint");
        // A scan that the user cancels before the dialog closes by itself fills in nothing.
        FingerPrintAuthHelper.getScanningHelper().deliverAuthSuccess(null);
        ShadowDialog.getLatestDialog().findViewById(R.getId(host.app(), "cancel_button")).performClick();
        // Advances the clock 1.5 seconds so any delayed fill-in would already have happened.
        idleFor(1500);
        assertEquals("", form.text("password"));

        form.press("fingerprint");
        FingerPrintAuthHelper.getScanningHelper().deliverAuthSuccess(null);
        idleFor(1500);
        // A scan left uncancelled fills the saved password, and login then succeeds with it.
        assertEquals("anna-pass", form.text("password"));
        form.press("login");
        awaitLoggedIn();
    }

    @Test
    public void anExpiredSessionIsRenewedWithThePassword() {
        SimplifierActivity main = mainScreenAfterLogin("anna", "anna-pass", false);
        // Marking the session expired changes nothing in the app until it next talks to the
        // server.
        host.server().command("expire anna");
        // Pulling the list down asks the server again.
        host.manager().forceAppListUpdate();
        await("expired", () -> host.manager().getLoginState().getValue() == UserSession.LoginState.LOGIN_EXPIRED);

        // The expired state must lead to SessionUpdateActivity.
        AppCompatActivity update = host.follow();
        assertTrue(update instanceof SessionUpdateActivity);
        View form = fragment(update, SessionUpdateCredentialFragment.class).requireView();
        ((EditText) view(form, "password")).setText("anna-pass");
        view(form, "login").performClick();
        awaitLoggedIn();
        // After renewal the update screen finishes itself.
        await("update screen closes", update::isFinishing);
    }

    @Test
    public void anExpiredIdentityProviderSessionIsRenewedThroughTheProvider() throws Exception {
        // Provider 0 starts a browser intent; its data is answered through loginInBrowser and the
        // returned link is opened as a deep link.
        new LoginForm(host.startFromLauncher()).chooseProvider(host.serverUrl(), 0);
        host.openLink(AppHost.loginInBrowser(host.nextStartedActivity().getData(), "ben", "ben-pass"));
        awaitLoggedIn();
        // Moves past the main screen so the next follow lands on the session-update screen.
        host.follow();

        host.server().command("expire ben");
        host.manager().forceAppListUpdate();
        await("expired", () -> host.manager().getLoginState().getValue() == UserSession.LoginState.LOGIN_EXPIRED);
        AppCompatActivity update = host.follow();
        View card = view(fragment(update, SessionUpdateSsoFragment.class).requireView(), "authproviderContainer");
        // The provider card is clicked only after its name is filled in.
        await("provider shown", () -> ((TextView) view(card, "providerName")).getText().length() > 0);
        card.performClick();
        // Clicking the card starts the browser again; the renewed login must keep the same user.
        Intent browser = host.awaitStartedActivity();
        host.openLink(AppHost.loginInBrowser(browser.getData(), "ben", "ben-pass"));
        awaitLoggedIn();
        assertEquals("ben", host.manager().getUserSession().getName());
    }

    @Test
    public void theMainScreenWarnsBeforeTheTokenRunsOutAndRenewsItWhenAsked() {
        // Sent before login, so the token issued at login carries this lifetime.
        host.server().command("lifetime 900");
        SimplifierActivity main = mainScreenAfterLogin("anna", "anna-pass", false);
        // While a warning time is set, the settings page turns automatic renewal off; it is turned
        // on after that.
        await("renewal turned off", () -> storedSetting("automaticRenewAuth") != null);
        // Turns renewal back on for the current session and waits until the LiveData reports true.
        host.manager().enableAutomaticRenewAuth(true, host.manager().getUserSession());
        AppHost.awaitValue(host.manager().isAutomaticRenewAuthEnabled(), true);
        // The token is captured only once its end date is known; a different token later shows
        // that renewal happened.
        await("lifetime known", () -> host.manager().getTokenInvalidDate().getValue() != null);
        String token = host.manager().getToken();

        // Advances the clock 301 seconds to reach the warning.
        idleFor(301_000);
        await("warning", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Your session ends in 11 minutes.", message.getText().toString());
        // The positive button accepts the offer to renew.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        idleFor(570_000);
        // Advances the clock another 570 seconds; the token must have changed and the state must
        // not be LOGIN_EXPIRED.
        await("renewed", () -> !token.equals(host.manager().getToken()));
        assertNotEquals(UserSession.LoginState.LOGIN_EXPIRED, host.manager().getLoginState().getValue());
    }
}
