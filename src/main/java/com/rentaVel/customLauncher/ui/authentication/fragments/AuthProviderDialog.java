/*
 * Lets the user choose how to authenticate against a server: a certificate row, an optional
 * credentials row, and a list of identity providers fetched through the activity-scoped
 * authentication view model. The setters must be called before the view is created, because
 * onViewCreated reads serverName, the listener, the exclusion and the credentials flag while it
 * builds the rows and the adapter. Provider loading is observed until it leaves LOADING. On an SSL
 * failure the user may be asked to trust the server certificate, and accepting triggers a reload.
 * Errors appear inline, and tapping one opens a detail dialog where the user can change the native
 * log level or send a log.
 */
package com.rentaVel.customLauncher.ui.authentication.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.rentaVel.customLauncher.SimplifierApplication;
import com.rentaVel.customLauncher.ViewModelProviderFactory;
import com.rentaVel.customLauncher.data.model.ErrorMessageDetail;
import com.rentaVel.customLauncher.data.model.rest.IdentityProvider;
import com.rentaVel.customLauncher.data.model.rest.IdentityProviders;
import com.rentaVel.customLauncher.data.model.rest.ResultWrapper;
import com.rentaVel.customLauncher.ui.BaseDialogFragment;
import com.rentaVel.customLauncher.ui.app.fragments.SendErrorLogFragment;
import com.rentaVel.customLauncher.ui.authentication.AuthenticationViewModel;
import com.rentaVel.customLauncher.utils.Helper;
import com.rentaVel.customLauncher.utils.R;
import com.rentaVel.customLauncher.utils.exceptions.SSLThrowable;
import com.microsoft.intune.mam.client.content.MAMClipboard;

import timber.log.Timber;

public class AuthProviderDialog extends BaseDialogFragment<AuthenticationViewModel> {


    private AuthProviderAdapter providerAdapter;
    private RecyclerView authProviderListView;
    private AppCompatTextView errorMessageView;
    private View progressBar;
    private AppCompatTextView noProvidersTextView;
    private AuthProviderClickListener authProviderClickListener;
    private String serverName;
    /**
     * Read only once, in setUpCredentialView, so changing it after the view exists has no visible
     * effect.
     */
    private boolean defaultLoginEnabled = false;
    private View certificateProviderView;
    private View credentialProviderView;
    /**
     * Handed to the adapter when it is constructed in onViewCreated, and never consulted again.
     */
    private IdentityProvider providerToExclude = null;
    /**
     * When true, the certificate trust warning includes the remember checkbox, and its state is
     * passed to onAccept.
     */
    private boolean saveLogin = false;
    /**
     * True means the next SSL failure may prompt for trust. It is cleared after the user accepts,
     * so a failure of the reload that follows does not prompt again. It is set back to true on
     * deny, or whenever no prompt was shown.
     */
    private boolean retryUnsecureLogin = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and therefore the values set through the setters, across
        // configuration changes, since none of them are written to the saved-state bundle.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a Dialog no view is built, so onViewCreated never runs.
        Dialog dialog = getDialog();
        if (dialog == null) {
            Timber.e("Tried to manipulate window of dialog but dialog is null");
            return null;
        }
        // The no-title feature has to be requested before the dialog's content is installed, which
        // is why it is done here ahead of inflation.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return inflater.inflate(R.getLayout(getContext(), "sim_authprovider_list"), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        certificateProviderView = view.findViewById(R.getId(context, "certificate_provider_item"));
        credentialProviderView = view.findViewById(R.getId(context, "credential_provider_item"));
        progressBar = view.findViewById(R.getId(context, "progressBar"));
        noProvidersTextView = view.findViewById(R.getId(context, "empty_view"));
        errorMessageView = view.findViewById(R.getId(context, "errorMessageView"));
        authProviderListView = view.findViewById(R.getId(context, "authProvider_listView"));
        AppCompatButton cancelButton = view.findViewById(R.getId(context, "authProvider_cancel_button"));

        // Both rows read serverName and defaultLoginEnabled and attach their click listeners
        // before any provider data arrives.
        setUpCertProviderView();

        setUpCredentialView();

        cancelButton.setOnClickListener(v -> dismiss());

        // The listener and the exclusion are captured here, so setters called after this point do
        // not reach the adapter.
        providerAdapter = new AuthProviderAdapter(this, this.authProviderClickListener, this.providerToExclude);
        authProviderListView.setAdapter(providerAdapter);
        authProviderListView.setNestedScrollingEnabled(true);

        loadIdentityProvider();

        // Runs before the observer below is attached, because LiveData delivers its current value
        // to a new observer immediately.
        getViewModel().resetErrorMessage();

        getViewModel().getErrorMessageDetailLiveData().observe(getViewLifecycleOwner(), errorMessageDetail -> {
            if (errorMessageDetail == null) {
                errorMessageView.setVisibility(View.GONE);
                return;
            }
            showError(errorMessageDetail);
        });
    }

    @Override
    protected AuthenticationViewModel getViewModel() {
        // ViewModelProvider scoped to the activity returns the same instance on every call, so
        // state is shared with other screens of that activity.
        return new ViewModelProvider(requireActivity(), ViewModelProviderFactory.getInstance()).get(AuthenticationViewModel.class);
    }

    public void setSaveLogin(boolean saveLogin) {
        this.saveLogin = saveLogin;
    }

    public void setProviderToExclude(IdentityProvider identityProvider) {
        this.providerToExclude = identityProvider;
    }

    public void setDefaultLoginEnabled(boolean defaultLoginEnabled) {
        this.defaultLoginEnabled = defaultLoginEnabled;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setAuthProviderClickListener(AuthProviderClickListener authProviderClickListener) {
        this.authProviderClickListener = authProviderClickListener;
    }

    /**
     * Each call observes a fresh LiveData from the view model. It is called again after a
     * certificate is chosen and after trust is accepted.
     */
    private void loadIdentityProvider() {
        LiveData<ResultWrapper<IdentityProviders>> result = getViewModel().getIdentityProviders(serverName);
        // An anonymous class is used instead of a lambda because onChanged has to pass itself to
        // removeObserver.
        result.observe(getViewLifecycleOwner(), new Observer<ResultWrapper<IdentityProviders>>() {
            @Override
            public void onChanged(ResultWrapper<IdentityProviders> identityProvidersResult) {
                if (identityProvidersResult == null) {
                    return;
                }
                if (identityProvidersResult.getStatus().equals(ResultWrapper.STATUS.LOADING)) {
                    progressBar.setVisibility(View.VISIBLE);
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // Once a non-LOADING result arrives the observer detaches, so later emissions from
                // this LiveData cannot update the UI again.
                result.removeObserver(this);

                switch (identityProvidersResult.getStatus()) {
                    case SUCCESS:
                        // If the data is null, the adapter receives null and becomes empty, which
                        // leads to the empty view below.
                        providerAdapter.setIdentityProviders(identityProvidersResult.getData() != null ? identityProvidersResult.getData().getIdentityProviders() : null);
                        // The count is taken after exclusion. For example, a server whose only
                        // provider is the excluded one shows the empty view.
                        boolean noProviders = providerAdapter.getItemCount() < 1;
                        noProvidersTextView.setVisibility(noProviders ? View.VISIBLE : View.GONE);
                        authProviderListView.setVisibility(noProviders ? View.GONE : View.VISIBLE);
                        errorMessageView.setVisibility(View.GONE);
                        break;
                    case ERROR:
                        providerAdapter.setIdentityProviders(null);
                        noProvidersTextView.setVisibility(View.VISIBLE);
                        authProviderListView.setVisibility(View.GONE);

                        // Only an SSLThrowable can trigger the trust flow, and only while a retry
                        // is allowed. Any other error just leaves the empty view showing.
                        if (retryUnsecureLogin && identityProvidersResult.getThrowable() instanceof SSLThrowable) {
                            Timber.e(identityProvidersResult.getThrowable());
                            handleUntrustedServerCert(((SSLThrowable) identityProvidersResult.getThrowable()));
                        }
                }
            }
        });
    }

    private void setUpCertProviderView() {
        Context context = getContext();
        AppCompatImageView iconView = certificateProviderView.findViewById(R.getId(context, "providerIcon"));
        iconView.setImageResource(R.getDrawable(context, "sim_certificate_outline"));
        AppCompatTextView nameView = certificateProviderView.findViewById(R.getId(context, "providerName"));
        nameView.setText(R.localize(context, "certificates"));
        certificateProviderView.setOnClickListener(view -> {
            // Every tap attaches a new observer to the chooser's LiveData. When an alias is
            // emitted, the listener is told first and then the providers are fetched again, while
            // this dialog stays open.
            getViewModel().choosePrivateKey(getActivity(), serverName).observe(this.getViewLifecycleOwner(), selectedPrivateKeyAlias -> {
                authProviderClickListener.onCertificateSelected(selectedPrivateKeyAlias);
                loadIdentityProvider();
            });
        });
    }

    private void setUpCredentialView() {
        Context context = getContext();
        AppCompatImageView iconView = credentialProviderView.findViewById(R.getId(context, "providerIcon"));
        iconView.setImageResource(R.getDrawable(context, "sim_logo_default_no_border"));
        AppCompatTextView nameView = credentialProviderView.findViewById(R.getId(context, "providerName"));
        nameView.setText(R.localize(context, "login_option_credentials"));
        credentialProviderView.setVisibility(this.defaultLoginEnabled ? View.VISIBLE : View.GONE);
        credentialProviderView.setOnClickListener(view -> {
            // The listener is notified before dismiss, so it runs while the dialog is still
            // attached.
            authProviderClickListener.onDefaultLoginSelected();
            this.dismiss();
        });
    }

    private void handleUntrustedServerCert(SSLThrowable ssLThrowable) {
        BaseLoginFragment.ServerTrustDialogListener listener = new BaseLoginFragment.ServerTrustDialogListener() {
            @Override
            public void onAccept(boolean save) {
                // The second argument is the inverse of the remember choice. For example, with the
                // checkbox ticked save is true, so setTrustAllCerts(true, false) is called.
                getViewModel().setTrustAllCerts(true, !save);
                loadIdentityProvider();
                // Cleared after the reload is started, so an SSL failure reported for that reload
                // does not prompt again.
                retryUnsecureLogin = false;
            }

            @Override
            public void onDeny() {
                getViewModel().setTrustAllCerts(false, true);
                showError(new ErrorMessageDetail(ssLThrowable));
                retryUnsecureLogin = true;
            }
        };

        Context context = getContext();
        // If retrying is disabled or no prompt was shown, the flag is reset so the next failure
        // can prompt. When showServerCertTrustDialog accepts silently, onAccept has already
        // cleared the flag and it stays false.
        if (!retryUnsecureLogin || !showServerCertTrustDialog(listener, context)) {
            retryUnsecureLogin = true;
        }

    }

    private boolean showServerCertTrustDialog(BaseLoginFragment.ServerTrustDialogListener listener, Context context) {

        // There are three cases. With dev mode on, trust-all off and the warning enabled, the user
        // is asked. With dev mode on, trust-all on and the warning disabled, the connection is
        // accepted silently. Any other combination, including dev mode off, returns false and
        // shows nothing.
        if (getViewModel().isDevModeActiveSync() && !getViewModel().isTrustAllCerts()
                && getViewModel().showInsecureConnectionWarningDialog()) {
            showServerTrustWarningDialog(R.localize(context, "error_trust_server_certificate"), listener, context);
            return true;
        } else if (getViewModel().isDevModeActiveSync() && getViewModel().isTrustAllCerts()
                && !getViewModel().showInsecureConnectionWarningDialog()) {
            // Acts like a remembered acceptance: it calls setTrustAllCerts(true, false) and
            // reloads the providers.
            listener.onAccept(true);
            return true;
        }
        return false;
    }

    private void showServerTrustWarningDialog(String msg, BaseLoginFragment.ServerTrustDialogListener listener, Context context) {
        // The view is always inflated but only attached when saveLogin is true. The checkbox is
        // read only in that same case, so the detached view is never queried.
        View view = getLayoutInflater().inflate(R.getLayout(context, "sim_alert_remember"), null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so the dialog ends only through Yes or No and one of the two listener
        // methods always runs.
        builder.setCancelable(false);
        builder.setTitle(R.localize(context, "warning"));
        if (saveLogin) {
            builder.setView(view);
        }
        builder.setMessage(msg);
        builder.setPositiveButton(R.localize(context, "yes"), (dialog, $) -> {
            if (saveLogin) {
                AppCompatCheckBox dontAskCheckbox = view.findViewById(R.getId(context, "rememberCheckbox"));
                listener.onAccept(dontAskCheckbox.isChecked());
            } else {
                listener.onAccept(false);
            }
        });
        builder.setNegativeButton(R.localize(context, "no"), (dialog, $) -> {
            dialog.dismiss();
            listener.onDeny();
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    private void showError(ErrorMessageDetail errorMessageDetail) {
        // The inline text shows only the localized title. The full detail is kept for the dialog
        // opened on tap.
        String message = R.localize(getContext(), errorMessageDetail.getTitleId());
        errorMessageView.setVisibility(View.VISIBLE);
        errorMessageView.setText(message);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.getAnimation(getContext(), "sim_anim_shake"));
        errorMessageView.setAnimation(animation);
        // Selected state is set so the single-line text view can animate long text.
        errorMessageView.setSelected(true);
        // The detail dialog shows the ErrorMessageDetail's toString and uses the inline message as
        // its title.
        errorMessageView.setOnClickListener(view -> showErrorDialogWithLogSettings(errorMessageDetail.toString(), message, view.getContext()));
    }

    @SuppressLint("SetTextI18n")
    private void showErrorDialogWithLogSettings(String errorMessage, @Nullable String title, Context context) {
        AlertDialog errorDialog = new AlertDialog.Builder(context).create();
        // A null title falls back to the localized generic error string.
        if (title == null) {
            title = R.localize(context, "error");
        }
        errorDialog.setTitle(title);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Activity activity = getActivity();

        // The dialog is created but never shown when the fragment has no activity, for example
        // after it is detached.
        if (activity == null) {
            Timber.e("Tried to open error dialog but activity is null");
            return;
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        View alertView = inflater.inflate(R.getLayout(context, "sim_scrollable_text_view"), null);
        // 24 dp is converted to pixels and applied as horizontal padding only.
        int px = Helper.dpToPx(24);
        alertView.setPadding(px, 0, px, 0);
        AppCompatTextView detailText = alertView.findViewById(R.getId(context, "detail_text"));
        detailText.setOnLongClickListener(view -> {
            // The trimmed detail text is copied through Intune's MAMClipboard wrapper rather than
            // directly through ClipboardManager.
            ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(R.localize(view.getContext(), "error"), errorMessage.trim());
            MAMClipboard.setPrimaryClip(clipboard, clip);
            // Only show a toast below Android 12.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
                Toast.makeText(SimplifierApplication.getAppContext(), R.localize(view.getContext(), "error_text_copied"), Toast.LENGTH_LONG).show();
            return true;
        });
        detailText.setText(errorMessage.trim());
        // Lets long detail text scroll inside the TextView.
        detailText.setMovementMethod(new ScrollingMovementMethod());
        errorDialog.setView(alertView);

        errorDialog.setButton(Dialog.BUTTON_NEUTRAL, R.localize(context, "close"), (dialog, which) -> dialog.dismiss());
        // Closes this dialog before opening the log-level picker, so only one of them is shown at
        // a time.
        errorDialog.setButton(Dialog.BUTTON_NEGATIVE, R.localize(context, "logging_level"), (dialog, which) -> {
            dialog.dismiss();
            showNativeLogLevelDialog(getContext());
        });
        errorDialog.setButton(Dialog.BUTTON_POSITIVE, R.localize(context, "send_log"), (dialog, which) -> {
            SendErrorLogFragment sendErrorLogFragment = SendErrorLogFragment.newInstance(false);
            // getParentFragmentManager throws IllegalStateException once the fragment is detached,
            // and so can show after state is saved; both cases are logged and nothing is shown.
            try {
                sendErrorLogFragment.show(getParentFragmentManager(), "com.rentaVel.customLauncher.ui.app.fragments.SendErrorLogFragment");
            } catch (IllegalStateException e) {
                Timber.e(e, "Error adding dialog. FragmentManager not available.");
            }
        });
        errorDialog.show();
    }

    /**
     * The picker reflects the stored native log level and saves a new choice as soon as a radio
     * button is checked.
     */
    private void showNativeLogLevelDialog(Context context) {
        View view = getLayoutInflater().inflate(R.getLayout(context, "sim_native_log_level"), null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setTitle(R.localize(context, "native_log_level"));
        builder.setNegativeButton(R.localize(context, "cancel"), (dialog, which) -> dialog.dismiss());

        RadioGroup logLevelsGroup = view.findViewById(R.getId(context, "logLevelGroup"));
        AppCompatRadioButton logErrorsRadioButton = view.findViewById(R.getId(context, "errorRadio"));
        AppCompatRadioButton logWarningsRadioButton = view.findViewById(R.getId(context, "warningRadio"));
        AppCompatRadioButton logInfoRadioButton = view.findViewById(R.getId(context, "infoRadio"));
        AppCompatRadioButton logDebugRadioButton = view.findViewById(R.getId(context, "debugRadio"));
        AppCompatRadioButton logVerboseRadioButton = view.findViewById(R.getId(context, "verboseRadio"));

        AlertDialog alertDialog = builder.create();
        // The dialog is shown before observing so the radio buttons exist when the observer fires,
        // which is typically right away if a value is already held.
        alertDialog.show();

        LiveData<String> nativeLogLevel = getViewModel().getNativeLogLevel();
        Observer<String> logLevelObserver = level -> {
            if (level == null) return;
            switch (level) {
                case "warning_native_log_level":
                    logWarningsRadioButton.setChecked(true);
                    break;
                case "info_native_log_level":
                    logInfoRadioButton.setChecked(true);
                    break;
                case "debug_native_log_level":
                    logDebugRadioButton.setChecked(true);
                    break;
                case "verbose_native_log_level":
                    logVerboseRadioButton.setChecked(true);
                    break;
                // Any unrecognized value, including "error_native_log_level", selects the error
                // button.
                default:
                    logErrorsRadioButton.setChecked(true);
            }

            // The change listener is installed only after the initial setChecked, so preselecting
            // the current level does not save it back or close the dialog.
            logLevelsGroup.setOnCheckedChangeListener((radioGroup, id) -> {
                AppCompatRadioButton clickedLogRadioButton = radioGroup.findViewById(id);
                if (clickedLogRadioButton.equals(logWarningsRadioButton))
                    getViewModel().setNativeLogLevel("warning_native_log_level");
                else if (clickedLogRadioButton.equals(logInfoRadioButton))
                    getViewModel().setNativeLogLevel("info_native_log_level");
                else if (clickedLogRadioButton.equals(logDebugRadioButton))
                    getViewModel().setNativeLogLevel("debug_native_log_level");
                else if (clickedLogRadioButton.equals(logVerboseRadioButton))
                    getViewModel().setNativeLogLevel("verbose_native_log_level");
                else
                    getViewModel().setNativeLogLevel("error_native_log_level");
                // Choosing a level closes the dialog, which in turn removes the observer through
                // the dismiss listener below.
                alertDialog.dismiss();
            });
        };
        nativeLogLevel.observe(getViewLifecycleOwner(), logLevelObserver);
        // Detaching on dismiss stops later level changes from touching the buttons of a closed
        // dialog.
        alertDialog.setOnDismissListener(dialog -> nativeLogLevel.removeObserver(logLevelObserver));

    }

    /**
     * onAuthProviderSelected comes from a list row, onDefaultLoginSelected from the credentials
     * row (after which the dialog closes), and onCertificateSelected from the key chooser (after
     * which providers reload and the dialog stays open).
     */
    public interface AuthProviderClickListener {
        void onAuthProviderSelected(IdentityProvider identityProvider);

        void onDefaultLoginSelected();

        void onCertificateSelected(String certificate);
    }
}
