/*
 * Hosts a business web app in a Cordova web view, started by one of three static launchers that
 * put the launch URL, app name and optional query parameters into intent extras. On create the
 * extras are read, the web view is built, and the page is loaded only after the view-model returns
 * the downloaded app (when a name is given) and then the certificate info. Observers on view-model
 * live data switch caching, debugging, console capture, an on-screen log panel, periodic log
 * upload and token pushes into the page through evaluateJavascript. Console messages pass from a
 * custom chrome client into the view-model, filtered by the chosen level. A handler loop uploads
 * pending logs at the set interval, and destroy stops it and sends what is left.
 */
package com.rentaVel.customLauncher.ui.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rentaVel.customLauncher.ViewModelProviderFactory;
import com.rentaVel.customLauncher.data.model.db.BusinessAppDB;
import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.data.model.rest.ServerConfigResult;
import com.rentaVel.customLauncher.ui.cordova.cdv.CordovaActivity;
import com.rentaVel.customLauncher.ui.cordova.logger.CustomLinearLayoutManager;
import com.rentaVel.customLauncher.ui.cordova.logger.LogAdapter;
import com.rentaVel.customLauncher.utils.AppConstants;
import com.rentaVel.customLauncher.utils.PathBuilder;
import com.rentaVel.customLauncher.utils.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Locale;

import org.apache.cordova.engine.SystemWebViewEngine;

import timber.log.Timber;

/**
 * Uses state inherited from CordovaActivity (appView, preferences, launchUrl, keepRunning);
 * webView is the Android view returned by init() and is used directly by most methods, so it has
 * to exist before any observer or loadUrl touches it.
 */
public class CustomCordovaActivity extends CordovaActivity {

  /**
   * Keys shared by the static launchers and read back in onMAMCreate; only the launch URL is
   * required, the other two may be absent.
   */
  private final static String EXTRA_LAUNCH_URL = "EXTRA_LAUNCH_URL";
  private final static String EXTRA_BUSINESS_APP_NAME = "EXTRA_BUSINESS_APP_NAME";
  private final static String EXTRA_BUSINESS_APP_PARAMS = "EXTRA_BUSINESS_APP_PARAMS";

  private CustomCordovaViewModel viewModel;
  private CustomWebViewClient webViewClient;
  private WebView webView;
  private String businessAppName;
  private BusinessAppDB businessAppItem;
  /**
   * The no-argument Handler binds to the looper of the thread that builds the activity, so
   * sendRunnable runs on the main thread.
   */
  private final Handler sendJsLogHandler = new Handler();
  private String launchParams = null;
  private boolean sendJSLogs = false;
  private boolean showJSLogs = false;
  /**
   * Upload period in milliseconds; the default 900000 ms is 15 minutes and is replaced when log
   * sending is switched on. A value of zero or less stops the loop from being scheduled and makes
   * each selected message send at once instead.
   */
  private int interval = 900000;
  /**
   * Reposts itself after every upload, so a single postDelayed starts a loop that only
   * removeCallbacks ends; interval is read on each round, so a new value takes effect from the
   * next one.
   */
  private final Runnable sendRunnable = new Runnable() {
    public void run() {
      getViewModel().sendWebViewLog(businessAppName);
      sendJsLogHandler.postDelayed(this, interval);
    }
  };
  /**
   * Threshold key read by isSelectedLogLevel; any value other than the info or warning keys means
   * errors only.
   */
  private String logLevel = "error_js_log_level";

  private RecyclerView logRecyclerView;
  private LogAdapter logAdapter;
  private CustomLinearLayoutManager logCustomLinearLayoutManager;
  private SlidingUpPanelLayout logSlidingUpPanelLayout;
  private AppCompatImageButton logExpandButton;
  private AppCompatImageButton logCollapseButton;
  private AppCompatImageButton logAnchorButton;

  /**
   * The launch URL is the app item's local index page; appParams, when given, later becomes the
   * URL's encoded query in loadUrl.
   */
  public static void startBusinessApp(Activity callingActivity, AppItem appItem, String appParams) {
    Intent intent = new Intent(callingActivity, CustomCordovaActivity.class);
    intent.putExtra(EXTRA_LAUNCH_URL, PathBuilder.getLocalLaunchIndexHtml(appItem));
    intent.putExtra(EXTRA_BUSINESS_APP_NAME, appItem.getName());
    if (appParams != null) {
      intent.putExtra(EXTRA_BUSINESS_APP_PARAMS, appParams);
    }
    callingActivity.startActivity(intent);
  }

  //Starts the OPA5 test of the app
  public static void startOpa5Test(Activity callingActivity, AppItem appItem, String appParams) {
    Intent intent = new Intent(callingActivity, CustomCordovaActivity.class);
    // Differs from startBusinessApp only in the index page that PathBuilder returns.
    intent.putExtra(EXTRA_LAUNCH_URL, PathBuilder.getLocalOpa5LaunchIndexHtml(appItem));
    intent.putExtra(EXTRA_BUSINESS_APP_NAME, appItem.getName());
    if (appParams != null) {
      intent.putExtra(EXTRA_BUSINESS_APP_PARAMS, appParams);
    }
    callingActivity.startActivity(intent);
  }

  /**
   * Sends no parameters; if businessAppName is null, onMAMCreate uses the URL itself as the app
   * name and skips the download lookup.
   */
  public static void launchUrl(Context context, final String launchUrl, String businessAppName) {
    final Intent intent = new Intent(context, CustomCordovaActivity.class);
    intent.putExtra(EXTRA_LAUNCH_URL, launchUrl);
    intent.putExtra(EXTRA_BUSINESS_APP_NAME, businessAppName);
    context.startActivity(intent);
  }

  @Override
  public void onMAMCreate(Bundle savedInstanceState) {
    super.onMAMCreate(savedInstanceState);
    Intent intent = getIntent();
    // Without a launch URL there is nothing to load, so the activity only shows the failure
    // dialog, whose OK button finishes it.
    if (intent.getExtras() == null || intent.getExtras().get(EXTRA_LAUNCH_URL) == null) {
      Timber.e("CustomCordovaActivity was started with missing IntentExtras\n%s", intent.toString());
      // The observers use the web view once the activity starts, so it is made, and stays empty
      this.webView = init();
      showAppStartFailure(R.localize(this, "report_cdv_intent_failure"));
    } else {
      // do not change the order of the methods, they depend on each other

      launchUrl = intent.getExtras().getString(EXTRA_LAUNCH_URL);

      // The guards keep these fields null when the extras are missing, which the branch choice
      // below relies on.
      if (intent.getExtras().getString(EXTRA_BUSINESS_APP_NAME) != null) {
        businessAppName = intent.getExtras().getString(EXTRA_BUSINESS_APP_NAME);
      }
      if (intent.getExtras().getString(EXTRA_BUSINESS_APP_PARAMS) != null) {
        launchParams = intent.getExtras().getString(EXTRA_BUSINESS_APP_PARAMS);
      }

      // Written into the Cordova preferences before init() builds the web view, together with the
      // values read above.
      preferences.set("useInternalCameraApp", getViewModel().getUseInternalCameraApp());

      // init() returns the Android web view that the rest of the class drives directly.
      if (appView == null) { // appView is null, set the init params
        this.webView = init();
      }

      Timber.w("WebView User Agent: %s", webView.getSettings().getUserAgentString());

      // Set red status bar if the connection is unsafe
      if (getViewModel().isConnectionUnsafe()) {
        getWindow().setStatusBarColor(Color.RED);
      }

      // A named app waits for the asynchronous lookup before loading; a bare URL loads at once and
      // doubles as the app name; with neither, start fails.
      if (businessAppName != null) {
        // loadUrl has to wait for this callback because the web view client built there receives
        // businessAppItem; a null result shows the failure dialog instead of loading.
        getViewModel().getDownloadedAppWithDependencies(businessAppName, businessAppItem -> {
          if (businessAppItem == null) {
            showAppStartFailure();
          } else {
            this.businessAppItem = businessAppItem;
            loadUrl(launchUrl);
          }
        });
        // Reported as soon as the lookup is requested, without waiting for its result.
        getViewModel().launchedBusinessApp(businessAppName);
      } else if (launchUrl != null) {
        businessAppName = launchUrl;
        loadUrl(launchUrl);
      } else showAppStartFailure();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    overridePendingTransition(R.getAnimation(this, "sim_anim_slide_in_right"), R.getAnimation(this, "sim_anim_slide_out_left"));
  }

  /**
   * The loop is cancelled before the final send so no further upload can be posted after destroy;
   * super runs last, and getViewModel returns the cached instance.
   */
  @Override
  public void onMAMDestroy() {
    // Update available apps
    getViewModel().updateAvailableApps();
    // Stop Logging events loop
    sendJsLogHandler.removeCallbacks(sendRunnable);
    // Send remaining logs
    getViewModel().sendWebViewLog(businessAppName);
    super.onMAMDestroy();
  }

  @Override
  public void setObservers() {
    super.setObservers();

    // File access is switched on in both branches; turning caching off clears the Cordova view's
    // cache first, then stops the WebView from using any cache.
    getViewModel().isWebViewCachingEnabled().observe(this, webViewCachingEnabled -> {
      if (webViewCachingEnabled == null) return;
      WebSettings settings = webView.getSettings();
      settings.setAllowFileAccess(true);
      if (webViewCachingEnabled) {
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getCacheDir().getPath());
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
      } else {
        appView.clearCache();
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
      }
    });

    getViewModel().isWebViewDebuggingEnabled().observe(this, (webViewDebuggingEnabled -> {
      if (webViewDebuggingEnabled == null) return;

      WebView.setWebContentsDebuggingEnabled(webViewDebuggingEnabled);
    }));

    getViewModel().getServerConfig().observe(this, this::setWindowName);

    // Ask the user whether to close the current app when another app is launched.
    // Answering yes closes the current app
    getViewModel().getApplicationLaunch().observe(this, appLaunch -> {
      if (appLaunch == null) return;
      // A launch request for the app already shown is consumed so it does not prompt again; for
      // another app, Yes finishes this activity and No consumes the request.
      if (appLaunch.getAppName().equals(businessAppName)) {
        getViewModel().removeApplicationLaunch();
        Timber.i("Ignoring app launch because app is already launched");
      } else {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.localize(this, "warning_switchAppTitle"));
        builder.setMessage(R.localizeHTML(this, "warning_switchApp", businessAppName, appLaunch.getAppName()));
        builder.setCancelable(false);
        builder.setPositiveButton(R.localize(this, "yes"), (dialog, which) -> finish());
        builder.setNegativeButton(R.localize(this, "no"), (dialog, which) -> {
          getViewModel().removeApplicationLaunch();
          dialog.dismiss();
        });
        builder.create().show();
      }
    });

    // Only a true value swaps in the capturing chrome client; false or null leaves the current
    // client in place.
    getViewModel().getCaptureJsLogs().observe(this, (captureJsLogs -> {
      if (captureJsLogs == null || !captureJsLogs) return;
      // Replace default ChromeClient with own
      addCustomSystemWebChromeClient((SystemWebViewEngine) appView.getEngine());
    }));

    // showJSLogs decides whether captured messages are added to the on-screen list; the panel is
    // built when the value is true.
    getViewModel().isJsLogViewEnabled().observe(this, (enabled -> {
      showJSLogs = enabled != null && enabled;
      if (!showJSLogs) return;
      addJsLogListView();
    }));

    // Pending rounds are always cancelled first, so repeated changes never run two loops side by
    // side. The interval setting is in minutes, e.g. 5 gives 5 × 60 × 1000 = 300000 ms; it and the
    // level are read once per change, not observed.
    getViewModel().isSendJsLogsEnabled().observe(this, (enabled -> {
      sendJSLogs = enabled != null && enabled;
      sendJsLogHandler.removeCallbacks(sendRunnable);
      if (sendJSLogs) {
        interval = (getViewModel().getSendJsLogInterval().getValue() != null ? getViewModel().getSendJsLogInterval().getValue() : AppConstants.DefaultSettings.SEND_JS_LOGS_INTERVAL) * 60 * 1000;
        logLevel = getViewModel().getSendJsLogLevel().getValue() != null ? getViewModel().getSendJsLogLevel().getValue() : "error_js_log_level";

        // Start Logging loop
        if (interval > 0)
          sendJsLogHandler.postDelayed(sendRunnable, interval);
      }
    }));

    getViewModel().getTokenLive().observe(this, (newToken -> {
      if (newToken != null) updateTokenInWebView(newToken);
    }));

    setSystemMessageObserver();
  }

  /**
   * Each console message takes two separate paths: the on-screen list gets every message while the
   * panel is enabled, while the upload queue gets only messages passing the level filter.
   */
  private void addCustomSystemWebChromeClient(SystemWebViewEngine engine) {

    webView.setWebChromeClient(new CustomSystemWebChromeClient(engine, (l) -> {
      if (showJSLogs)
        getViewModel().addConsoleLog(l);
      if (sendJSLogs && isSelectedLogLevel(l)) {
        getViewModel().addPendingConsoleMessage(l);
        // Immediately send logs if interval set to 0 min
        if (interval <= 0) getViewModel().sendWebViewLog(businessAppName);
      }
    }));
  }

  @Override
  public void loadUrl(String url) {
    Timber.v("Webview UA: %s", webView.getSettings().getUserAgentString());
    Timber.v("loadUrl %s", url);

    // keepRunning defaults to true when the preference is not set.
    keepRunning = preferences.getBoolean("KeepRunning", true);

    this.webView.getSettings().setAllowUniversalAccessFromFileURLs(true);

    // The certificate lookup is asynchronous, so building the client and loading happen in its
    // callback; any exception there, such as a missing result, ends in the failure dialog.
    getViewModel().getCertInfo(this.getViewModel().getPersistedCertAlias(), certInfoResult -> {
      try {
        // encodedQuery sets the query as given without encoding it, e.g. index.html with params
        // a=1&b=2 becomes index.html?a=1&b=2.
        Uri u = launchParams != null ? Uri.parse(url).buildUpon().encodedQuery(launchParams).build() : Uri.parse(url);
        webViewClient = new CustomWebViewClient((SystemWebViewEngine) appView.getEngine(), getViewModel().getSimplifierHost(), getViewModel().isConnectionUnsafe(), certInfoResult.getSuccessData(), businessAppItem);
        this.webView.setWebViewClient(webViewClient);

        // Mark the renderer process as important
        if (Build.VERSION.SDK_INT >= 26) webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false);

        // Load the url with the launch params into the Cordova view
        appView.loadUrlIntoView(u.toString(), true);

      } catch (Exception e) {
        Timber.e(e);
        showAppStartFailure();
      }
    });
  }

  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(R.getAnimation(this, "sim_anim_slide_in_left"), R.getAnimation(this, "sim_anim_slide_out_right"));
  }

  @Override
  public CustomCordovaViewModel getViewModel() {
    // Kept from the first call, so that onMAMDestroy still reaches the collected logs after the
    // view-model store has been cleared.
    if (viewModel == null) {
      viewModel = new ViewModelProvider(this, ViewModelProviderFactory.getInstance()).get(CustomCordovaViewModel.class);
    }
    return viewModel;
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    // On the first history entry (index 0), or an empty list (-1), Back asks to close the app
    // instead of navigating; the key is consumed by returning true.
    WebBackForwardList history = this.webView.copyBackForwardList();
    // backButton
    if (keyCode == KeyEvent.KEYCODE_BACK && history.getCurrentIndex() < 1) {
      showAppCloseConfirm();
      return true;
    } else return super.onKeyDown(keyCode, event);
  }

  private void setWindowName(ServerConfigResult.Result configResult) {
    // Gson renders the config as a JSON literal inside the script, which the page turns back into
    // a string for window.name; the result is ignored.
    String fnCall = String.format("(function(){window.name = JSON.stringify(%s);return window.name;})()", new Gson().toJson(getViewModel().getWebViewConfig(configResult, businessAppName)));
    execWebViewCommand(fnCall, s -> {
    });
  }

  private void updateTokenInWebView(String newToken) {
    // The token is passed as an escaped JSON string literal
    String fnCall = String.format("Simplifier._updateToken(%s)", new Gson().toJson(newToken));
    execWebViewCommand(fnCall, s -> {
    });
  }

  private void updateRemainingTokenLifetime(int remainingTime) {
    // A positive lifetime is passed as a number, e.g. 120 gives
    // _updateRemainingTokenLifetime(120); zero or negative passes JavaScript null.
    String fnCall = String.format(Locale.getDefault(), "Simplifier._updateRemainingTokenLifetime(%s)", remainingTime > 0 ? remainingTime : "null");
    execWebViewCommand(fnCall, s -> {
    });
  }

  @Override
  protected void onHandleTimeUpdated(int remainingTime) {
    // Notify webView about remaining token lifetime
    updateRemainingTokenLifetime(remainingTime);
  }

  /**
   * evaluateJavascript has to run on the UI thread, so every call is posted there whatever thread
   * the caller is on.
   */
  private void execWebViewCommand(String fnCall, ValueCallback<String> callback) {
    runOnUiThread(() -> webView.evaluateJavascript(fnCall, callback));
  }

  private void showAppCloseConfirm() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.localize(this, "close_application"));
    builder.setPositiveButton(R.localize(this, "yes"), (dialog, which) -> finish());
    builder.setNegativeButton(R.localize(this, "no"), (dialog, which) -> dialog.dismiss());
    builder.create().show();
  }

  private void showAppStartFailure(String errorDescription) {
    // A null description falls back to the generic intent-failure text; the dialog cannot be
    // cancelled, so OK, which finishes the activity, is the only way out.
    new AlertDialog.Builder(this).setMessage(errorDescription == null ? R.localize(this, "report_cdv_intent_failure") : errorDescription).setCancelable(false).setPositiveButton(R.localize(this, "ok"), (dialog, id) -> finish()).show();
  }

  private void showAppStartFailure() {
    showAppStartFailure(null);
  }

  private void addJsLogListView() {
    // Moves the frame holding the Cordova view under a new sliding panel that replaces all
    // children of its linear-layout grandparent; the casts assume that view tree, and any
    // exception is only logged.
    try {
      // Save original app view
      FrameLayout appViewParent = (FrameLayout) appView.getView().getParent();
      LinearLayout
        appViewGrandparent = (LinearLayout) appView.getView().getParent().getParent();
      // Remove all views from parent
      appViewGrandparent.removeAllViews();
      // Create new top layer (SlidingUpPanel)
      logSlidingUpPanelLayout = new SlidingUpPanelLayout(this);
      // The panel slides up from the bottom, an anchor point of 0.5f stops it at half height, and
      // a fully transparent fade colour leaves the app view undimmed.
      logSlidingUpPanelLayout.setGravity(Gravity.BOTTOM);
      logSlidingUpPanelLayout.setCoveredFadeColor(0x00000000);
      logSlidingUpPanelLayout.setAnchorPoint(0.5f);
      logSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
      // Add original app view layer
      logSlidingUpPanelLayout.addView(appViewParent);
      // Add log panel layer
      ConstraintLayout logLayout = (ConstraintLayout) LayoutInflater.from(this).inflate(R.getLayout(this, "sim_console_log_list"), null);
      logSlidingUpPanelLayout.addView(logLayout);
      // Add new top layer to parent view
      appViewGrandparent.addView(logSlidingUpPanelLayout);

      logRecyclerView = appViewGrandparent.findViewById(R.getId(this, "logListView"));
      logExpandButton = appViewGrandparent.findViewById(R.getId(this, "expandButton"));
      logCollapseButton = appViewGrandparent.findViewById(R.getId(this, "collapseButton"));
      logAnchorButton = appViewGrandparent.findViewById(R.getId(this, "anchorButton"));

      // Reversed layout keeps the newest entries at the bottom; scrolling starts disabled because
      // the panel starts collapsed.
      logCustomLinearLayoutManager = new CustomLinearLayoutManager(this, RecyclerView.VERTICAL, true);
      logRecyclerView.setLayoutManager(logCustomLinearLayoutManager);
      logCustomLinearLayoutManager.setScrollEnabled(false);

      logAdapter = new LogAdapter();
      logRecyclerView.setAdapter(logAdapter);

      // While collapsed, scrolling is enabled only long enough to jump to the last item; when
      // open, the list follows new entries only while its scroll offset is 0, so a user who has
      // scrolled away is not moved.
      getViewModel().getConsoleLogs().observe(this, (logList -> {
        logAdapter.submitList(logList);
        logAdapter.notifyDataSetChanged();
        // Limit auto-scroll when LogPanel is Collapsed or when scroll reached bottom
        if (logSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
          logCustomLinearLayoutManager.setScrollEnabled(true);
          logRecyclerView.scrollToPosition(logAdapter.getItemCount() - 1);
          logCustomLinearLayoutManager.setScrollEnabled(false);
        } else if (logRecyclerView.computeVerticalScrollOffset() == 0) {
          logRecyclerView.scrollToPosition(logAdapter.getItemCount() - 1);
        }
      }));

      logSlidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
          // DRAGGING is skipped so the buttons keep their last state until the panel settles;
          // states without a case, such as hidden, change nothing.
          if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) return;

          switch (newState) {
            case COLLAPSED: {
              logExpandButton.setVisibility(View.GONE);
              logCollapseButton.setVisibility(View.GONE);
              logAnchorButton.setVisibility(View.GONE);
              // Forbid RecyclerView scroll in COLLAPSED state; only auto-scroll down
              logCustomLinearLayoutManager.setScrollEnabled(true);
              logRecyclerView.scrollToPosition(logAdapter.getItemCount() - 1);
              logCustomLinearLayoutManager.setScrollEnabled(false);
              // A null drag view lets the whole panel be dragged, whereas the open states limit
              // dragging to the anchor button so the list itself can scroll.
              logSlidingUpPanelLayout.setDragView(null);
              break;
            }
            case ANCHORED: {
              logExpandButton.setVisibility(View.VISIBLE);
              logCollapseButton.setVisibility(View.VISIBLE);
              logAnchorButton.setVisibility(View.GONE);
              // Allow RecyclerView scroll in ANCHORED and auto-scroll down
              logCustomLinearLayoutManager.setScrollEnabled(true);
              logRecyclerView.scrollToPosition(logAdapter.getItemCount() - 1);
              logSlidingUpPanelLayout.setDragView(logAnchorButton);
              break;
            }
            case EXPANDED: {
              logExpandButton.setVisibility(View.GONE);
              logCollapseButton.setVisibility(View.GONE);
              logAnchorButton.setVisibility(View.VISIBLE);
              // Allow RecyclerView scroll in EXPANDED and auto-scroll down
              logCustomLinearLayoutManager.setScrollEnabled(true);
              logRecyclerView.scrollToPosition(logAdapter.getItemCount() - 1);
              logSlidingUpPanelLayout.setDragView(logAnchorButton);
              break;
            }
          }
        }
      });

      logCollapseButton.setOnClickListener(v -> logSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));
      logExpandButton.setOnClickListener(v -> logSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED));
      logAnchorButton.setOnClickListener(v -> logSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED));
    } catch (Exception e) {
      Timber.e(e, "addJsLogListView");
    }
  }

  /**
   * The info key selects every known level, the warning key selects warnings and errors, and any
   * other key selects errors only; e.g. with the warning key a LOG message returns false and an
   * ERROR returns true.
   */
  private boolean isSelectedLogLevel(ConsoleMessage item) {
    switch (item.messageLevel()) {
      case TIP:
      case DEBUG:
      case LOG:
        return logLevel.equals("info_js_log_level");
      case WARNING:
        return logLevel.equals("info_js_log_level") || logLevel.equals("warning_js_log_level");
      case ERROR:
        return true;
      default:
        Timber.w("Unknown log level %s", item.messageLevel());
        return false;
    }
  }
}
