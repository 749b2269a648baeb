package com.rentaVel.customLauncher.ui.authentication;

import static com.rentaVel.customLauncher.AppHost.await;
import static com.rentaVel.customLauncher.AppHost.fragment;
import static com.rentaVel.customLauncher.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.rentaVel.customLauncher.AppHost;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.ui.app.SimplifierActivity;
import com.rentaVel.customLauncher.ui.authentication.fragments.CredentialFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void theLauncherLeadsThroughTheSplashScreenToTheLoginScreen() {
        AppCompatActivity screen = host.startFromLauncher();
        assertTrue(screen instanceof AuthenticationActivity);
        View form = fragment(screen, CredentialFragment.class).requireView();
        assertEquals(View.VISIBLE, view(form, "login").getVisibility());
    }

    @Test
    public void credentialsLogInAndOpenTheMainScreen() {
        View form = fragment(host.startFromLauncher(), CredentialFragment.class).requireView();
        ((EditText) view(form, "serverurl")).setText(host.serverUrl());
        ((EditText) view(form, "username")).setText("anna");
        ((EditText) view(form, "password")).setText("anna-pass");
        await("login enabled", () -> view(form, "login").isEnabled());
        view(form, "login").performClick();
        await("logged in", () -> host.manager().getLoginState().getValue() == UserSession.LoginState.LOGGED_IN);
        Intent main = host.nextStartedActivity();
        assertEquals(SimplifierActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("anna", host.manager().getUserSession().getName());
    }
}
