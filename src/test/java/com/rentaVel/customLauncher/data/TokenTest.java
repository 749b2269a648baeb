package com.rentaVel.customLauncher.data;

import static com.rentaVel.customLauncher.AppHost.await;
import static com.rentaVel.customLauncher.AppHost.awaitValue;
import static com.rentaVel.customLauncher.AppHost.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.rentaVel.customLauncher.AppHost;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.data.model.rest.ResultWrapper;
import com.rentaVel.customLauncher.data.token.TokenRepo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The token's life as the server reports it in the remainingtokenlifetime header, and what a 401
 * leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenTest {

    @Rule
    public final AppHost host = new AppHost();

    private AppDataManager loggedIn() {
        AppDataManager manager = host.manager();
        UserSession session = new UserSession("anna", host.serverUrl(), UserSession.LoginType.CREDENTIAL, "anna-pass", null);
        // Only a SUCCESS result completes the login, by handing the session and the returned token
        // to setUserLoggedIn; any other result is ignored, and the await below then times out.
        manager.loginViaCredentials("anna", "anna-pass", host.serverUrl(), null).observeForever(result -> {
            if (result != null && result.getStatus() == ResultWrapper.STATUS.SUCCESS) {
                manager.setUserLoggedIn(host.app(), session, result.getData().getToken(), -1);
            }
        });
        await("logged in", () -> manager.getLoginState().getValue() == UserSession.LoginState.LOGGED_IN);
        return manager;
    }

    @Test
    public void theTokenStatesFollowTheRemainingLifetimeTheServerReports() {
        // Sent before the login, so the first response already carries 900 as the remaining
        // lifetime.
        host.server().command("lifetime 900");
        AppDataManager manager = loggedIn();
        // The app list request brings the header.
        awaitValue(manager.getTokenState(), TokenRepo.TokenState.VALID);
        // The idle periods add up to 301_000, 871_000 and 901_000, each crossing into the next
        // state; the last goes just past the 900 the server reported.
        idleFor(301_000);
        awaitValue(manager.getTokenState(), TokenRepo.TokenState.WARNING);
        idleFor(570_000);
        awaitValue(manager.getTokenState(), TokenRepo.TokenState.ABOUT_TO_EXPIRE);
        idleFor(30_000);
        awaitValue(manager.getTokenState(), TokenRepo.TokenState.INVALID);
    }

    @Test
    public void a401RenewsTheTokenOnceWhenAutomaticRenewalIsOn() {
        AppDataManager manager = loggedIn();
        manager.enableAutomaticRenewAuth(true, manager.getUserSession());
        awaitValue(manager.isAutomaticRenewAuthEnabled(), true);
        String oldToken = manager.getToken();

        // Expiring anna's token on the server makes the next authenticated request answer 401.
        host.server().command("expire anna");
        // The main screen watches the app list, which the refresh then fetches.
        manager.getRemoteAppList().observeForever(result -> { });
        manager.forceAppListUpdate();
        await("new token", () -> !oldToken.equals(manager.getToken()));
        await("apps listed again", () -> manager.getRemoteAppList().getValue() != null
                && manager.getRemoteAppList().getValue().getStatus() == ResultWrapper.STATUS.SUCCESS);
        assertEquals(UserSession.LoginState.LOGGED_IN, manager.getLoginState().getValue());
    }

    @Test
    public void a401AsksForASessionUpdateWhenAutomaticRenewalIsOff() {
        AppDataManager manager = loggedIn();
        String token = manager.getToken();
        host.server().command("expire anna");
        manager.getRemoteAppList().observeForever(result -> { });
        manager.forceAppListUpdate();
        // With renewal off, the 401 only changes the login state; the old token and the session
        // are kept, which the two asserts check.
        await("session expired", () -> manager.getLoginState().getValue() == UserSession.LoginState.LOGIN_EXPIRED);
        assertEquals(token, manager.getToken());
        assertNotEquals(null, manager.getUserSession());
    }
}
