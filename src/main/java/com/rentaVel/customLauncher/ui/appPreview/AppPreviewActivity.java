/*
 * Shows a web preview of an app whose address comes from the launching intent, finishing with a
 * dialog if none was given. The page runs with JavaScript enabled. It can close the screen through
 * a "MobilePreview" bridge object. Once each page finishes loading, a script hands it the view
 * model's token. CustomWebViewClient keeps navigation on the preview host, swallows key events and
 * clears the progress view on finish or error. onMAMDestroy blanks, pauses and destroys the
 * WebView before the activity is torn down.
 */
package com.rentaVel.customLauncher.ui.appPreview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.lifecycle.ViewModelProvider;

import com.rentaVel.customLauncher.ViewModelProviderFactory;
import com.rentaVel.customLauncher.ui.BaseActivity;
import com.rentaVel.customLauncher.utils.R;

import timber.log.Timber;

public class AppPreviewActivity extends BaseActivity<AppPreviewViewModel> {

    public static final String EXTRA_APP_PREVIEW_URL = "EXTRA_APP_PREVIEW_URL";

    private WebView webview;
    private View progressBar;
    private String urlToLoad;

    @Override
    public void onMAMCreate(Bundle savedInstanceState) {
        super.onMAMCreate(savedInstanceState);
        setContentView(R.getLayout(this, "sim_activity_app_preview"));

        initView();

        Intent intent = getIntent();
        // Without a URL the method returns before the WebView is configured, so only the failure
        // dialog is shown; its OK button finishes the activity.
        if (intent.getExtras() == null || intent.getExtras().getString(EXTRA_APP_PREVIEW_URL) == null) {
            Timber.w("Missing app preview url");
            showAppStartFailure();
            return;
        }
        urlToLoad = intent.getExtras().getString(EXTRA_APP_PREVIEW_URL);
        Timber.i("App preview url %s", urlToLoad);
        showProgress();

        webview.getSettings().setJavaScriptEnabled(true);
        // The token is read once here and captured by the client, so every later page load
        // receives this same value.
        webview.setWebViewClient(new CustomWebViewClient(getViewModel().getToken()));
        // Page scripts reach this object as window.MobilePreview, so MobilePreview.close() in the
        // page finishes the activity.
        webview.addJavascriptInterface(new MobilePreviewInterface(), "MobilePreview");
        webview.loadUrl(urlToLoad);
    }

    @Override
    protected AppPreviewViewModel getViewModel() {
        // ViewModelProvider returns the same instance scoped to this activity on every call, so
        // building a provider each time does not create new view models.
        return new ViewModelProvider(this, ViewModelProviderFactory.getInstance()).get(AppPreviewViewModel.class);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always leaves the preview instead of stepping back through the WebView's
            // history.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    void initView() {
        webview = findViewById(R.getId(this, "webView"));
        AppCompatImageButton refreshButton = findViewById(R.getId(this, "refreshButton"));
        progressBar = findViewById(R.getId(this, "progressIndicator"));

        refreshButton.setOnClickListener(v -> webview.reload());
    }

    @Override
    public void setObservers() {
        super.setObservers();
        getViewModel().getWebviewDebugging().observe(this, value -> {
            if (value != null) {
                // This static switch applies to every WebView in the process, not only this one,
                // and a null emission leaves the current setting unchanged.
                WebView.setWebContentsDebuggingEnabled(value);
            }
        });
    }

    private void showAppStartFailure() {
        new AlertDialog.Builder(this)
                .setMessage(R.localize(this, "report_app_preview_intent_failure"))
                .setCancelable(false)
                .setPositiveButton(R.localize(this, "ok"), (dialog, which) -> finish())
                .show();
    }

    void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onMAMDestroy() {
        webview.clearHistory();
        // Loading a blank page before pause and destroy stops the current page's scripts and
        // media; super runs last so the activity is still intact during cleanup.
        webview.loadUrl("about:blank");
        webview.onPause();
        webview.removeAllViews();
        webview.destroyDrawingCache();
        webview.destroy();
        webview = null;
        super.onMAMDestroy();
    }

    private class MobilePreviewInterface {
        @JavascriptInterface
        public void close() {
            finish();
        }
    }

    private class CustomWebViewClient extends WebViewClient {

        private String token;

        CustomWebViewClient(String token) {
            this.token = token;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            hideProgress();
            // Progress is hidden on any resource error, including one for a subresource while the
            // main page is still loading.
            Timber.e("onReceivedError\nrequest: %s\nerror: %s", request.getUrl().toString(), error.toString());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs on every finished page, so reloads and in-host navigations each post the token
            // again.
            invokeWebsocket();
            hideProgress();
        }

        private void invokeWebsocket() {
            // The script registers a callback that runs once the page's SAP UI core has
            // initialised, then posts an AE_InitScreenEditor message carrying the token to its own
            // window with target origin '*'.
            String formatter = "sap.ui.getCore().attachInit(function() {" +
                    "window.postMessage({" +
                    "name: 'AE_InitScreenEditor'," +
                    "data: {token: '%s'}" +
                    "}, '*');" +
                    "});";
            String fullJsString = String.format(formatter, token);
            evaluateJavascript(fullJsString, v -> Timber.d("invokeWebsocket: %s", v));
        }

        private void evaluateJavascript(String jsString, ValueCallback<String> callback) {
            webview.evaluateJavascript(jsString, callback);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            Timber.d("shouldOverrideKeyEvent: %s", event.toString());
            // Returning true tells the WebView not to handle any key event, leaving them all to
            // the activity.
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true blocks the load inside the WebView. For example, with urlToLoad on
            // host A, a link to host A loads normally, while a link to host B, or to a URI without
            // a host, is blocked and nothing else opens it.
            return (request.getUrl().getHost() == null ||
                    !request.getUrl().getHost().equals(Uri.parse(urlToLoad).getHost()));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Timber.d("onReceivedSslError\nhanlder: %s\nerror: %s", handler, error);
            // Invalid certificates are only accepted when trusting all certificates is enabled
            if (getViewModel().trustAllCerts()) {
                handler.proceed();
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }
    }
}
