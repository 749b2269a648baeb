/*
 * Drives the login screen through its CredentialFragment, so the fragment's view must already
 * exist when a form is built. Every lookup resolves an id name under the root view kept at
 * construction. type returns the form so calls chain, as fill does for server, user and password.
 * press waits for the view to be enabled, clicks, then idles so the click's work runs before the
 * caller checks anything; chooseProvider combines type and press to open the provider dialog and
 * click one row.
 */
package com.rentaVel.customLauncher.ui.authentication;

import static com.rentaVel.customLauncher.AppHost.await;
import static com.rentaVel.customLauncher.AppHost.fragment;
import static com.rentaVel.customLauncher.AppHost.view;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import androidx.recyclerview.widget.RecyclerView;

import com.rentaVel.customLauncher.ui.authentication.fragments.AuthProviderDialog;
import com.rentaVel.customLauncher.ui.authentication.fragments.CredentialFragment;

/**
 * The login screen as its user sees it: its fields and buttons.
 */
class LoginForm {

    final AppCompatActivity screen;
    final CredentialFragment fragment;
    /**
     * Held from construction, so lookups stay on this view even if the fragment later creates a
     * new one.
     */
    final View root;

    LoginForm(AppCompatActivity screen) {
        this.screen = screen;
        this.fragment = fragment(screen, CredentialFragment.class);
        this.root = fragment.requireView();
    }

    <T extends View> T view(String id) {
        return com.rentaVel.customLauncher.AppHost.view(root, id);
    }

    String text(String id) {
        // Only for EditText ids; any other view type throws ClassCastException here.
        return ((EditText) view(id)).getText().toString();
    }

    LoginForm type(String id, String text) {
        ((EditText) view(id)).setText(text);
        return this;
    }

    LoginForm fill(String server, String user, String password) {
        return type("serverurl", server).type("username", user).type("password", password);
    }

    /**
     * Opens the login options for the server and picks the identity provider at that position.
     */
    void chooseProvider(String server, int position) {
        type("serverurl", server).press("loginOptions");
        // The dialog is a child of the credential fragment; if loginOptions did not open it, this
        // is null and requireView fails.
        AuthProviderDialog dialog = (AuthProviderDialog) fragment.getChildFragmentManager().findFragmentByTag("AuthProviderDialog");
        RecyclerView providers = com.rentaVel.customLauncher.AppHost.view(dialog.requireView(), "authProvider_listView");
        // Waits until the adapter holds more than position items, e.g. at least one for position
        // 0.
        await("providers listed", () -> providers.getAdapter() != null && providers.getAdapter().getItemCount() > position);
        // RecyclerView creates row views only during measure and layout; width is fixed at 800 and
        // height left unbounded so getChildAt finds a row instead of null.
        providers.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        providers.layout(0, 0, 800, providers.getMeasuredHeight());
        providers.getChildAt(position).performClick();
        com.rentaVel.customLauncher.AppHost.idle();
    }

    void press(String id) {
        // A click on a disabled view does nothing, so the wait keeps the press from being lost.
        await(id + " enabled", () -> view(id).isEnabled());
        view(id).performClick();
        com.rentaVel.customLauncher.AppHost.idle();
    }
}
