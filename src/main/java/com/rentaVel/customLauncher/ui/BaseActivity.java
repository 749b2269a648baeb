/*
 * Base activity for screens driven by a BaseViewModel subclass, built on the Intune MAM activity
 * lifecycle. onMAMCreate applies the persisted theme, caches the view model, starts the APM
 * service and installs two observers. The login-state observer sends the user to the
 * authentication or session-update screen. The token-state observer renews the token with the
 * stored credentials or marks the user expired. A token repo listener is registered in onMAMResume
 * and removed in onStop, so token warnings and time updates reach the activity only between those
 * calls; the APM service is stopped in onMAMDestroy. Shared helpers cover a blocking spinner, a
 * warning dialog, keyboard hiding and system message dialogs.
 */
package com.rentaVel.customLauncher.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.data.model.rest.GenToken;
import com.rentaVel.customLauncher.data.model.rest.TokenResponse;
import com.rentaVel.customLauncher.data.token.TokenRepo;
import com.rentaVel.customLauncher.ui.authentication.AuthenticationActivity;
import com.rentaVel.customLauncher.ui.authentication.sessionUpdate.SessionUpdateActivity;
import com.rentaVel.customLauncher.ui.systemMessage.SystemMessageDialogFragment;
import com.rentaVel.customLauncher.utils.R;
import com.microsoft.intune.mam.client.app.MAMAlertDialogBuilder;
import com.microsoft.intune.mam.client.app.MAMAppCompatActivity;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public abstract class BaseActivity<V extends BaseViewModel> extends MAMAppCompatActivity {

    /**
     * Cached copy of the subclass's view model, filled by performViewBinding.
     */
    private V mViewModel;

    /**
     * Simple class name of the concrete activity, used as the log tag; it stays null until
     * onMAMCreate runs.
     */
    private String TAG;

    /**
     * Created on first use by showBlockingLoadingIndicator and reused afterwards.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onMAMCreate(Bundle savedInstanceState) {
        // The theme is set before super.onMAMCreate so that it is already in place when the window
        // is created; getViewModel must therefore work this early.
        setTheme(R.getStyle(this, getViewModel().getTheme().getType()));
        performViewBinding();
        super.onMAMCreate(savedInstanceState);
        TAG = this.getClass().getSimpleName();
        Timber.tag(TAG).d("onCreate");
        getViewModel().startApmService(this);
        // Observers are bound to this activity's lifecycle, so they stop delivering once it is
        // destroyed.
        setObservers();
    }

    /**
     * Set observers on live data properties for login and token management
     */
    public void setObservers() {

        getViewModel().getLoginState().observe(this, loginState -> {
            // A null login state is treated like a logout and leads to the authentication screen.
            if (loginState != null) {
                switch (loginState) {
                    case LOGGED_OUT:
                        // Pending APM work is cancelled before leaving for the login or
                        // session-update flow.
                        getViewModel().cancelApmTaskAndQueue();
                        startAuthenticationActivity();
                        break;
                    case LOGIN_EXPIRED:
                        getViewModel().cancelApmTaskAndQueue();
                        startSessionUpdateActivity();
                        break;
                    default:
                        Timber.v("ignoring login state %s", loginState.toString());
                }
            } else {
                startAuthenticationActivity();
            }
        });

        getViewModel().getDataManager().getTokenState().observe(this, tokenState -> {
            if (tokenState != null) {
                Timber.v("TokenState changed: %s", tokenState);
                Boolean automaticTokenUpdate = getViewModel().getDataManager().isAutomaticRenewAuthEnabled().getValue();
                UserSession userSession = getViewModel().getUserSession();
                // Without a known auto-renew setting or a current session there is nothing to
                // renew with, so the change is ignored.
                if (automaticTokenUpdate == null || userSession == null) return;

                // Token states other than ABOUT_TO_EXPIRE and INVALID take no action here.
                switch (tokenState) {
                    case ABOUT_TO_EXPIRE:
                        if (automaticTokenUpdate) {
                            // Renewal sends the session's stored name and password; enqueue runs
                            // the call asynchronously, so the token is updated later, in the
                            // callback.
                            Call<TokenResponse> call = getViewModel().getDataManager().getRestRepository().genTokenSync(new GenToken(userSession.getName(), userSession.getPassword()));
                            call.enqueue(new Callback<TokenResponse>() {
                                @Override
                                public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                                    if (response.isSuccessful() && response.body() != null) {
                                        // Only a successful response with a body replaces the
                                        // token; any other response leaves the old token in place.
                                        getViewModel().getDataManager().updateToken(response.body().getToken());
                                    }
                                }

                                @Override
                                public void onFailure(Call<TokenResponse> call, Throwable t) {
                                    // For a token that is only about to expire, a failed renewal
                                    // is just logged and the session keeps running.
                                    Timber.e(t, "error updating token");
                                }
                            });
                        }
                        break;
                    case INVALID:
                        if (automaticTokenUpdate) {
                            Call<TokenResponse> call = getViewModel().getDataManager().getRestRepository().genTokenSync(new GenToken(userSession.getName(), userSession.getPassword()));
                            call.enqueue(new Callback<TokenResponse>() {
                                @Override
                                public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                                    if (response.isSuccessful() && response.body() != null) {
                                        getViewModel().getDataManager().updateToken(response.body().getToken());
                                    }
                                }

                                @Override
                                public void onFailure(Call<TokenResponse> call, Throwable t) {
                                    Timber.e(t, "error updating token");
                                    // Renewal of an already invalid token failed, so the user is
                                    // marked expired.
                                    getViewModel().setUserExpired();
                                }
                            });
                        } else {
                            // Without automatic renewal, an invalid token expires the user at
                            // once.
                            getViewModel().setUserExpired();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    protected void startAuthenticationActivity() {
        // The activity's own intent is reused, when present, so its extras and flags carry over to
        // the authentication screen.
        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(this, AuthenticationActivity.class);
        startActivity(intent);
    }

    protected void startSessionUpdateActivity() {
        startActivity(new Intent(this, SessionUpdateActivity.class));
    }

    /**
     * Use this method to perform initialization logic during the start of an activity's lifecycle
     */
    @Override
    protected void onStart() {
        Timber.tag(TAG).d("onStart");
        super.onStart();
    }

    /**
     * Use this method when implementing onPause to save valuable resources
     */
    @Override
    public void onMAMPause() {
        Timber.tag(TAG).d("onPause");
        super.onMAMPause();
    }

    /**
     * Use this method when implementing onStop to save valuable resources
     */
    @Override
    protected void onStop() {
        Timber.tag(TAG).d("onStop");
        super.onStop();
        // Clears the listener set in onMAMResume so that a stopped activity gets no token
        // callbacks.
        getViewModel().setTokenRepoListener(null);
    }

    /**
     * Use this method to perform initialization logic during either restart or resume of an activity's lifecycle
     */
    @Override
    protected void onRestart() {
        Timber.tag(TAG).d("onRestart");
        super.onRestart();
    }

    /**
     * Use this method when implementing onResume to perform after primary initialization logic has been performed in lifecycle
     */
    @Override
    public void onMAMResume() {
        Timber.tag(TAG).d("onResume");
        super.onMAMResume();
        // A fresh listener is installed on every resume and replaces whatever was registered
        // before.
        getViewModel().setTokenRepoListener(new TokenRepo.TokenRepoListener() {
            @Override
            public void onTimeUpdated(int seconds) {
                onHandleTimeUpdated(seconds);
            }

            @Override
            public void onStateUpdated(TokenRepo.TokenState tokenState) {
                // The warning is shown only when the token's invalid date is known and the
                // warning-dialog time is set to a positive value.
                if (tokenState == TokenRepo.TokenState.WARNING && getViewModel().getTokenInvalidDate().getValue() != null
                        && getViewModel().getTokenTimeoutWarningDialogTime().getValue() != null && getViewModel().getTokenTimeoutWarningDialogTime().getValue() > 0) {
                    // Whole minutes are truncated and then raised by one, so 150 seconds left
                    // gives 2 + 1 = 3, and a date 30 seconds in the past gives 0 + 1 = 1.
                    int minutes = Seconds.secondsBetween(new DateTime(), getViewModel().getTokenInvalidDate().getValue()).toStandardMinutes().getMinutes() + 1;
                    showWarningDialog(R.localizeQuantity(BaseActivity.this, "logout_warning_dialog_text", minutes, minutes), BaseActivity.this);
                } else if (tokenState == TokenRepo.TokenState.UNSET) {
                    // An unset token is passed to subclasses as -1 seconds left.
                    onHandleTimeUpdated(-1);
                }

            }
        });
    }

    /**
     * Not called from the base lifecycle; subclasses that want system message dialogs must call it
     * themselves.
     */
    protected void setSystemMessageObserver() {
        getViewModel().getSystemMessage().observe(this, result -> {
            if (result == null) {
                return;
            }

            // A null content is skipped, so no dialog is shown for it.
            final String systemMessage = result.getContentIfNotHandled();

            if (systemMessage == null) {
                return;
            }

            Timber.v("showing observer result: %s", systemMessage);

            Bundle args = new Bundle();
            args.putString("EXTRA_MESSAGE_CONTENT", systemMessage);

            //dismiss previous dialogs
            DialogFragment previousDialog = (DialogFragment)
                    getSupportFragmentManager().findFragmentByTag(SystemMessageDialogFragment.class.getName());
            // Any dialog already shown under the same tag is dismissed first, so at most one
            // system message dialog is on screen.
            if (previousDialog != null) {
                previousDialog.dismiss();
            }
            DialogFragment dialogFragment = new SystemMessageDialogFragment();
            dialogFragment.setArguments(args);
            dialogFragment.show(this.getSupportFragmentManager(), SystemMessageDialogFragment.class.getName());
        });
    }

    @Override
    public void onMAMDestroy() {
        Timber.tag(TAG).d("onDestroy");
        super.onMAMDestroy();
        // The APM service started in onMAMCreate is stopped after the superclass teardown.
        getViewModel().stopAPMService(this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        Timber.tag(TAG).d("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Override for setting view model
     *
     * @return the viewModel
     */
    protected abstract V getViewModel();

    /**
     * Use this method to perform data-binding tasks between view model and view
     */
    private void performViewBinding() {
        // Keeps the first instance returned by getViewModel; later calls leave it unchanged.
        mViewModel = mViewModel == null ? getViewModel() : mViewModel;
    }

    protected boolean wasLaunchedFromRecents() {
        // Masks the launch flags and checks that the launched-from-history bit is set.
        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
    }

    protected void showBlockingLoadingIndicator(@NonNull Context context) {
        // The first context passed in is kept for the dialog's whole life; later contexts are
        // ignored.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        // The message is localized through the dialog's own context, which may differ from the
        // current argument.
        progressDialog.setMessage(R.localize(progressDialog.getContext(), "info_please_wait"));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void hideBlockingLoadingIndicator() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void showWarningDialog(final String message, final Context context) {
        // Posting to the UI thread lets callers, such as the token listener, use this from any
        // thread.
        runOnUiThread(() -> {
            new MAMAlertDialogBuilder(context)
                    .setPositiveButton(R.localize(context, "ok"), null)
                    .setMessage(message)
                    .setTitle(R.localize(context, "warning"))
                    .create().show();
        });
    }

    protected void closeKeyboard() {
        final View view = this.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so only a
        // warning is logged.
        if (view == null) {
            Timber.w("error hiding keyboard");
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Subclasses should override to monitor state during token session
     *
     * @param secondsLeft number of seconds left in session
     */
    protected void onHandleTimeUpdated(int secondsLeft) {
    }
}
