/*
 * Runs the screen for renewing an existing session: it picks a credential or SSO fragment for
 * re-authentication and leaves once the login state settles. Two LiveData observers on the
 * activity-scoped SessionUpdateViewModel drive it. The login state decides whether to finish,
 * start the web socket or fall back to the full AuthenticationActivity. The login type decides
 * which fragment fills the container. The back key and the fragments' logout button both open a
 * dialog that offers logout or exit, or first cancels running APMService work.
 */
package com.rentaVel.customLauncher.ui.authentication.sessionUpdate;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.rentaVel.customLauncher.SimplifierApplication;
import com.rentaVel.customLauncher.ViewModelProviderFactory;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.ui.authentication.AuthenticationActivity;
import com.rentaVel.customLauncher.ui.authentication.sessionUpdate.fragments.SessionUpdateCredentialFragment;
import com.rentaVel.customLauncher.ui.authentication.sessionUpdate.fragments.SessionUpdateSsoFragment;
import com.rentaVel.customLauncher.utils.R;
import com.rentaVel.customLauncher.utils.appPackageManager.APMService;

import timber.log.Timber;

public class SessionUpdateActivity extends AuthenticationActivity {

    @Override
    public void onMAMCreate( Bundle savedInstanceState ) {
        super.onMAMCreate( savedInstanceState );
        // Assigned after super.onMAMCreate, so this activity's value replaces any value the parent
        // sets during creation.
        shouldFinishActivities = false;
    }

    @Override
    protected void initView( Bundle savedInstanceState ) {
        getViewModel()
                .getLoginState()
                .observe( this, state -> {
                    // Null is handled like LOGGED_OUT: both start the full AuthenticationActivity
                    // and close this one.
                    if ( state != null && state != UserSession.LoginState.LOGGED_OUT ) {
                        if ( state == UserSession.LoginState.LOGIN_EXPIRED ) {
                            // An expired session is only logged, and the activity stays open so
                            // the user can re-authenticate in the shown fragment.
                            Timber.i( "session expired" );
                        } else if ( state == UserSession.LoginState.LOGGED_IN ) {
                            // start web socket if logged in
                            if ( getViewModel().getUserSession() != null ) {
                                // The web socket starts only when a session object exists, using
                                // its server name and the current token; the activity finishes in
                                // either case.
                                getViewModel().startWebSocket( getViewModel().getUserSession().getServerName(), getViewModel().getToken() );
                            }
                            finish();
                        } else {
                            // Any state other than LOGGED_OUT, LOGIN_EXPIRED and LOGGED_IN falls
                            // back to the full login screen.
                            Timber.w( "session status unknown" );
                            startActivity( new Intent( this, AuthenticationActivity.class ) );
                            finish();
                        }
                    } else {
                        Timber.i( "session logged out" );
                        startActivity( new Intent( this, AuthenticationActivity.class ) );
                        finish();
                    }
                } );

        getViewModel()
                .getLoginTypeLiveData()
                .observe( this, type -> {
                    // Only SSO selects the SSO fragment; null and every other type fall through to
                    // the credential fragment.
                    if ( type != null && type.equals( UserSession.LoginType.SSO ) ) {
                        // The tag check stops a re-delivered value, for example after a
                        // configuration change, from replacing the fragment already shown and
                        // losing its state. commitNow applies the transaction at once, so a later
                        // lookup by tag finds it.
                        if ( getSupportFragmentManager().findFragmentByTag( "SsoFragment" ) == null ) {
                            Timber.i( "Showing SessionUpdateSsoFragment" );
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace( R.getId( this, "container" ), SessionUpdateSsoFragment.newInstance(), "SsoFragment" )
                                    .commitNow();
                        }
                    } else {
                        if ( getSupportFragmentManager().findFragmentByTag( "CredentialFragment" ) == null ) {
                            Timber.i( "Showing SessionUpdateCredentialFragment" );
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace( R.getId( this, "container" ), SessionUpdateCredentialFragment.newInstance(), "CredentialFragment" )
                                    .commitNow();
                        }
                    }
                } );
    }

    @Override
    public SessionUpdateViewModel getViewModel() {
        // A new provider is built on each call, but ViewModelProvider returns the instance already
        // stored for this activity. Every call here therefore shares one view model, and the
        // factory is used only when none exists yet.
        return new ViewModelProvider( this, ViewModelProviderFactory.getInstance() ).get( SessionUpdateViewModel.class );
    }

    /**
     * Does not call super, so back never closes the screen directly and always goes through the
     * dialog below.
     */
    @Override
    public void onBackPressed() {
        //get the currently handled action in queue - apm service
        getViewModel().getCurrentApmAction().observe( this, new Observer<APMService.Actions>() {
            // Fires on the first value the LiveData delivers, which is immediate when it already
            // holds one. It builds one dialog and then removes itself, so each back press yields
            // at most one dialog.
            @Override
            public void onChanged( APMService.Actions action ) {
                final AlertDialog.Builder apmServiceBusyDialog = new AlertDialog.Builder( SessionUpdateActivity.this );
                // NONE means no APMService action is running, so the dialog offers logout (yes),
                // dismiss (no) and closing the whole application (neutral).
                if ( action == APMService.Actions.NONE ) {
                    //no running task - offer logout or exit
                    apmServiceBusyDialog.setMessage( R.localize( SessionUpdateActivity.this, "logoutAppDialog" ) )
                            .setPositiveButton( R.localize( SessionUpdateActivity.this, "yes" ), ( dialog, which ) -> getViewModel().logoutUser() )
                            .setNegativeButton( R.localize( SessionUpdateActivity.this, "no" ), ( dialog, which ) -> dialog.dismiss() )
                            .setNeutralButton( R.localize( SessionUpdateActivity.this, "exit" ), ( dialog, which ) -> ((SimplifierApplication) getApplication()).finishApplication() );

                } else {
                    //build dialog box to notify user of currently running task
                    apmServiceBusyDialog.setMessage( R.localize( SessionUpdateActivity.this, "logoutAppDialog_apm_service_busy" ) )
                            .setNeutralButton( R.localize( SessionUpdateActivity.this, "cancel" ), ( dialog, which ) -> dialog.dismiss() )
                            .setPositiveButton( R.localize( SessionUpdateActivity.this, "confirm" ), ( dialog, which ) -> {
                                //clear queue and cancel current task
                                getViewModel().getCurrentApmAction().observe( SessionUpdateActivity.this, actions -> {
                                    // This inner observer is never removed. While an action runs
                                    // it shows the blocking indicator and cancels the task and
                                    // queue; if the action later becomes NONE, the same observer
                                    // logs the user out.
                                    if ( actions == APMService.Actions.NONE ) {
                                        //logout when queue is empty - no current task
                                        getViewModel().logoutUser();
                                    } else {
                                        //show loading indicator
                                        showBlockingLoadingIndicator( SessionUpdateActivity.this );
                                        //cancel task
                                        getViewModel().cancelApmTaskAndQueue();
                                    }
                                } );

                            } );
                }
                apmServiceBusyDialog.create().show();
                //free observer instance
                getViewModel().getCurrentApmAction().removeObserver( this );
            }
        } );
    }
}
