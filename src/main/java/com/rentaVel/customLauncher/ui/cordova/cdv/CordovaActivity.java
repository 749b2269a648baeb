package com.rentaVel.customLauncher.ui.cordova.cdv;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rentaVel.customLauncher.ui.BaseActivity;
import com.rentaVel.customLauncher.ui.cordova.CustomCordovaViewModel;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.json.JSONException;

/**
 * This app's fork of Cordova's CordovaActivity, on top of BaseActivity so that a business app gets
 * the login, token and theme handling of every other screen. It reads res/xml/config.xml, builds
 * the Cordova web view on init() and hands the WebView back, and forwards the activity's
 * lifecycle, results and permission answers to Cordova and its plugins.
 */
public abstract class CordovaActivity extends BaseActivity<CustomCordovaViewModel> {

    public static String TAG = "CordovaActivity";

    /**
     * The web view of the running app; null until init().
     */
    protected CordovaWebView appView;

    /**
     * Whether the web view keeps running (timers, JavaScript) while the activity is paused.
     */
    protected boolean keepRunning = true;

    /**
     * Read from config.xml, then overlaid with the launching intent's extras.
     */
    protected CordovaPreferences preferences;
    protected String launchUrl;
    protected ArrayList<PluginEntry> pluginEntries;
    protected PluginInterface cordovaInterface;

    @Override
    public void onMAMCreate(Bundle savedInstanceState) {
        // The preferences must be there before subclasses read them after this call.
        loadConfig();
        LOG.setLogLevel(preferences.getString("loglevel", "ERROR"));
        super.onMAMCreate(savedInstanceState);

        cordovaInterface = new PluginInterface(this);
        if (savedInstanceState != null) {
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Builds the web view, puts it on screen and starts its plugins.
     *
     * @return the WebView the app's page runs in
     */
    protected WebView init() {
        appView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(this, preferences));
        createViews();
        if (!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }
        cordovaInterface.onCordovaInit(appView.getPluginManager());

        // Wire the hardware volume controls to control media if desired.
        String volumePref = preferences.getString("DefaultVolumeStream", "");
        if ("media".equals(volumePref.toLowerCase(Locale.ENGLISH))) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        return (WebView) appView.getView();
    }

    protected void loadConfig() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        preferences = parser.getPreferences();
        preferences.setPreferencesBundle(getIntent().getExtras());
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
    }

    /**
     * The web view fills the content view, which AppCompat places in a FrameLayout inside a
     * LinearLayout.
     */
    protected void createViews() {
        appView.getView().setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(appView.getView());

        if (preferences.contains("BackgroundColor")) {
            appView.getView().setBackgroundColor(preferences.getInteger("BackgroundColor", Color.BLACK));
        }
        appView.getView().requestFocusFromTouch();
    }

    /**
     * Loads the page into the web view; the activity that runs the apps decides how.
     */
    public abstract void loadUrl(String url);

    @Override
    public void onMAMPause() {
        super.onMAMPause();
        if (appView != null) {
            // A plugin waiting for an activity result keeps the web view running.
            appView.handlePause(keepRunning || cordovaInterface.isWaitingForActivityResult());
        }
    }

    @Override
    public void onMAMNewIntent(Intent intent) {
        super.onMAMNewIntent(intent);
        if (appView != null) {
            appView.onNewIntent(intent);
        }
    }

    @Override
    public void onMAMResume() {
        super.onMAMResume();
        if (appView == null) {
            return;
        }
        appView.handleResume(keepRunning);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (appView != null) {
            appView.handleStop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (appView != null) {
            appView.handleStart();
        }
    }

    @Override
    public void onMAMDestroy() {
        super.onMAMDestroy();
        if (appView != null) {
            appView.handleDestroy();
        }
    }

    /**
     * Records the request code, so the result can be routed to the plugin that asked.
     */
    @Override
    public void startActivityForResult(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        cordovaInterface.setActivityResultRequestCode(requestCode);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            LOG.d(TAG, "JSONException: Parameters fed into the method are not valid");
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        cordovaInterface.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (appView == null) {
            return;
        }
        PluginManager pluginManager = appView.getPluginManager();
        if (pluginManager != null) {
            pluginManager.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Cordova's interface for plugins, which also tells whether a plugin waits for an activity
     * result.
     */
    protected static class PluginInterface extends CordovaInterfaceImpl {

        PluginInterface(CordovaActivity activity) {
            super(activity);
        }

        boolean isWaitingForActivityResult() {
            return activityResultCallback != null;
        }
    }
}
