/*
 * Routes the user at startup from two LiveData streams of the view model. Login state decides
 * whether to go to the session-update screen, to the main screen (starting the web socket), or to
 * show the credential form. Login type swaps between the SSO and credential fragments in the
 * "container" view. On resume, the activity asks the application to finish activities unless the
 * system's always-finish developer option is on. Every finish fades out.
 */
package com.rentaVel.customLauncher.ui.authentication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.rentaVel.customLauncher.SimplifierApplication;
import com.rentaVel.customLauncher.ViewModelProviderFactory;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.ui.app.SimplifierActivity;
import com.rentaVel.customLauncher.ui.authentication.fragments.CredentialFragment;
import com.rentaVel.customLauncher.ui.authentication.fragments.SsoFragment;
import com.rentaVel.customLauncher.ui.authentication.sessionUpdate.SessionUpdateActivity;
import com.rentaVel.customLauncher.utils.R;
import com.microsoft.intune.mam.client.app.MAMAppCompatActivity;

import timber.log.Timber;

public class AuthenticationActivity extends MAMAppCompatActivity {
    protected boolean shouldFinishActivities = true;
    private ProgressDialog progressDialog;

    @Override
    public void onMAMCreate(Bundle savedInstanceState) {
        Timber.v("onStart");
        // The theme is set before super so it applies to everything inflated afterwards, including
        // the layout set below.
        setTheme(R.getStyle(this, getViewModel().getTheme().getType()));
        super.onMAMCreate(savedInstanceState);
        setContentView(R.getLayout(this, "sim_authentication_activity"));
        // Settings.Global.ALWAYS_FINISH_ACTIVITIES is nonzero when the developer option that
        // destroys each activity on leave is on; it defaults to 0 when unset, which enables
        // finishing.
        shouldFinishActivities = !isAlwaysFinishActivitiesEnabled();
        initView(savedInstanceState);
    }

    @Override
    public void onMAMResume() {
        super.onMAMResume();
        if (shouldFinishActivities) {
            ((SimplifierApplication) getApplication()).finishActivities(this);
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        Timber.v("onCreateView - %s", name);
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onStart() {
        Timber.v("onStart");
        super.onStart();
    }


    @Override
    public void onMAMPause() {
        Timber.v("onPause");
        super.onMAMPause();
    }

    @Override
    public void onStop() {
        Timber.v("onStop");
        super.onStop();
    }

    @Override
    public void onMAMDestroy() {
        Timber.v("onDestroy");
        super.onMAMDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Timber.v("onConfigurationChanged");
    }

    protected void initView(Bundle savedInstanceState) {
        // A null savedInstanceState marks a fresh start, so on recreation the expired and unknown
        // branches do not navigate or add fragments again.
        getViewModel().getLoginState().observe(this, state -> {
            Timber.i("Login state changed: %s", state);
            if (state == null || state == UserSession.LoginState.LOGGED_OUT) {
                Timber.i("session logged out");
            } else if (state == UserSession.LoginState.LOGIN_EXPIRED) {
                Timber.i("session expired");
                if (savedInstanceState == null) {
                    startActivity(new Intent(AuthenticationActivity.this, SessionUpdateActivity.class));
                    finish();
                }
            } else if (state == UserSession.LoginState.LOGGED_IN) {
                // Unlike the expired branch, this runs even after recreation, and the activity
                // finishes whether or not a session existed to start the socket.
                startActivity(new Intent(AuthenticationActivity.this, SimplifierActivity.class));
                if (getViewModel().getUserSession() != null) {
                    getViewModel().startWebSocket(getViewModel().getUserSession().getServerName(),
                            getViewModel().getToken());
                }
                finish();
            } else {
                Timber.w("session status unknown");
                if (savedInstanceState == null) {
                    // This fragment is added without a tag, so the login-type observer's lookup
                    // for "CredentialFragment" does not find it and may replace it again.
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.getId(AuthenticationActivity.this, "container"), CredentialFragment.newInstance())
                            .commitNow();
                }
            }
        });

        getViewModel().getLoginTypeLiveData().observe(this, loginType -> {
            // Any type other than SSO, including null, shows the credential form.
            if (loginType != null && loginType.equals(UserSession.LoginType.SSO)) {
                // commitNow runs the transaction synchronously, so a repeated emission finds the
                // tagged fragment and does not recreate it.
                if (getSupportFragmentManager().findFragmentByTag("SsoFragment") == null) {
                    getSupportFragmentManager().beginTransaction().replace(R.getId(
                            AuthenticationActivity.this, "container"), SsoFragment.newInstance(), "SsoFragment")
                            .commitNow();
                }
            } else {
                if (getSupportFragmentManager().findFragmentByTag("CredentialFragment") == null) {
                    getSupportFragmentManager().beginTransaction().replace(R.getId(
                            AuthenticationActivity.this, "container"), CredentialFragment.newInstance(), "CredentialFragment")
                            .commitNow();
                }
            }
        });
    }

    public AuthenticationViewModel getViewModel() {
        return new ViewModelProvider(this, ViewModelProviderFactory.getInstance())
                .get(AuthenticationViewModel.class);
    }

    public boolean isAlwaysFinishActivitiesEnabled() {
        return Settings.Global.getInt(getContentResolver(),
                Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 0;

    }

    @Override
    public void onBackPressed() {
        if (!getViewModel().isLoginSaved()) {
            // Info is cleared only when the login is not meant to be saved; finishAffinity then
            // closes this activity and those below it in the task.
            getViewModel().resetPersistentUserInfo();
        }
        finishAffinity();
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding finish applies the fade to every exit, including those started by the
        // login-state observer.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    protected void showBlockingLoadingIndicator(Context context) {
        // The dialog is built once with the first context passed; later calls reuse it, ignore
        // their context, and only reset its message, style and non-cancelable flag before showing
        // it again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }

        progressDialog.setMessage(R.localize(progressDialog.getContext(), "info_please_wait"));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
