/*
 * Lets the user renew an expired session by entering only a password. The password can be typed,
 * filled from the saved login, filled after a fingerprint check or read from a scanned QR code;
 * the account name and server come from the stored session. Clicking login shows progress and
 * observes the LiveData from the fragment-scoped SessionUpdateCredentialViewModel. This fragment
 * is that observer and hides progress once the result stops loading, and it also acts as the
 * fingerprint dialog's callback.
 */
package com.rentaVel.customLauncher.ui.authentication.sessionUpdate.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.rentaVel.customLauncher.SimplifierApplication;
import com.rentaVel.customLauncher.ViewModelProviderFactory;
import com.rentaVel.customLauncher.data.model.rest.ResultWrapper;
import com.rentaVel.customLauncher.data.model.rest.TokenResponse;
import com.rentaVel.customLauncher.ui.authentication.fragments.FingerPrintCallback;
import com.rentaVel.customLauncher.ui.authentication.fragments.FingerPrintDialogFragment;
import com.rentaVel.customLauncher.utils.R;

import org.json.JSONObject;

import timber.log.Timber;

public class SessionUpdateCredentialFragment extends BaseSessionUpdateFragment implements Observer<ResultWrapper<TokenResponse>>, FingerPrintCallback {

    private AppCompatEditText passwordField;
    private AppCompatButton   loginButton;

    private AppCompatImageButton fingerPrintButton;
    private AppCompatImageButton scanQrCodeButton;

    /**
     * Kept so onDetach can dismiss a dialog that is still visible; it is recreated on each
     * fingerprint click.
     */
    private FingerPrintDialogFragment fingerPrintDialog;

    public static SessionUpdateCredentialFragment newInstance() {
        return new SessionUpdateCredentialFragment();
    }

    public SessionUpdateCredentialFragment() {
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        enableHoneyWellScanner();
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {
        final View view = inflater.inflate( R.getLayout( inflater.getContext(), "sim_fragment_session_update_credentials" ), container, false );
        Timber.v( "onCreateView" );
        return view;
    }

    @Override
    public void onDetach() {
        // Dismissing here and clearing the reference keeps the dialog from outliving the fragment.
        if ( fingerPrintDialog != null && fingerPrintDialog.isVisible() ) {
            fingerPrintDialog.dismiss();
        }
        fingerPrintDialog = null;
        super.onDetach();
    }

    @Override
    protected SessionUpdateCredentialViewModel getViewModel() {
        return new ViewModelProvider( this, ViewModelProviderFactory.getInstance() ).get( SessionUpdateCredentialViewModel.class );
    }

    @Override
    protected void initView( final View view ) {
        final Context context = view.getContext();

        progressBar = view.findViewById( R.getId( context, "progressBar" ) );
        qrLayout = view.findViewById( R.getId( context, "qr_container" ) );
        scanQrCodeButton = view.findViewById( R.getId( context, "btnQrCodeLogin" ) );
        fingerPrintButton = view.findViewById( R.getId( context, "fingerprint" ) );
        passwordField = view.findViewById( R.getId( context, "password" ) );
        loginButton = view.findViewById( R.getId( context, "login" ) );

        passwordField.addTextChangedListener( new TextWatcher() {
            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) { }

            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) { }

            @Override
            public void afterTextChanged( final Editable s ) {
                // The button is enabled only while the field holds text. This also runs after
                // programmatic setText calls, so a prefilled password enables login.
                loginButton.setEnabled( s.length() > 0 );
            }
        } );

        // Shown only when the device can scan fingerprints and a login is saved, because a
        // successful scan just refills the saved password.
        fingerPrintButton.setVisibility( isFingerPrintScanAvailable( context ) && getViewModel().isLoginSaved() ? View.VISIBLE : View.GONE );

        // prefill the saved password
        if ( getViewModel().isLoginSaved() ) {
            passwordField.setText( getViewModel().getPersistedPW() );
        }

        // Called after every view is bound so the parent's hooks, including setOnClickHandlers
        // below, find the fields set.
        super.initView( view );
    }

    @Override
    protected void setOnClickHandlers() {
        super.setOnClickHandlers();

        // Only the password comes from the field; a missing session makes the view model throw
        // NullPointerException, which is caught below.
        loginButton.setOnClickListener( ( view ) -> {
            closeKeyboard();
            showProgress();
            try {
                getViewModel().reLoginWithCredentials(
                        passwordField.getText() != null ? passwordField.getText().toString() : null
                ).observe( getViewLifecycleOwner(), this );
            } catch ( NullPointerException ne ) {
                Timber.wtf( ne );
                // Without a stored session there is nothing to renew, so the user is marked logged
                // out instead of retrying.
                getViewModel().setUserLoggedOut();
            }
        } );

        fingerPrintButton.setOnClickListener( ( view ) -> {
            fingerPrintDialog = new FingerPrintDialogFragment();
            // Registering this fragment routes a successful scan to onFingerprintSuccess.
            fingerPrintDialog.register( this );
            fingerPrintDialog.show( getChildFragmentManager(), "FingerPrintFragment" );
        } );

        scanQrCodeButton.setOnClickListener( ( view ) -> {
            scanQRCodeViaCamera( view.getContext() );
        } );
    }

    @Override
    public void onChanged( final ResultWrapper<TokenResponse> tokenResponseResult ) {
        // Null results are ignored. Progress is hidden for any status except LOADING, so errors
        // and successes alike clear it.
        if ( tokenResponseResult != null ) {
            if ( !tokenResponseResult.getStatus().equals( ResultWrapper.STATUS.LOADING ) ) {
                // the activity is not finished here; a successful login changes
                // the login state, which the activity observes
                hideProgress();
            }
        }
    }

    @Override
    public void onFingerprintSuccess() {
        // Only fills the field; the user still presses login, which the text watcher has now
        // enabled if the saved password is not empty.
        passwordField.setText( getViewModel().getPersistedPW() );
    }

    /**
     * Intentionally empty: without a scan the user can still type the password.
     */
    @Override
    public void onNoScanPossible() {

    }

    @Override
    public void onScanStopped() {

    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // QR code scan request
        if ( requestCode == BARCODE_REQUEST_CODE ) {
            // Any code other than RESULT_CANCELED is handled as a scan.
            if ( resultCode != Activity.RESULT_CANCELED ) {
                try {
                    // A null data intent, a failed decryption, or a missing "payload" or "PW" key
                    // throws, and the catch below turns every such case into a toast.
                    String scanResult = data.getStringExtra( "SCAN_RESULT" );
                    //decrypt the result
                    JSONObject response = getViewModel().parseLoginDataFromEncryptedString( scanResult );
                    JSONObject payload = response.getJSONObject( "payload" );

                    //autofill the text fields when parsing successfull
                    passwordField.setText( payload.getString( "PW" ) );

                } catch ( Exception e ) {
                    Timber.e( e );
                    Toast.makeText( SimplifierApplication.getAppContext(), R.localize( getContext(), "qr_code_login_error" ), Toast.LENGTH_SHORT ).show();
                }
            }
        } else {
            // Other request codes go to the parent's handling.
            super.onActivityResult( requestCode, resultCode, data );
        }
    }
}
