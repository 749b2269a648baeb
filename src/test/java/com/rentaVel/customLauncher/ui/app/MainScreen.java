/*
 * Test driver for the main screen. The constructors either log in through the credential form or
 * wrap an activity that has already started, and then lay the window out at phone size so that
 * views get sizes. tab finds fragments of the activity, while rows and row read a tab's
 * RecyclerView after a fresh measure and layout, because rows only exist after layout. install and
 * run chain these helpers to install apps from the browse list and to start an installed one. The
 * host and activity fields are shared by all helpers and are read directly by the tests in this
 * package.
 */
package com.rentaVel.customLauncher.ui.app;

import static com.rentaVel.customLauncher.AppHost.await;
import static com.rentaVel.customLauncher.AppHost.idle;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rentaVel.customLauncher.AppHost;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.ui.app.fragments.AppListBrowseFragment;
import com.rentaVel.customLauncher.ui.app.fragments.AppListInstalledFragment;
import com.rentaVel.customLauncher.ui.app.fragments.AppListUpdateFragment;
import com.rentaVel.customLauncher.ui.cordova.CordovaPage;
import com.rentaVel.customLauncher.ui.cordova.CustomCordovaActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen as its user sees it, reached by logging in from the app's start.
 */
public class MainScreen {

    final AppHost host;
    final SimplifierActivity activity;

    /**
     * Starts the app from the launcher and logs in on the screen it shows.
     */
    MainScreen(AppHost host, String user, String password) {
        this(host, host.startFromLauncher(), user, password);
    }

    /**
     * Logs in on the login screen that shows.
     */
    MainScreen(AppHost host, androidx.appcompat.app.AppCompatActivity loginScreen, String user, String password) {
        this.host = host;
        View form = AppHost.fragment(loginScreen,
                com.rentaVel.customLauncher.ui.authentication.fragments.CredentialFragment.class).requireView();
        ((TextView) AppHost.view(form, "serverurl")).setText(host.serverUrl());
        ((TextView) AppHost.view(form, "username")).setText(user);
        ((TextView) AppHost.view(form, "password")).setText(password);
        // The login button is enabled only once the form is filled, so the click waits for that.
        await("login enabled", () -> AppHost.view(form, "login").isEnabled());
        AppHost.view(form, "login").performClick();
        // Waits on the manager's login state rather than on the screen. host.follow() then takes
        // the activity that the login started.
        await("logged in", () -> host.manager().getLoginState().getValue() == UserSession.LoginState.LOGGED_IN);
        activity = host.follow();
        layout();
    }

    public MainScreen(AppHost host) {
        // Default credentials that the test server accepts, used by most tests in this package.
        this(host, "anna", "anna-pass");
    }

    /**
     * The main screen that the app has just asked for.
     */
    MainScreen(AppHost host, SimplifierActivity activity) {
        this.host = host;
        this.activity = activity;
        layout();
    }

    /**
     * Lays the screen out as a phone of 1080 x 1920 pixels would, so that list rows exist.
     */
    void layout() {
        // Robolectric doesn't lay views out on its own; without this pass the lists have no size
        // and create no rows.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    <T extends Fragment> T tab(Class<T> type) {
        return AppHost.fragment(activity, type);
    }

    View browse() {
        return tab(AppListBrowseFragment.class).requireView();
    }

    View installed() {
        return tab(AppListInstalledFragment.class).requireView();
    }

    View updates() {
        return tab(AppListUpdateFragment.class).requireView();
    }

    /**
     * The names in a list as its rows show them.
     */
    List<String> rows(View page) {
        // Only the rows that layout created are children, so a list taller than 1920 pixels yields
        // only its first rows.
        RecyclerView list = AppHost.view(page, "appListView");
        layoutList(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) AppHost.view(list.getChildAt(i), "appName")).getText().toString());
        }
        return names;
    }

    View row(View page, String name) {
        RecyclerView list = AppHost.view(page, "appListView");
        layoutList(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) AppHost.view(row, "appName")).getText().toString().equals(name)) return row;
        }
        // The message lists the rows that were found, to show what was there instead.
        throw new AssertionError("no row " + name + " in " + rows(page));
    }

    void awaitRows(View page, String expected) {
        // Compares the list's toString, e.g. "[Board, Notes]", so both order and count must match.
        // The label is built once, with the rows as they are at call time.
        await("rows " + expected + " (now " + rows(page) + ")", () -> rows(page).toString().equals(expected));
    }

    /**
     * Installs the apps from the browse list, one after the other.
     */
    public MainScreen install(String... apps) {
        // Expects the browse list to show exactly Board and Notes, in that order. With no
        // arguments it only waits for that list, which tests use to wait until the screen has
        // loaded.
        awaitRows(browse(), "[Board, Notes]");
        for (String app : apps) {
            row(browse(), app).performClick();
            // Each app must appear in the installed list before the next row is tapped.
            await(app + " installed", () -> rows(installed()).contains(app));
        }
        return this;
    }

    /**
     * Taps the installed app's row and starts the activity that the app asks for.
     */
    public CordovaPage run(String app) {
        row(installed(), app).performClick();
        // The intent that the tap started is launched as a CustomCordovaActivity and wrapped for
        // the caller.
        return new CordovaPage(host.launch(CustomCordovaActivity.class, host.awaitStartedActivity()));
    }

    private static void layoutList(RecyclerView list) {
        // Runs pending work first, so adapter updates reach the list before it is measured.
        // AT_MOST lets the list take only the height its rows need, up to 1920.
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }
}
