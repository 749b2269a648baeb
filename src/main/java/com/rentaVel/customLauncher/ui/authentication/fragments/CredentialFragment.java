/*
 * Runs the credential login screen. It binds the username, password and server fields and sends
 * every edit to CredentialViewModel for validation. A login starts from the button, the keyboard
 * action or a one-time auto-login. Fields can be filled from the saved session, launch intent
 * extras, a camera QR scan or a hardware barcode scan, and each of these goes through
 * setCredentials so the MAM server rules apply. doLogin returns LiveData that one shared observer
 * watches; on an error it offers certificate trust, a single insecure retry, or an offline login
 * against the saved session.
 */
package com.rentaVel.customLauncher.ui.authentication.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.honeywell.aidc.ScannerNotClaimedException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.rentaVel.customLauncher.SimplifierApplication;
import com.rentaVel.customLauncher.ViewModelProviderFactory;
import com.rentaVel.customLauncher.data.intune.SimMamConfig;
import com.rentaVel.customLauncher.data.model.rest.IdentityProvider;
import com.rentaVel.customLauncher.data.model.rest.ResultWrapper;
import com.rentaVel.customLauncher.data.model.rest.TokenResponse;
import com.rentaVel.customLauncher.utils.R;
import com.rentaVel.customLauncher.utils.exceptions.SSLThrowable;
import com.microsoft.intune.mam.client.media.MAMMediaPlayer;

import java.net.URI;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CredentialFragment extends BaseLoginFragment implements FingerPrintCallback{

    /**
     * True while an SSL failure may still open the certificate trust dialog. It is cleared once
     * the user accepts and the retry starts, so a second SSL failure goes straight to the offline
     * dialog. Deny and every other error set it back to true.
     */
    private boolean retryUnsecureLogin = true;
    /**
     * Created in initView and passed to every login path, so results from the button, the keyboard
     * action, auto-login and retries are handled the same way.
     */
    private Observer<ResultWrapper<TokenResponse>> tokenResponseObserver;
    /**
     * Stays empty until the suggestions observer in setObservers fills it.
     */
    private ArrayAdapter<String> serverAddressAdapter;
    /**
     * Created on first use and then reused; onDetach dismisses it if it is still showing.
     */
    private FingerPrintDialogFragment fingerPrintDialog;

    protected AppCompatEditText usernameText,  passwordText;
    protected AppCompatAutoCompleteTextView serverText;
    protected View serverInputErrorView;
    protected AppCompatButton loginButton, loginOptionsButton;
    protected AppCompatImageButton fingerPrintButton;
    protected AppCompatTextView errorMessageView;

    public static CredentialFragment newInstance() {

        Bundle args = new Bundle();
        CredentialFragment fragment = new CredentialFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enableHoneyWellScanner();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is looked up by name through the R helper, not by a generated resource id.
        return inflater.inflate(R.getLayout(inflater.getContext(), "sim_fragment_credential"),
                container, false);
    }

    @Override
    public void onDetach() {
        // Dismissing here keeps a visible fingerprint dialog from staying up after the fragment
        // leaves its activity.
        if(fingerPrintDialog != null && fingerPrintDialog.isVisible()) {
            fingerPrintDialog.dismiss();
        }
        super.onDetach();
    }

    @Override
    protected CredentialViewModel getViewModel() {
        // A ViewModelProvider scoped to this fragment returns the same instance on every call, so
        // repeated getViewModel calls share one view model and its LiveData.
        return new ViewModelProvider(this, ViewModelProviderFactory.getInstance())
                .get(CredentialViewModel.class);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView(View v) {

        Context context = v.getContext();

        // The observer must exist before the listeners below, because each of them may start a
        // login.
        tokenResponseObserver = getOnChangeReceiver(context);

        usernameText = v.findViewById(R.getId(context, "username"));
        passwordText = v.findViewById(R.getId(context, "password"));
        serverText = v.findViewById(R.getId(context, "serverurl"));
        serverInputErrorView = v.findViewById(R.getId(context, "serverInputError"));
        fingerPrintButton = v.findViewById(R.getId(context, "fingerprint"));
        loginButton = v.findViewById(R.getId(context, "login"));
        qrLayout = v.findViewById(R.getId(context, "qr_container"));
        scanQRCodeButton = v.findViewById(R.getId(context, "btnQrCodeLogin"));
        errorMessageView = v.findViewById(R.getId(context, "errorMessageView"));
        loginOptionsButton = v.findViewById(R.getId(context, "loginOptions"));
        progressBar = v.findViewById(R.getId(context, "progressBar"));

        serverAddressAdapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line);
        serverText.setAdapter(serverAddressAdapter);

        TextWatcher afterTextChangedListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                if (usernameText.getText() == null) {
                    return;
                }
                if (passwordText.getText() == null) {
                    return;
                }
                if (serverText.getText() == null) {
                    return;
                }

                getViewModel().loginDataChanged(usernameText.getText().toString(),
                        passwordText.getText().toString(),
                        serverText.getText().toString());
            }
        };

        usernameText.addTextChangedListener(afterTextChangedListener);
        passwordText.addTextChangedListener(afterTextChangedListener);
        serverText.addTextChangedListener(afterTextChangedListener);

        // The login starts only on the IME done action or an Enter key, and only while the button
        // is enabled, which means the data is valid. Returning false leaves the event unconsumed,
        // so default editor handling still runs.
        serverText.setOnEditorActionListener((v1, actionId, event) -> {
            if(((actionId == EditorInfo.IME_ACTION_DONE) || ((event != null)
                    && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) && loginButton.isEnabled()) {
                doLogin(v1.getContext(), false)
                        .observe(getViewLifecycleOwner(), tokenResponseObserver);
            }
            return false;
        });

        // The fingerprint button is shown only when the device can scan and a login is saved,
        // since a scan only fills the saved password.
        fingerPrintButton.setVisibility(isFingerPrintScanAvailable(context)
                && getViewModel().isLoginSaved() ? View.VISIBLE : View.GONE);

        // check if user is logged out, but login credentials are persisted
        // if yes -> autofill the credentials
        if(getViewModel().isLoginSaved() && getViewModel().getUserSession() != null) {
            // With fingerprint scanning available the password stays empty and is filled from
            // getPersistedPW only after a successful scan; without it, the stored password is
            // filled in directly.
            setCredentials(getViewModel().getUserSession().getName(),
                    isFingerPrintScanAvailable(getContext()) ?
                            null : getViewModel().getUserSession().getPassword(),
                    getViewModel().getUserSession().getServerName());

            // Auto-login is considered only while the application reports an initial start. The
            // flag is cleared before observing, so a later initView in the same process does not
            // log in again.
            if(getActivity() != null && ((SimplifierApplication)
                    getActivity().getApplication()).isInitialStart()) {
                ((SimplifierApplication) getActivity().getApplication()).setInitialStart(false);
                getViewModel().isAutomaticLogin().observe(getViewLifecycleOwner(), isAutoLogin -> {
                    if (isAutoLogin != null && isAutoLogin) {
                        Timber.i("AutoLogin enabled");
                        // Without fingerprint hardware the login starts at once with the
                        // autofilled password; with it, a successful scan must first supply the
                        // password.
                        if(!isFingerPrintScanAvailable(context)) {
                            doLogin(context, false).observe(getViewLifecycleOwner(),
                                    tokenResponseObserver);
                            return;
                        }
                        // The dialog registers a callback only when it is first created, so
                        // whichever path shows the dialog first decides whether a successful scan
                        // also logs in.
                        showFingerPrintDialog(getFragmentManager(), new FingerPrintCallback() {
                            @Override
                            public void onFingerprintSuccess() {
                                passwordText.setText(getViewModel().getPersistedPW());
                                doLogin(context, false).observe(getViewLifecycleOwner(),
                                        tokenResponseObserver);
                            }

                            @Override
                            public void onNoScanPossible() { }
                            @Override
                            public void onScanStopped() { }
                        });
                    } else {
                        Timber.i("AutoLogin disabled");
                    }
                });
            }
        }

        // The base class initView runs last, after qrLayout, scanQRCodeButton, progressBar and the
        // other fields have been assigned.
        super.initView(v);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // LOGIN_DATA_EXTRA takes precedence over CREDENTIAL_DATA_EXTRA when both are present.
            // Since this runs on every resume, the fields are refilled from the intent each time.
            if (getActivity() != null && getActivity().getIntent() != null &&
                    getActivity().getIntent().getStringExtra("LOGIN_DATA_EXTRA") != null) {
                Timber.v("using credentials from LOGIN_DATA_EXTRA");
                fillCredentialsFromEncryptedString(getActivity().getIntent()
                        .getStringExtra("LOGIN_DATA_EXTRA"));
            } else if (getActivity() != null && getActivity().getIntent() != null &&
                    getActivity().getIntent().getStringExtra("CREDENTIAL_DATA_EXTRA") != null) {
                Timber.v("using credentials from CREDENTIAL_DATA_EXTRA");
                // The pipe is escaped because split takes a regex. For example, "a|b|c" gives
                // username a, password b and server c; fewer than three parts throws
                // ArrayIndexOutOfBoundsException, which the catch below logs.
                String[] credentials = getActivity().getIntent().getStringExtra("CREDENTIAL_DATA_EXTRA").split("\\|");
                setCredentials(credentials[0], credentials[1], credentials[2]);
            } else if (getActivity() != null && getActivity().getIntent().getExtras() == null){
                Timber.v("no credentials provided");
            }
        } catch (JSONException | NullPointerException | ArrayIndexOutOfBoundsException e) {
            Timber.v("%s", e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == BARCODE_REQUEST_CODE) {
            // Any result other than cancelled is parsed. A missing data intent or an unreadable
            // payload throws inside the try and ends in a toast.
            if (resultCode != Activity.RESULT_CANCELED) {
                try {
                    String encodedEncryptedLoginString = data.getStringExtra("SCAN_RESULT");
                    fillCredentialsFromEncryptedString(encodedEncryptedLoginString);
                }catch (Exception loginException) {
                    Timber.e(loginException);
                    Toast.makeText(SimplifierApplication.getAppContext(),
                            R.localize(getContext(),  "qr_code_login_error"), Toast.LENGTH_SHORT)
                        .show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The view model decodes the string to JSON and requireNonNull turns a null result into a
     * NullPointerException. The JSON must hold a payload object with ID, PW and SVR strings,
     * otherwise JSONException is thrown; both exceptions are left to the callers.
     */
    private void fillCredentialsFromEncryptedString(String credentialPayloadEncryptedString) throws JSONException, NullPointerException {
        JSONObject jsonObject = Objects.requireNonNull(getViewModel().parseLoginDataFromEncryptedString(credentialPayloadEncryptedString));
        jsonObject = jsonObject.getJSONObject("payload");
        setCredentials(jsonObject.getString("ID"), jsonObject.getString("PW"),
                jsonObject.getString("SVR"));
    }

    @Override
    protected void setObservers(Context context) {

        getViewModel().getServerAddressSuggestions().observe(getViewLifecycleOwner(), serverList -> {
            if(serverList != null) {
                // Clearing first makes each emission replace the dropdown contents instead of
                // adding to them.
                serverAddressAdapter.clear();
                serverAddressAdapter.addAll(serverList);
            }
        });

        getViewModel().isValidLoginData().observe(getViewLifecycleOwner(), isLoginValid -> {
            loginButton.setEnabled(isLoginValid != null && isLoginValid);
            // While login is disabled, focus moves from the server field to the save-login switch
            // and back; View.NO_ID restores the default focus search once login is enabled.
            serverText.setNextFocusDownId(loginButton.isEnabled() ? View.NO_ID : saveLoginSwitch.getId());
            serverText.setNextFocusRightId(loginButton.isEnabled() ? View.NO_ID : saveLoginSwitch.getId());
            saveLoginSwitch.setNextFocusUpId(loginButton.isEnabled() ? View.NO_ID : serverText.getId());
        });

        getViewModel().isValidServerAddress().observe(getViewLifecycleOwner(),
                isValidServerAddress -> {
                    loginOptionsButton.setEnabled(isValidServerAddress != null
                            && isValidServerAddress);
                    // The server error is shown only when the address is invalid and the field is
                    // not empty, so an untouched field shows no error.
                    serverInputErrorView.setVisibility((loginOptionsButton.isEnabled() || serverText.getText()
                            .toString().isEmpty()) ? View.GONE : View.VISIBLE);
                });

        getViewModel().getErrorMessageDetailLiveData().observe(getViewLifecycleOwner(),
                errorMessageDetail -> {
                    // A null detail hides the error view, which is how an earlier error gets
                    // cleared.
                    if(errorMessageDetail == null) {
                        errorMessageView.setVisibility(View.GONE);
                    } else {
                        showErrorMessage(errorMessageView, errorMessageDetail);
                    }
                });

        // handle Intune Availability
        getViewModel().getSimMamConfigLive().observe(getViewLifecycleOwner(),
                this::applySimMamConfig);
    }

    @Override
    protected void setOnClickHandlers () {

        // Passing the fragment itself means a successful scan only fills the password and starts
        // no login, unless the auto-login path created the dialog first.
        fingerPrintButton.setOnClickListener(v ->
                showFingerPrintDialog(getFragmentManager(), this));

        loginButton.setOnClickListener(v -> {
            // Any missing Editable makes the click do nothing.
            if (usernameText.getText() == null || passwordText.getText() == null
                    || serverText.getText() == null) {
                return;
            }

            doLogin(v.getContext(), false).observe(getViewLifecycleOwner(),
                    tokenResponseObserver);
        });

        // The QR button is optional in the layout, so its handler is wired only when the view was
        // found.
        if(scanQRCodeButton != null) {
            scanQRCodeButton.setOnClickListener(view -> scanQRCodeViaCamera(view.getContext()));
        }

        loginOptionsButton.setOnClickListener(v -> showLoginOptions());
    }

    protected void showFingerPrintDialog(FragmentManager manager, FingerPrintCallback callback) {

        // The callback is registered only when the dialog is first created; later calls reuse that
        // dialog and ignore their callback argument.
        if (fingerPrintDialog == null) {
            fingerPrintDialog = new FingerPrintDialogFragment();
            fingerPrintDialog.register(callback);
        }

        if (!fingerPrintDialog.isVisible()) {
            fingerPrintDialog.show(manager, "FingerPrintFragment");
        }
    }

    /**
     * Reads the three fields, then either runs the HTTP confirmation flow or calls
     * loginWithCredentials directly. confirmedUnsecure is true only for the retry after the user
     * accepted an untrusted certificate, and in that case the trust reset below is skipped.
     */
    private LiveData<ResultWrapper<TokenResponse>> doLogin(@NonNull Context context,
                                                           boolean confirmedUnsecure) {
        final String username = (usernameText.getText() == null) ? null : usernameText
                .getText().toString();
        final String pw = (passwordText.getText() == null) ? null
                : passwordText.getText().toString();
        final String serverName = (serverText.getText() == null) ? null :
                serverText.getText().toString();

        // When a stored session exists and the entered server or username differs from it, both
        // trust settings are reset, so trust granted for one account or server is not reused for
        // another.
        if (!confirmedUnsecure && (getViewModel().getUserSession() != null)
                && (!getViewModel().getUserSession().getServerName().equals(serverName)
                || !getViewModel().getUserSession().getName().equals(username))) {
            getViewModel().setTrustHttp(false, true, false);
            getViewModel().setTrustAllCerts(false, true);
        }

        closeKeyboard();

        try {
            // A value with the http scheme takes the dialog path and one with https falls through
            // to a direct login. A value with no scheme makes getScheme return null, and the
            // resulting exception is caught below and reported as internal_error.
            final URI serverAddress = new URI(serverName);
            if (serverAddress.getScheme().equals("http")) {
                // This LiveData is returned at once and is filled later by the user's choice in
                // the dialog.
                MediatorLiveData<ResultWrapper<TokenResponse>> result = new MediatorLiveData<>();

                if (!showServerHttpDialog(serverName,
                        new ServerTrustDialogListener() {
                            @Override
                            public void onAccept(boolean acceptTemporary) {
                                getViewModel().setTrustHttp(true, !acceptTemporary, false);
                                // addSource forwards every login result, including LOADING, to the
                                // returned LiveData, so the shared observer shows progress for
                                // this path as well.
                                result.addSource(getViewModel().loginWithCredentials(username, pw,
                                        serverName), result::postValue);
                            }

                            @Override
                            public void onDeny() {
                                // The observer ignores null values, so denying ends the attempt
                                // without any further message.
                                result.postValue(null);

                                getViewModel().setTrustHttp(false, true, false);
                            }
                        }, context)) {
                    // When showServerHttpDialog returns false, the attempt fails with the
                    // not-secure error instead of waiting for a dialog choice.
                    getViewModel().setErrorMessage("error_not_secure_connection",
                            "Client tried to connect to server instance using unencrypted " +
                                    "connection");

                    result.postValue(null);
                }

                return  result;
            }
        } catch (Exception e) {
            Timber.e(e);
            getViewModel().setErrorMessage("internal_error", e.getMessage() != null ? e.getMessage()
                    : e.toString());
            // An empty MutableLiveData never emits, so the observer gets nothing and the error
            // message is the only feedback.
            return new MutableLiveData<>();
        }

        // Progress is shown here only for the direct path; the HTTP path relies on the LOADING
        // status reaching the observer.
        showProgress();

        return getViewModel().loginWithCredentials(username, pw, serverName);
    }

    @Override
    protected void showLoginOptions() {
        showLoginOptions(serverText.getText().toString());
    }

    /**
     * Builds the observer that reacts to every login result: LOADING shows progress, ERROR hides
     * it and picks a follow-up dialog, and SUCCESS does nothing here. A null value, posted when a
     * dialog is denied or fails, is ignored.
     */
    public Observer<ResultWrapper<TokenResponse>> getOnChangeReceiver(Context context) {
        return resultWrapper -> {
            if (resultWrapper == null) {
                return;
            }
            switch (resultWrapper.getStatus()) {
                case SUCCESS:
                    break;
                case LOADING:
                    showProgress();
                    break;
                case ERROR:
                    hideProgress();

                    // An error without a throwable only hides the progress.
                    if (resultWrapper.getThrowable() != null) {
                        if (retryUnsecureLogin && (resultWrapper.getThrowable() instanceof SSLThrowable)) {
                            Timber.e(resultWrapper.getThrowable());

                            ServerTrustDialogListener trustDialogListener = new ServerTrustDialogListener() {
                                @Override
                                public void onAccept(boolean acceptTemporary) {
                                    getViewModel().setTrustAllCerts(true,
                                            !acceptTemporary);

                                    // The retry passes true, so doLogin keeps the certificate
                                    // trust that was just set instead of resetting it.
                                    doLogin(context, true).observe(getViewLifecycleOwner(),
                                            tokenResponseObserver);
                                    retryUnsecureLogin = false;
                                }

                                @Override
                                public void onDeny() {
                                    getViewModel().setTrustAllCerts(false, true);
                                    showOfflineLoginDialog(R.localize(context,
                                            "offline_login_connection_insecure"));
                                    retryUnsecureLogin = true;
                                }
                            };

                            // Example: on the first SSL error the flag is true, so the trust
                            // dialog is tried, and the offline dialog appears only when it cannot
                            // be shown and a session exists. On an SSL error after an accepted
                            // retry the flag is false, so the offline dialog appears at once and
                            // the flag is reset.
                            if (!retryUnsecureLogin || (!showServerCertTrustDialog(
                                    trustDialogListener, context)
                                    && (getViewModel().getUserSession() != null))) {
                                showOfflineLoginDialog((R.localize(context,
                                        "offline_login_connection_insecure")));
                                retryUnsecureLogin = true;
                            }
                        } else {
                            // Non-SSL errors, such as an unreachable server, reset the retry flag
                            // and offer an offline login with the general message.
                            retryUnsecureLogin = true;
                            showOfflineLoginDialog(R.localize(context, "offline_login_dialog"));
                        }
                    }
                    break;
            }
        };
    }

    private void showOfflineLoginDialog(final String message) {
        Editable userEditable = usernameText.getText();
        Editable passwordEditable = passwordText.getText();
        Editable serverEditable = serverText.getText();
        // Each Editable is checked before use, because a null text makes the dialog impossible to
        // build from the current input.
        if (userEditable == null || passwordEditable == null || serverEditable == null) {
            Timber.e("error resolving input");
            return;
        }

        final String username = userEditable.toString();
        final String password = passwordEditable.toString();
        final String server = serverEditable.toString();

        // The dialog is shown only when the input matches the saved session exactly; otherwise the
        // error produces no dialog at all.
        if (getViewModel().canOfflineLogin(username, password, server)) {
            final Context context = getContext();
            if (context == null) {
                Timber.e("Could not show offline login dialog because context is null");
                return;
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setTitle(R.localize(context, "error"));
            builder.setMessage(message);
            builder.setPositiveButton(R.localize(context, "yes"), (dialog, which) -> {
                // The boolean result of loginOffline is not used here; the follow-up happens
                // through the data manager.
                getViewModel().loginOffline(username, password, server);
                dialog.dismiss();
            });
            builder.setNegativeButton(R.localize(context, "no"), (dialog, which) ->
                    dialog.dismiss());
            builder.show();
        }
    }

    @Override
    protected void executeSSOAuth(IdentityProvider provider) {
        // The returned LiveData is observed with an empty observer, so no SSO result is handled in
        // this fragment.
        getViewModel().loginWithSSO(getContext(), serverText.getText().toString(), provider)
                .observe(getViewLifecycleOwner(), authLaunch -> {});
    }

    /**
     * On this path a scan only restores the saved password; the user still has to press login.
     */
    @Override
    public void onFingerprintSuccess() {
        passwordText.setText(getViewModel().getPersistedPW());
    }

    @Override
    public void onScanStopped() {
        // nothing to do
    }

    @Override
    public void onNoScanPossible() {
        // nothing to do
    }

    /**
     * A hardware barcode carries the same encrypted payload as a camera QR code, so it goes
     * through the same parser. Any failure ends in the same error toast.
     */
    @Override
    protected void onBarcodeEvent(String barcode) {
        try {
            String encodedEncryptedLoginString = barcode;
            fillCredentialsFromEncryptedString(encodedEncryptedLoginString);
        }catch (Exception loginException) {
            Timber.e(loginException);
            Toast.makeText(SimplifierApplication.getAppContext(),
                    R.localize(getContext(),  "qr_code_login_error"), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onTriggerEvent(TriggerStateChangeEvent triggerStateChangeEvent) {
        super.onTriggerEvent(triggerStateChangeEvent);

        if(getActivity() == null) {
            Timber.e("Tried to use activity but activity is null");
            return;
        }

        // Scanner events are delivered off the UI thread, so every view and toast change is moved
        // onto it.
        getActivity().runOnUiThread( () -> {
            try {
                // When the trigger is pressed while the username field holds exactly that string,
                // a raw sound is played and then released when it finishes.
                if(triggerStateChangeEvent.getState() && usernameText.getText() != null &&
                        usernameText.getText().toString().equals("1337")) {
                    android.media.MediaPlayer player = MAMMediaPlayer.create(requireContext(),
                            R.getRaw(getContext(), "shoopdawoop"));
                    player.setOnCompletionListener(android.media.MediaPlayer::release);
                    player.start();
                }
                if(scanQRCodeButton != null) {
                    // The camera QR button is disabled while the trigger is held, so both scan
                    // methods are not used at the same time.
                    scanQRCodeButton.setEnabled(!triggerStateChangeEvent.getState());
                }
                if(barcodeReader == null) {
                    Timber.e("BarcodeReader is not initialised");
                    Toast.makeText(SimplifierApplication.getAppContext(),
                        R.localize(getContext(),  "scanner_unavailable"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Aim, light and decode all follow the trigger state, so releasing the trigger
                // switches all three off.
                barcodeReader.aim(triggerStateChangeEvent.getState());
                barcodeReader.light(triggerStateChangeEvent.getState());
                barcodeReader.decode(triggerStateChangeEvent.getState());
            } catch (ScannerNotClaimedException e) {
                Timber.e(e, "onTriggerEvent - ScannerNotClaimedException");
                Toast.makeText(SimplifierApplication.getAppContext(),
                        R.localize(getContext(), "scanner_unavailable"), Toast.LENGTH_SHORT)
                        .show();
            } catch (ScannerUnavailableException e) {
                Timber.e(e, "ScannerUnavailableException - ScannerUnavailableException");
                Toast.makeText(SimplifierApplication.getAppContext(),
                        R.localize(getContext(), "scanner_unavailable"),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Timber.e(e, "onTriggerEvent");
                Toast.makeText(SimplifierApplication.getAppContext(),
                        R.localize(getContext(), "scanner_unavailable"), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * A null config, such as before the first emission, changes nothing.
     */
    private void applySimMamConfig(SimMamConfig config){
        if(config == null) {
            return;
        }
        // When the config enforces a server URL, the field is locked; otherwise it can be edited.
        serverText.setEnabled(!config.isSimEnforceServerUrl());
        // Passing null means only the enforced URL, or the MAM URL filling a blank field, can
        // change the server text.
        setServerText(null);
    }

    /**
     * Every fill source passes through here, so the MAM server rules in setServerText apply to
     * intent extras, scans and the saved session alike.
     */
    private void setCredentials(String username, String password, String serverName) {
       usernameText.setText(username);
       passwordText.setText(password);
       setServerText(serverName);
    }

    /**
     * Priority: an enforced MAM URL always wins, then a non-empty argument, and last the MAM URL
     * fills the field only if it is blank. For example, with enforcement on, the argument is
     * ignored entirely; with enforcement off and a null argument, a field holding only spaces
     * receives the MAM URL.
     */
    private void setServerText(String serverUrl) {
        SimMamConfig simMamConfig = getViewModel().getSimMamConfigLive().getValue();
        if (simMamConfig != null && simMamConfig.isSimEnforceServerUrl()) {
            serverText.setText(simMamConfig.getSimServerUrl());
        } else if (serverUrl != null && !serverUrl.isEmpty()) {
            serverText.setText(serverUrl);
        } else {
            String serverTextValue = serverText.getText().toString();
            if (simMamConfig != null && !simMamConfig.getSimServerUrl().isEmpty() && serverTextValue.trim().isEmpty()) {
                serverText.setText(simMamConfig.getSimServerUrl());
            }
        }
    }
}
