/*
 * Runs the launcher's main screen: a four-tab ViewPager of app-list and settings fragments, header
 * buttons for logout, build info and QR preview scanning, and many view-model LiveData observers
 * that drive badges, loading indicators and dialogs. An app reaches the screen either as a launch
 * request with URI parameters or as a configured auto-start app. Either path goes through
 * showAppStartTimer and then startBusinessApp, which may wait for an update before it hands off to
 * CustomCordovaActivity. Most observers are one-shot: they act on the first non-null value and
 * then remove themselves. The static initialActivityStart flag is shared across instances and
 * decides whether auto start is still pending.
 */
package com.rentaVel.customLauncher.ui.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.test.espresso.idling.CountingIdlingResource;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.zxing.client.android.CaptureActivity;
import com.rentaVel.customLauncher.SimplifierApplication;
import com.rentaVel.customLauncher.ViewModelProviderFactory;
import com.rentaVel.customLauncher.data.model.APMActionStatus;
import com.rentaVel.customLauncher.data.model.AppLaunch;
import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.data.model.rest.AuthResponse;
import com.rentaVel.customLauncher.data.model.rest.ResultWrapper;
import com.rentaVel.customLauncher.ui.BaseActivity;
import com.rentaVel.customLauncher.ui.app.fragments.AboutDialog;
import com.rentaVel.customLauncher.ui.app.fragments.AppListBrowseFragment;
import com.rentaVel.customLauncher.ui.app.fragments.AppListInstalledFragment;
import com.rentaVel.customLauncher.ui.app.fragments.AppListUpdateFragment;
import com.rentaVel.customLauncher.ui.app.fragments.SettingsFragment;
import com.rentaVel.customLauncher.ui.appPreview.AppPreviewActivity;
import com.rentaVel.customLauncher.ui.cordova.CustomCordovaActivity;
import com.rentaVel.customLauncher.utils.Helper;
import com.rentaVel.customLauncher.utils.PathBuilder;
import com.rentaVel.customLauncher.utils.R;
import com.rentaVel.customLauncher.utils.appPackageManager.APMService;
import com.rentaVel.customLauncher.utils.webSocket.WebSocketRepo;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * TODO improve documentation, remove any -> determine data type
 * TODO possible change of style handling for tabs to avoid deprecation
 */
public class SimplifierActivity extends BaseActivity<SimplifierViewModel> {
    /**
     * Boolean intent extra read in onMAMCreate; when true the pager opens on the settings tab and
     * initialActivityStart is cleared, so no auto start runs after that recreation.
     */
    public static final String EXTRA_THEME_CHANGED = "EXTRA_THEME_CHANGED";

    /**
     * Tab indices must match the order of the addFragment calls in initViewPager; they feed
     * setBadgeCount, setCurrentItem and the onPageSelected switch.
     */
    private static final int installTab = 0;
    private static final int browseTab = 1;
    private static final int updateTab = 2;
    private static final int settingsTab = 3;

    /**
     * Request code passed to startActivityForResult in scanPreviewQRCode and matched again in
     * onMAMActivityResult.
     */
    private static final int SCAN_PREVIEW_CODE = 56493;

    /**
     * Static, so it outlives a single activity instance; true means the auto-start check has not
     * run yet. It is cleared once a launch or auto-start value is handled and set back to true in
     * finish.
     */
    private static boolean initialActivityStart = true;

    /**
     * Created only by getAPMIdlingResource; while it is null, APM status changes are not counted.
     */
    private @Nullable
    CountingIdlingResource apmIdlingResource = null;
    private AppBarLayout appBarLayout;
    private AppCompatButton logoutButton;
    private AppCompatImageButton previewButton;
    private AppCompatImageButton buildInfoButton;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Holds whichever install or auto-start dialog is currently up, so that finish and onMAMPause
     * can dismiss it.
     */
    private AlertDialog alertDialog;

    @Override
    public void onMAMCreate(Bundle savedInstanceState) {
        super.onMAMCreate(savedInstanceState);

        // Layout and view ids are resolved by name through the R helper, so the string names must
        // match the layout resources.
        setContentView(R.getLayout(this, "sim_simplifier_activity"));

        // check for theme changed intent extra
        boolean themeChanged = getIntent().getBooleanExtra(EXTRA_THEME_CHANGED, false);
        // Worked cases: themeChanged true always gives false; themeChanged false keeps the
        // previous value. Once the flag is false it stays false until finish sets it back to true.
        initialActivityStart = !themeChanged && initialActivityStart; // consumes current state

        // Must run after setContentView, because initView looks up views with findViewById.
        initView(themeChanged);
    }

    /**
     * A new provider is built on each call, but ViewModelProvider returns the same
     * SimplifierViewModel instance from this activity's store. Every getViewModel() call in this
     * class therefore shares one view model.
     */
    @Override
    public SimplifierViewModel getViewModel() {
        ViewModelProvider.Factory factory = ViewModelProviderFactory.getInstance();
        return new ViewModelProvider(this, factory).get(SimplifierViewModel.class);
    }

    @Override
    public void onMAMResume() {
        super.onMAMResume();
    }

    @Override
    public void onMAMActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        // Only the QR preview scan result is handled here; every other request code goes to the
        // base class.
        switch (requestCode) {
            case SCAN_PREVIEW_CODE:
                // A cancelled scan or a missing result intent is ignored and shows no message.
                if (resultCode != RESULT_CANCELED && intent != null) {
                    String rawData = intent.getStringExtra("SCAN_RESULT");
                    // The scanned text goes through decrypt. A null URL or an empty external form
                    // both produce the same login error toast.
                    URL previewUrl = getViewModel().decrypt(rawData);
                    URL baseUrl = getViewModel().getServerUrl();

                    if (previewUrl == null) {
                        Toast.makeText(getApplicationContext(), R.localize(this, "qr_code_login_error"), Toast.LENGTH_SHORT).show();
                    } else if (previewUrl.toExternalForm().isEmpty()) {
                        Toast.makeText(getApplicationContext(), R.localize(this, "qr_code_login_error"), Toast.LENGTH_SHORT).show();
                    } else if (baseUrl == null || !previewUrl.getHost().equals(baseUrl.getHost())) {
                        Toast.makeText(getApplicationContext(), R.localize(this, "error_preview_qr_host_invalid", previewUrl.getHost()), Toast.LENGTH_LONG).show();
                    } else {
                        showAppPreview(previewUrl);
                    }
                }
                break;

            default:
                super.onMAMActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    @Override
    public void finish() {
        // Resetting the static flag means the next fresh start of this activity checks auto start
        // again.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        initialActivityStart = true;
        super.finish();
    }

    @Override
    public void onMAMPause() {
        // Dismissing the auto-start countdown dialog fires its dismiss listener, which cancels the
        // timer. Leaving the screen therefore stops a pending app start.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        super.onMAMPause();
    }

    @Override
    public void onMAMDestroy() {
        // The adapter is detached and the pager reference dropped before the base class tears
        // down.
        viewPager.setAdapter(null);
        viewPager = null;
        super.onMAMDestroy();

        getViewModel().setTokenRepoListener(null);
    }

    void initView(boolean themeChanged) {
        logoutButton = findViewById(R.getId(this, "logoutButton"));
        // The logout button reuses the back-press flow, so it shows the same confirmation dialog
        // that depends on APM state.
        logoutButton.setOnClickListener(v -> onBackPressed());

        buildInfoButton = findViewById(R.getId(this, "buildInfoButton"));
        buildInfoButton.setOnClickListener(v -> showBuildInfoDialog());

        previewButton = findViewById(R.getId(this, "previewButton"));
        previewButton.setOnClickListener(v -> scanPreviewQRCode());

        appBarLayout = findViewById(R.getId(this, "appbar"));

        // The status bar turns red when the view model reports an unsafe connection.
        if (getViewModel().isConnectionUnsafe())
            getWindow().setStatusBarColor(Color.RED);

        initViewPager(this, themeChanged);
    }

    private static boolean launchCdvTestUrl(View view) {
        // Opens the Cordova test URL from the clicked view's context and always returns false.
        CustomCordovaActivity.launchUrl(view.getContext(), PathBuilder.getCdvTestUrl(), null);
        return false;
    }

    /**
     * Initialize custom {@link ViewPager} with {@link SectionsPageAdapter}
     *
     * @param context      used to access layout resources
     * @param themeChanged if true then display settings section
     */
    private void initViewPager(Context context, boolean themeChanged) {
        viewPager = findViewById(R.getId(context, "container"));
        tabLayout = findViewById(R.getId(context, "tabs"));

        // Insertion order fixes the page positions: 0 installed, 1 browse, 2 updates, 3 settings,
        // matching the tab constants.
        SectionsPageAdapter pageAdapter = new SectionsPageAdapter(getSupportFragmentManager());
        pageAdapter.addFragment(AppListInstalledFragment.newInstance(), R.localize(context, "installed"));
        pageAdapter.addFragment(AppListBrowseFragment.newInstance(), R.localize(context, "browse_apps"));
        pageAdapter.addFragment(AppListUpdateFragment.newInstance(), R.localize(context, "updates"));
        pageAdapter.addFragment(SettingsFragment.newInstance(), R.localize(context, "settings"));

        viewPager.setAdapter(pageAdapter);
        // With four pages, a limit of 4 keeps every fragment alive while the user swipes, because
        // at most three other pages exist.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setViewPager(viewPager);

        // Show settings tab fragment on theme change
        if (themeChanged) {
            // Focus and show settings fragment after restart
            viewPager.setCurrentItem(settingsTab);
        }

        // Add page change listener
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                // On every page change the keyboard is closed and the app bar is expanded again,
                // so a collapsed header does not carry over to the next tab.
                closeKeyboard();
                SimplifierActivity.this.viewPager.getChildAt(pos).requestFocus();
                appBarLayout.setExpanded(true);

                // Opening the installed or updates tab resets that tab's counter in the view
                // model. The count observers then call setBadgeCount, which hides the badge.
                switch (pos) {
                    case installTab:
                        getViewModel().resetCountNewApps();
                        break;
                    case updateTab:
                        getViewModel().resetCountUpdatableApps();
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void setObservers() {
        super.setObservers();
        // Check websocket connection status for indicator button
        getViewModel().getSocketConnectionState().observe(this, status -> {
            // A null connection state leaves the current icon as it is.
            if (status != null)
                buildInfoButton.setImageResource(
                        (status == WebSocketRepo.ConnectionState.CONNECTED) ?
                                R.getDrawable(this, "sim_connected_button") :
                                R.getDrawable(this, "sim_disconnected_button"));
        });

        // Check if dev mode enabled and display preview button
        getViewModel().isActiveDevMode().observe(this, isDevMode -> {
            if (isDevMode != null)
                previewButton.setVisibility(isDevMode ? View.VISIBLE : View.GONE);
        });

        // Both counters feed setBadgeCount with their tab index; a null count is treated as zero
        // there.
        getViewModel().getCountNewApps().observe(this,
                count -> setBadgeCount(installTab, count));
        getViewModel().getCountUpdatableApps().observe(this,
                count -> setBadgeCount(updateTab, count));

        // APM Service action observer
        getViewModel().getApmActionStatus().observe(this, apmActionStatus -> {
            if (apmActionStatus == null) return;

            // Actions not listed here do nothing in the UI but still update the idling resource
            // below.
            switch (apmActionStatus.getAction()) {
                case MSG_MIGRATE_TO_VFS:
                    handleMigrateToVFSStatus(apmActionStatus);
                    break;
                case MSG_DELETE_MODULES:
                case MSG_DELETE_ALL_BA:
                    handleClearStorageAction(apmActionStatus);
                    break;
            }

            updateEspressoIdlingResource(apmActionStatus);
        });

        // App launch observer
        getViewModel().getApplicationLaunch().observe(this, launch -> {
            // A pending launch request takes priority over auto start and clears the first-start
            // flag. Auto start is checked only when there is no launch and the flag is still true.
            if (launch != null) {
                handleAppLaunchRequest(launch);
                initialActivityStart = false;
            } else if (initialActivityStart) {
                // Only check auto start if App launch is not available at startup.
                getViewModel().getAutoStartApp().observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String value) {
                        // A null value means the setting is not known yet, so the observer stays
                        // attached; an empty value clears the flag without starting any app.
                        if (value == null) return;

                        // Consume app auto start action and stop other observers
                        getViewModel().getAutoStartApp().removeObserver(this);

                        if (!value.isEmpty()) {
                            handleAutoStartAppRequest(new AppLaunch(value));
                        }
                        initialActivityStart = false;
                    }
                });
            }
        });

        // Set system messages observer
        setSystemMessageObserver();
    }

    @Override
    public void onBackPressed() {
        // Back press never calls super; it only opens a dialog. The current APM action is read
        // once to choose between the plain logout dialog and the busy dialog.
        getViewModel().getCurrentApmAction().observe(this, new Observer<APMService.Actions>() {
            @Override
            public void onChanged(APMService.Actions action) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SimplifierActivity.this);
                // No background APM work: yes logs out, no closes the dialog, and exit finishes
                // the whole application.
                if (action == APMService.Actions.NONE) {
                    builder.setMessage(R.localize(SimplifierActivity.this, "logoutAppDialog"))
                            .setPositiveButton(R.localize(SimplifierActivity.this, "yes"),
                                    (dialog, which) -> getViewModel().logoutUser())
                            .setNegativeButton(R.localize(SimplifierActivity.this, "no"),
                                    (dialog, which) -> dialog.dismiss())
                            .setNeutralButton(R.localize(SimplifierActivity.this, "exit"),
                                    (dialog, which) ->
                                            ((SimplifierApplication) getApplication()).finishApplication());
                } else {
                    // handle background processing
                    builder.setMessage(R.localize(SimplifierActivity.this, "logoutAppDialog_apm_service_busy"))
                            .setNeutralButton(R.localize(SimplifierActivity.this, "cancel"), (dialog, which) -> dialog.dismiss())
                            .setPositiveButton(R.localize(SimplifierActivity.this, "confirm"), (dialog, which) -> {
                                // This observer stays attached. While an action is running it
                                // shows the blocking indicator and cancels the task and queue.
                                // When the action later reports NONE, it logs the user out.
                                getViewModel().getCurrentApmAction()
                                        .observe(SimplifierActivity.this, currentAction -> {
                                            if (currentAction == APMService.Actions.NONE) {
                                                getViewModel().logoutUser();
                                            } else {
                                                showBlockingLoadingIndicator(SimplifierActivity.this);
                                                getViewModel().cancelApmTaskAndQueue();
                                            }
                                        });
                            });
                }
                builder.create().show();

                // Remove observer otherwise we have a memory leak
                getViewModel().getCurrentApmAction().removeObserver(this);
            }
        });
    }

    private void setBadgeCount(int tabIdx, @Nullable Integer count) {
        count = (count != null) ? count : 0;
        View tab = tabLayout.getTabAt(tabIdx); // tab container
        if (tab != null) {
            TextView badge = tab.findViewById(R.getId(this, "badge"));

            if (badge == null) {
                Timber.e("Tried to update badge but badge is not available");
                return;
            }

            // TABS
            View badgeContainer = tab.findViewById(R.getId(this, "badgeContainer"));
            if (badgeContainer == null) {
                Timber.e("Tried to update badgeContainer but container is not available");
                return;
            }

            // Worked cases: count 3 on an unselected tab shows "3"; count 12 shows "9+". A
            // selected tab, or a count of 0, hides the badge.
            if (count > 0 && !tab.isSelected()) {
                String countStr = (count > 9) ? "9+" : Integer.toString(count);
                badge.setText(countStr);

                badgeContainer.setVisibility(View.VISIBLE);
            } else {
                badge.setText("0");
                badgeContainer.setVisibility(View.GONE);

                // Reached only for a negative count on an unselected tab; the badge stays hidden
                // and a warning is logged.
                if (count != 0 && !tab.isSelected())
                    Timber.w("Tried to update badge but badge count isn't a allowed value");
            }
        }
    }

    /**
     * Shows about dialog with version info.
     */
    private void showBuildInfoDialog() {
        // Any about dialog already showing under the class-name tag is dismissed first, so
        // repeated taps do not stack dialogs.
        DialogFragment aboutDialog = (DialogFragment) getSupportFragmentManager().
                findFragmentByTag(AboutDialog.class.getName()); //try find a existing dialog

        if (aboutDialog != null) aboutDialog.dismiss();     //if dialog exist then dismiss it

        aboutDialog = new AboutDialog(); //create dialog instance
        aboutDialog.show(getSupportFragmentManager(), AboutDialog.class.getName());
    }

    private void scanPreviewQRCode() {
        // Extras configure the zxing capture screen: back camera, QR codes only, no history, beep
        // on scan. setPackage limits the intent to this app's own package, so the bundled scanner
        // receives it.
        Intent scanPreviewIntent = new Intent(SimplifierActivity.this, CaptureActivity.class);
        scanPreviewIntent.setAction("com.google.zxing.client.android.SCAN");
        scanPreviewIntent.addCategory(Intent.CATEGORY_DEFAULT);
        scanPreviewIntent.putExtra("SCAN_CAMERA_ID", 0); // back camera
        scanPreviewIntent.putExtra("SHOW_FLIP_CAMERA_BUTTON", true);
        scanPreviewIntent.putExtra("SHOW_TORCH_BUTTON", true);
        scanPreviewIntent.putExtra("TORCH_ON", false);
        scanPreviewIntent.putExtra("SAVE_HISTORY", false);
        scanPreviewIntent.putExtra("BEEP_ON_SCAN", true);
        scanPreviewIntent.putExtra("SCAN_FORMATS", "QR_CODE");
        scanPreviewIntent.setPackage(getPackageName());
        startActivityForResult(scanPreviewIntent, SCAN_PREVIEW_CODE);
    }

    private void showAppPreview(URL previewUrl) {
        // Splitting keeps an empty first element for the leading slash. For a path like
        // "/a/b/c/name" the array is ["", "a", "b", "c", "name"], so index 4 is the fourth path
        // segment.
        String[] urlParts =
                previewUrl.getPath().split("/");

        // Shorter paths skip the live-preview call but still open the preview activity.
        if (urlParts.length >= 5) {
            // Try to live preview business app
            String appName = urlParts[4];
            getViewModel().livePreviewBusinessApp(appName);
        }
        Timber.d("showAppPreview: %s", previewUrl);
        Intent previewIntent = new Intent(this, AppPreviewActivity.class);
        previewIntent.putExtra("EXTRA_APP_PREVIEW_URL", previewUrl.toExternalForm());
        startActivity(previewIntent);
    }

    /**
     * Handles request to auto start a downloaded and installed business app
     *
     * @param appLaunch containing the app name to auto start
     */
    private void handleAutoStartAppRequest(AppLaunch appLaunch) {
        final String appName = appLaunch.getAppName();
        final LiveData<AppItem> appItemLiveData = getViewModel().getDownloadedApp(appName);
        // The observer removes itself on the first value, even a null one. An app that is not
        // downloaded therefore produces the not-found toast at once and is not retried.
        appItemLiveData.observe(this, new Observer<AppItem>() {
            @Override
            public void onChanged(@Nullable AppItem appItem) {
                appItemLiveData.removeObserver(this);

                if (appItem != null) {
                    // App is downloaded and installed continue auto start
                    showAppStartTimer(appItem, null);
                } else {
                    // TODO handle available but not installed app
                    Toast.makeText(getApplicationContext(), R.localizeHTML(SimplifierActivity.this, "app_not_found", appLaunch.getAppName()), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Handles App launch URI request with parameters.
     *
     * @param appLaunch containing the app name and URI parameters
     */
    private void handleAppLaunchRequest(AppLaunch appLaunch) {
        final String appName = appLaunch.getAppName();
        final String params = appLaunch.getUriParams();

        // App launched
        final LiveData<AppItem> appItemLiveData = getViewModel().getDownloadedApp(appName);
        // Unlike auto start, this observer is removed only once an installed app arrives. Each
        // null value instead starts a lookup in the remote list of available apps.
        appItemLiveData.observe(this, new Observer<AppItem>() {
            @Override
            public void onChanged(@Nullable AppItem appItem) {
                if (appItem != null) {
                    // App is downloaded and installed continue auto start
                    appItemLiveData.removeObserver(this);
                    showAppStartTimer(appItem, params);
                    // Marks the launch request as consumed in the view model after the countdown
                    // dialog is set up.
                    getViewModel().removeApplicationLaunch(); // consume application launch URI
                } else {
                    // Check available apps
                    final LiveData<ResultWrapper<AuthResponse>> remoteAppLiveData = getViewModel().getAvailableApps();
                    remoteAppLiveData.observe(SimplifierActivity.this, new Observer<ResultWrapper<AuthResponse>>() {
                        @Override
                        public void onChanged(@Nullable ResultWrapper<AuthResponse> result) {
                            // LOADING results are skipped; the first finished result detaches the
                            // observer, whether it succeeded or failed.
                            if (result != null && !result.getStatus().equals(ResultWrapper.STATUS.LOADING)) {
                                remoteAppLiveData.removeObserver(this);
                                if (result.getStatus().equals(ResultWrapper.STATUS.SUCCESS) && result.getData() != null) {
                                    // Try to find requested app in all available apps
                                    AppItem availableApp = null;
                                    // Linear search by exact name; the first match wins.
                                    for (AppItem app : result.getData().getApps()) {
                                        if (app.getName().equals(appName)) {
                                            availableApp = app;
                                            break;
                                        }
                                    }

                                    // Check if app is not found
                                    if (availableApp == null) {
                                        Timber.w("App with name %s seems not to exist", appName);
                                        Toast.makeText(getApplicationContext(), R.localizeHTML(getApplicationContext(), "app_not_found", appName), Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    // Continue with install and launch app action
                                    showInstallLaunchApp(availableApp, params);
                                } else {
                                    // An error, or a success without data, gives the same toast as
                                    // an unknown app name.
                                    Toast.makeText(SimplifierActivity.this, R.localizeHTML(SimplifierActivity.this, "app_not_found", appName), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows dialog to let user decide start download, install and auto start requested app or
     * cancel.
     *
     * @param app    AppItem object of current requested app
     * @param params of current requested app
     */
    private void showInstallLaunchApp(final AppItem app, final String params) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must pick download or no; only "no" consumes the launch
        // request here.
        builder.setCancelable(false);
        builder.setTitle(R.localize(this, "launch_installAppTitle"));
        builder.setMessage(R.localizeHTML(this, "launch_installApp", app.getName()));
        builder.setPositiveButton(R.localize(this, "download"), (dialog, which) -> {
            // The VFS flag is read once, at its first non-null value, and passed to
            // installBusinessApp. The pager switches to the browse tab right away, without waiting
            // for that value.
            getViewModel().isVfsEnabled().observe(SimplifierActivity.this,
                    new Observer<Boolean>() {
                        @Override
                        public void onChanged(@Nullable Boolean enabled) {
                            if (enabled == null) return;
                            getViewModel().isVfsEnabled().removeObserver(this);
                            getViewModel().installBusinessApp(app, enabled);
                        }
                    });

            viewPager.setCurrentItem(browseTab);
        });
        builder.setNegativeButton(R.localize(this, "no"), (dialog, which) -> {
            // Consume application launch
            getViewModel().removeApplicationLaunch();
            dialog.dismiss();
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Displays timer for auto start dialog if enabled.
     *
     * @param app to start
     */
    private void showAppStartTimer(final AppItem app, final String params) {
        // The delay is in seconds and is read once; a null value keeps waiting for the setting.
        getViewModel().getAutoStartDelay().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer delay) {
                if (delay == null) return;

                getViewModel().getAutoStartDelay().removeObserver(this);

                final SimplifierActivity context = SimplifierActivity.this;

                AlertDialog.Builder builder = new AlertDialog.Builder(SimplifierActivity.this);
                builder.setTitle(R.localize(context, "autostart"));
                builder.setMessage(R.localizeHTML(context, "autostartTimer", app.getName(), delay));
                alertDialog = builder.create();

                // The CountDownTimer does not run on a background thread so
                // use runOnUiThread if needed.
                CountDownTimer timer = new CountDownTimer(delay * 1000, 1000L) {
                    int timerSeconds = delay;

                    public void onTick(long millUntilFinished) {
                        timerSeconds = (int) (millUntilFinished / 1000);
                        alertDialog.setMessage(R.localizeHTML(context, "autostartTimer", app.getName(), timerSeconds));
                    }

                    public void onFinish() {
                        // Dismissing here also fires the dismiss listener, which cancels the timer
                        // and clears alertDialog before the app is started.
                        cancel();
                        alertDialog.dismiss();

                        Timber.v("Starting business app %s", app.getName());
                        startBusinessApp(app, params);
                        alertDialog = null;
                    }
                };

                // Show alert dialog
                alertDialog.setOnDismissListener(dialog -> {
                    timer.cancel();
                    alertDialog = null;
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, R.localize(context, "cancel"),
                        (di, which) -> {
                            timer.cancel();
                            alertDialog.dismiss();
                            alertDialog = null;
                        });
                alertDialog.show();
                // The timer starts only after the dialog is showing, so the first tick updates a
                // visible message.
                timer.start();
            }
        });
    }

    /**
     * Check if business app autoUpdate enabled & update
     *
     * @param app    AppItem object
     * @param params of current requested app
     */
    private void startBusinessApp(AppItem app, String params) {
        // Decision flow: with auto update off, the app starts at once. With it on, the updatable
        // list is fetched. On an error or missing data the app starts anyway. If the app is in the
        // list, start waits until isAppUpdateFinished reports true. Otherwise it starts at once.
        final LiveData<ResultWrapper<AuthResponse>> updatableApps = getViewModel().getUpdatableApps();
        // Both LiveData objects are fetched up front so the cancel button can detach their
        // observers later.
        final LiveData<Boolean> appUpdateFinished = getViewModel().isAppUpdateFinished(app);

        // The progress dialog is shown only when auto update is enabled; otherwise it is never
        // displayed.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.localize(this, "autostart"))
                .setMessage(R.localize(this, "fetching_metadata"))
                .setView(R.getLayout(this, "sim_progress_spinner"))
                .setCancelable(false)
                .create();

        final Observer autoUpdateObserver;
        final Observer<ResultWrapper<AuthResponse>> updateAppListObserver;
        final Observer<Boolean> appProcessingObserver;

        appProcessingObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean finished) {
                // A false value means the update is still running, so the observer keeps waiting.
                if (!finished) {
                    return;
                }

                Timber.v("App Update completed");
                appUpdateFinished.removeObserver(this);
                dialog.dismiss();
                CustomCordovaActivity.startBusinessApp(SimplifierActivity.this, app, params);
            }
        };

        updateAppListObserver = new Observer<ResultWrapper<AuthResponse>>() {
            @Override
            public void onChanged(@Nullable ResultWrapper<AuthResponse> result) {
                if (result == null || result.getStatus().equals(ResultWrapper.STATUS.LOADING)) {
                    return;
                }

                updatableApps.removeObserver(this);

                // A failed or empty update list does not block the launch: the app starts without
                // updating.
                if (result.getStatus().equals(ResultWrapper.STATUS.ERROR) || result.getData() == null) {
                    dialog.dismiss();
                    Timber.v("Metadata fetch error");
                    CustomCordovaActivity.startBusinessApp(SimplifierActivity.this, app, params);
                    return;
                }

                // Try to find requested app in update available apps
                boolean isUpdatable = false;
                // The app counts as updatable only if its name exactly matches an entry in the
                // updatable list.
                for (AppItem updateApp : result.getData().getApps()) {
                    if (app.getName().equals(updateApp.getName())) {
                        isUpdatable = true;
                        break;
                    }
                }

                if (isUpdatable) {
                    // Await business app update completion
                    dialog.setMessage(R.localize(SimplifierActivity.this, "updating_business"));
                    // Starting the app is deferred to appProcessingObserver, which dismisses this
                    // dialog once the update reports finished.
                    appUpdateFinished.observe(SimplifierActivity.this, appProcessingObserver);
                } else {
                    dialog.dismiss();
                    Timber.v("No App update available");
                    CustomCordovaActivity.startBusinessApp(SimplifierActivity.this, app, params);
                }
            }
        };

        autoUpdateObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isAutoUpdateEnabled) {
                if (isAutoUpdateEnabled == null) return;

                getViewModel().isAutoUpdateEnabled().removeObserver(this);

                if (isAutoUpdateEnabled) {
                    // Cancel detaches both later observers, so neither the list check nor the
                    // update wait can start the app after the user backs out.
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, R.localize(SimplifierActivity.this, "cancel"),
                            (di, which) -> {
                                // remove when user cancels auto start
                                updatableApps.removeObserver(updateAppListObserver);
                                appUpdateFinished.removeObserver(appProcessingObserver);
                                dialog.dismiss();
                            });
                    dialog.show();
                    // Observation starts after the dialog is shown, so the fetching message is
                    // visible while the list loads.
                    updatableApps.observe(SimplifierActivity.this, updateAppListObserver);
                } else {
                    Timber.v("Auto update not enabled");
                    CustomCordovaActivity.startBusinessApp(SimplifierActivity.this, app, params);
                }
            }
        };

        // Entry point of the chain: auto-update flag, then updatable list, then update completion,
        // then start.
        getViewModel().isAutoUpdateEnabled().observe(SimplifierActivity.this, autoUpdateObserver);
    }

    /**
     * Handler to display loading indicator and error messages on specific delete actions
     *
     * @param apmActionStatus to process
     */
    private void handleClearStorageAction(APMActionStatus apmActionStatus) {
        // PROCESSING shows the blocking indicator and returns; every other status hides it before
        // the status-specific handling runs.
        if (apmActionStatus.getStatus().equals(APMActionStatus.STATUS.PROCESSING)) {
            showBlockingLoadingIndicator(this);
            return;
        }

        hideBlockingLoadingIndicator();
        switch (apmActionStatus.getStatus()) {
            case SUCCESS:
                // After a successful clear, the restart recommendation appears only when VFS is
                // enabled. The flag is read once, at its first non-null value.
                getViewModel().isVfsEnabled().observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean enabled) {
                        if (enabled == null) return;

                        if (enabled) {
                            Toast.makeText(getApplicationContext(), R.localize(SimplifierActivity.this, "recommend_restart_storage_clear"), Toast.LENGTH_LONG).show();
                        }
                        getViewModel().isVfsEnabled().removeObserver(this);
                    }
                });
                break;
            case ERROR:
                // No error handling needed yet
                break;
        }
    }

    /**
     * Handler to display loading indicator and error messages on migrate to vfs action
     *
     * @param apmActionStatus to process
     */
    private void handleMigrateToVFSStatus(@NonNull APMActionStatus apmActionStatus) {
        // Same indicator handling as handleClearStorageAction: shown while processing, hidden on
        // any final status.
        if (apmActionStatus.getStatus().equals(APMActionStatus.STATUS.PROCESSING)) {
            showBlockingLoadingIndicator(this);
            return;
        }
        hideBlockingLoadingIndicator();
        switch (apmActionStatus.getStatus()) {
            case SUCCESS:
                Toast.makeText(getApplicationContext(), R.localize(SimplifierActivity.this, "migration_success"),
                        Toast.LENGTH_LONG).show();
                break;
            case ERROR:
                // On error the exception carried by the status is shown in a custom alert dialog.
                Helper.showCustomAlertDialog(SimplifierActivity.this,
                        R.localize(SimplifierActivity.this, "migration_error"),
                        apmActionStatus.getException());
                break;
        }
    }

    /**
     * Each PROCESSING status adds one to the counter; a final status subtracts one only while the
     * counter is above zero. CountingIdlingResource throws if it is decremented below zero.
     */
    private void updateEspressoIdlingResource(APMActionStatus apmActionStatus) {
        // Only tracked once an idling resource was requested
        if (apmIdlingResource == null) return;

        if (apmActionStatus.getStatus().equals(APMActionStatus.STATUS.PROCESSING)) {
            apmIdlingResource.increment();
        // Only decrement if not Idle
        } else if (!apmIdlingResource.isIdleNow()) {
            apmIdlingResource.decrement();
        }
    }

    @VisibleForTesting
    public @NonNull
    CountingIdlingResource getAPMIdlingResource() {
        // Created on the first request. Statuses that arrived earlier were not counted, so tests
        // should request it before starting APM actions.
        if (apmIdlingResource == null) {
            apmIdlingResource = new CountingIdlingResource("APM_Service");
        }
        return apmIdlingResource;
    }

    /**
     * The ViewPager will asynchronously pre-fetch tabs. In this pre-loading process, limited information is retained (at Minimum Resumed state).
     * Lifecycle callbacks reflect which fragments of this PagerAdapter are loaded state versus active state
     */
    private static class SectionsPageAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        /**
         * Two parallel lists, kept the same length by addFragment; a page position indexes both.
         */
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        SectionsPageAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment instance created in initViewPager, not a new one; a position
            // outside the list throws IndexOutOfBoundsException.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitleList.get(position);
        }

        /**
         * Adds the fragments to FragmentPagerAdapter
         *
         * @param fragment provided for a specific position
         * @param title    of a page for the adapter
         */
        void addFragment(Fragment fragment, String title) {
            // Fragments and titles are appended together, so a title's index always matches its
            // fragment's page position.
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }
    }
}
