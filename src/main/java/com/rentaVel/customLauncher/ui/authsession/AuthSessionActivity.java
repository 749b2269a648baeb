/*
 * Hosts a web sign-in page in a WebView, themed to match the app, and passes the final redirect
 * URI on to DeepLinkActivity. onCreate applies the theme, checks the intent for
 * EXTRA_MESSAGE_ADDRESS, inflates the layout and then waits for the view model's auth session.
 * Only when that session arrives is the WebView client installed and the address loaded. The
 * activity hands itself to AuthWebViewClient as the AuthRedirectListener whose onRedirectUri
 * forwards the URI.
 */
package com.rentaVel.customLauncher.ui.authsession;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;

import com.rentaVel.customLauncher.ui.deepLink.DeepLinkActivity;

import unnamed.AppLog;
import unnamed.AuthRedirectListener;
import unnamed.AuthWebViewClient;
import unnamed.ResourceUtils;
import unnamed.SessionData;
import unnamed.SessionResult;
import unnamed.SessionViewModel;
import unnamed.ThemeSettings;
import unnamed.ViewModelFactoryProvider;

public class AuthSessionActivity extends AppCompatActivity implements AuthRedirectListener {
    public WebView webView;

    private void onCloseClicked(View view) {
        finish();
    }

    @Override
    public void onRedirectUri(Uri result) {
        // Opens the redirect URI in DeepLinkActivity as a VIEW intent, then finishes this activity
        // so it is removed from the back stack.
        Intent intent = new Intent("android.intent.action.VIEW", result, this, DeepLinkActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.onMAMCreate(savedInstanceState);
    }

    public void onMAMCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView, or views
        // inflate with the manifest theme.
        ThemeSettings.Mode currentThemeMode = this.getViewModel().getThemeMode();
        switch (currentThemeMode) {
            case LIGHT:
            case DARK:
                this.setTheme(ResourceUtils.getStyleId(this, currentThemeMode.getStyleName()));
                break;
            case AUTOMATIC:
                // Masks uiMode down to its night-mode bits. If the system reports neither yes nor
                // no, no theme is set here and the manifest theme stays.
                switch (this.getResources().getConfiguration().uiMode & 48) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        this.setTheme(ResourceUtils.getStyleId(this, ThemeSettings.Mode.DARK.getStyleName()));
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        this.setTheme(ResourceUtils.getStyleId(this, ThemeSettings.Mode.LIGHT.getStyleName()));
                        break;
                }
        }

        super.onCreate(savedInstanceState);
        BaseBundle passedExtras = this.getIntent().getExtras();
        // When the extras or the address are missing, the activity logs and finishes before any
        // layout is set.
        if (passedExtras == null) {
            AppLog.error("Missing extras");
            this.finish();
        } else {
            String messageAddress = passedExtras.getString("EXTRA_MESSAGE_ADDRESS");
            if (messageAddress == null) {
                AppLog.error("Missing extra EXTRA_MESSAGE_ADDRESS");
                this.finish();
            } else {
                this.setContentView(ResourceUtils.getLayoutId(this, "sim_authsession_activity"));
                this.loadSession(messageAddress);
            }
        }
    }

    /**
     * ViewModelProvider returns the same SessionViewModel for this activity on each call, so the
     * repeated calls here share one instance and its state.
     */
    public SessionViewModel getViewModel() {
        return new ViewModelProvider(this, ViewModelFactoryProvider.getFactory()).get(SessionViewModel.class);
    }

    public final void loadSession(String messageAddress) {
        this.webView = (WebView) this.findViewById(ResourceUtils.getViewId(this, "webView"));
        // webView is looked up before observing because the callback, onSessionReady, uses it. The
        // address passed in is captured for that callback.
        this.getViewModel().observe(this.getViewModel().getAuthSession(), (session) -> {
            this.onSessionReady(messageAddress, session);
        });
    }

    public final void onSessionReady(String messageAddress, SessionResult session) {
        // The session value is cast to SessionData, so the delivered result must carry that type.
        // JavaScript is enabled before loadUrl so the page can run its scripts from the first
        // load.
        this.webView.setWebViewClient(new AuthWebViewClient(this, (SessionData)session.getValue(), this.getViewModel().getClientConfig()));
        this.webView.getSettings().setJavaScriptEnabled(true);
        ((AppCompatTextView)this.findViewById(ResourceUtils.getViewId(this, "close_button"))).setOnClickListener((view) -> {
            this.onCloseClicked(view);
        });
        this.webView.loadUrl(messageAddress);
    }
}
