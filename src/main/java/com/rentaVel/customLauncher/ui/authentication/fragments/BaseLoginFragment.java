/*
 * Abstract login screen logic shared by the concrete login fragments: it binds the logo, version
 * label, certificate icon, MAM logo and save-login switch to view-model LiveData, and turns
 * repeated logo taps into developer mode. Before the identity-provider dialog opens, the server
 * URL is checked, and in developer mode plain-http servers get a trust prompt whose answer is
 * written back to the view model. Certificate selection either confirms the chosen alias or starts
 * the system certificate install, whose result returns through onActivityResult. Error dialogs
 * allow copying the message, sending logs, or changing the native log level, which is also read
 * from and written to the view model.
 */
package com.rentaVel.customLauncher.ui.authentication.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.security.KeyChain;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.rentaVel.customLauncher.SimplifierApplication;
import com.rentaVel.customLauncher.data.model.rest.IdentityProvider;
import com.rentaVel.customLauncher.ui.app.fragments.SendErrorLogFragment;
import com.rentaVel.customLauncher.utils.Helper;
import com.rentaVel.customLauncher.utils.R;
import com.microsoft.intune.mam.client.content.MAMClipboard;
import com.microsoft.intune.mam.client.content.pm.MAMPackageManagement;

import java.net.URI;
import java.net.URISyntaxException;

import timber.log.Timber;

@SuppressWarnings("deprecation")
public abstract class BaseLoginFragment extends BaseAuthenticationFragment implements AuthProviderDialog.AuthProviderClickListener {
    /**
     * Request code that ties the certificate install intent started from onCertificateSelected to
     * its handling in onActivityResult.
     */
    private static final int PICK_CERT_INTENT = 6154;

    private AppCompatImageButton simplifierLogoButton;
    private AppCompatTextView versionText;
    private AppCompatImageView certificateIcon;
    private AppCompatImageView msLogo;
    protected SwitchCompat saveLoginSwitch;
    /**
     * Last toast shown by the logo button, kept so the next tap can cancel it instead of queueing
     * toasts behind each other.
     */
    private Toast toast;
    /**
     * Counts logo taps toward developer mode; nothing shown here resets it, so taps add up for the
     * life of the fragment instance.
     */
    private int devModeActivationCounter = 0;
    /**
     * Local copy of the view model's dev-mode flag, refreshed by the observer in onViewCreated and
     * read synchronously by the tap handler.
     */
    private boolean activeDevMode = false;

    protected abstract void executeSSOAuth(IdentityProvider identityProvider);

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = view.getContext();
        simplifierLogoButton = view.findViewById(R.getId(context, "simplifierLogoBtn"));
        versionText = view.findViewById(R.getId(context, "versionText"));
        certificateIcon = view.findViewById(R.getId(context, "certificateIcon"));
        saveLoginSwitch = view.findViewById(R.getId(context, "saveLogin"));
        msLogo = view.findViewById(R.getId(context, "msLogo"));

        // The switch is set before its listener is attached, so this first value is not written
        // back; later emissions from isLoginSavedLive do pass through the listener and store the
        // same value again.
        saveLoginSwitch.setChecked(getViewModel().isLoginSaved());
        saveLoginSwitch.setOnCheckedChangeListener((btn, isChecked) -> getViewModel().setSaveLogin(isChecked));
        simplifierLogoButton.setOnClickListener(onSimplifierButtonPress);
        // LiveData bound to the view lifecycle updates both the version label and the local flag;
        // a null value is ignored, leaving the previous state.
        getViewModel().isDevModeActive().observe(getViewLifecycleOwner(), devModeActive -> {
            if (devModeActive != null) {
                setVersionInfo(devModeActive, context);
                activeDevMode = devModeActive;
            }
        });
        // The certificate icon is shown only while a certificate alias is persisted.
        getViewModel().getPersistedCertAliasLive().observe(getViewLifecycleOwner(), alias -> {
            certificateIcon.setVisibility(alias != null ? View.VISIBLE : View.GONE);
        });
        // The MAM logo is visible only while a MAM configuration is present.
        getViewModel().getSimMamConfigLive().observe(getViewLifecycleOwner(), config -> {
            msLogo.setVisibility(config != null ? View.VISIBLE : View.GONE);
        });
        getViewModel().isLoginSavedLive().observe(getViewLifecycleOwner(), isSaved -> {
            // A null saved-login value is shown as unchecked.
            saveLoginSwitch.setChecked(isSaved != null ? isSaved : false);
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds the label from the installed package's versionName, so versionName 3.1 with dev mode
     * on shows 3.1-Dev; if the package lookup fails the name part stays empty and only the suffix
     * may remain.
     */
    private void setVersionInfo(boolean activeDevMode, Context context) {
        String version = "";
        try {
            version += MAMPackageManagement.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.w(e);
        }
        if (activeDevMode) {
            version += "-Dev";
        }
        versionText.setText(version);
    }

    /**
     * Once dev mode is active every further tap only repeats the already-activated toast and never
     * changes the counter.
     */
    private final View.OnClickListener onSimplifierButtonPress = view -> {
        if (toast != null) {
            toast.cancel();
        }
        Context context = view.getContext();
        if (activeDevMode) {
            toast = Toast.makeText(SimplifierApplication.getAppContext(),
                    R.localize(context,"developer_mode_already_activated"), Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // On this single manufacturer and model pair one tap activates dev mode right away,
        // skipping the counter.
        if (Build.MANUFACTURER.equalsIgnoreCase("RealWear inc.") && Build.MODEL.equalsIgnoreCase("T1100G")) {
            activateDevMode(context);
            return;
        }


        devModeActivationCounter += 1;
        // Taps 1 to 4 are silent; tap 5 shows 2 taps left, tap 6 shows 1 left, and tap 7 or any
        // later tap activates.
        if (devModeActivationCounter >= 5 && devModeActivationCounter < 7) {
            int clicksLeft = 7 - devModeActivationCounter;
            toast = Toast.makeText(SimplifierApplication.getAppContext(),
                    R.localize(context,"developer_mode_steps_till_activation", clicksLeft), Toast.LENGTH_SHORT);
            toast.show();
        } else if (devModeActivationCounter >= 7) {
            activateDevMode(context);
        }
    };

    /**
     * Stores the flag in the view model, whose LiveData then updates activeDevMode and the version
     * label through the observer in onViewCreated; the toast and the logo spin only give feedback.
     */
    private void activateDevMode(Context context) {
        getViewModel().setActiveDevMode(true);
        toast = Toast.makeText(SimplifierApplication.getAppContext(),
                R.localize(context,"developer_mode_activated"), Toast.LENGTH_SHORT);
        toast.show();
        Animation anim = AnimationUtils.loadAnimation(context, R.getAnimation(context, "sim_anim_spin"));
        simplifierLogoButton.startAnimation(anim);
    }

    /**
     * Shows warning dialog if needed.
     * @param listener interface to handle user action
     * @return false if dialog not needed, true if dialog opened or the listener was accepted directly
     */
    protected boolean showServerCertTrustDialog(final ServerTrustDialogListener listener, Context context) {
        // Outside dev mode this always returns false. In dev mode with trust-all off, the warning
        // is shown only if the view model asks for it, otherwise false. With trust-all on and the
        // warning turned off, the listener is accepted at once with remember set to true.
        if (getViewModel().isDevModeActiveSync() && !getViewModel().isTrustAllCerts()) {
            if(getViewModel().showInsecureConnectionWarningDialog()) {
                showServerTrustWarningDialog(R.localize(context, "error_trust_server_certificate"), listener, context);
                return true;
            }
        }else if (getViewModel().isDevModeActiveSync() && getViewModel().isTrustAllCerts() && !getViewModel().showInsecureConnectionWarningDialog()) {
            listener.onAccept(true);
            return true;
        }
        return false;
    }

    /**
     * Shows warning dialog if needed.
     * @param serverUrl url of server
     * @param listener interface to handle user action
     * @return false if dialog not needed, true if dialog opened or the listener was accepted directly
     */
    protected boolean showServerHttpDialog(final String serverUrl, final ServerTrustDialogListener listener, Context context) {
        // Public entry that uses the general not-secure-connection message; the private overload
        // takes any message key that has one URL placeholder.
        return showServerHttpDialog("warning_not_secure_connection", serverUrl, listener, context);
    }

    /**
     * Shows warning dialog if needed.
     * @param serverUrl url of server
     * @param listener interface to handle user action
     * @return false if dialog not needed, true if dialog opened or the listener was accepted directly
     */
    private boolean showServerHttpDialog(final String warningMsg, final String serverUrl, final ServerTrustDialogListener listener, Context context) {
        // Outside dev mode no http prompt is given and the caller goes on as if none was needed.
        if (!getViewModel().isDevModeActiveSync()) {
            return false;
        }
        // Http already trusted and the warning turned off: accept silently with remember set to
        // true, and report the case as handled.
        if (getViewModel().isTrustHttp() && !getViewModel().showInsecureConnectionWarningDialog()) {
            listener.onAccept(true);
            return true;
        }
        if (getViewModel().isTrustHttp() && !getViewModel().showInsecureConnectionWarningDialog()) {
            return false;
        }
        // The localized message is expected to contain a format placeholder that receives the
        // server URL.
        showServerTrustWarningDialog(String.format(R.localize(context, warningMsg), serverUrl), listener, context);
        return true;
    }

    /**
     * Shared warning dialog for certificate and http trust; it is not cancelable, so the user has
     * to pick yes or no and one listener method always runs.
     */
    private void showServerTrustWarningDialog(String msg, final ServerTrustDialogListener listener, Context context) {
        View rememberView = getLayoutInflater().inflate(R.getLayout(context, "sim_alert_remember"), null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(R.localize(context, "warning"));

        // The remember checkbox is offered only while save-login is on; otherwise a yes is always
        // passed on with remember set to false.
        if (saveLoginSwitch.isChecked()) {
            builder.setView(rememberView);
        }
        builder.setMessage(msg);
        builder.setPositiveButton(R.localize(context, "yes"), (dialogInterface, i) -> {
            if (saveLoginSwitch.isChecked()) {
                boolean remember = ((AppCompatCheckBox) rememberView.findViewById(R.getId(context, "rememberCheckbox"))).isChecked();
                listener.onAccept(remember);
            } else {
                listener.onAccept(false);
            }
        });
        builder.setNegativeButton(R.localize(context, "no"), (dialogInterface, i) -> {
            dialogInterface.dismiss();
            listener.onDeny();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    protected void showLoginOptions() {
        showLoginOptions(getViewModel().getServerUrl());
    }
    /**
     * The dialog is built first so that both trust-prompt outcomes and the plain path show the
     * same instance.
     */
    protected final void showLoginOptions(final String serverUrl) {
        final AuthProviderDialog dialog = buildLoginOptionsDialog(serverUrl);
        try {
            URI u = new URI(serverUrl);
            // Only the http scheme leads to the trust prompt; any other scheme, or a URL that
            // fails to parse, goes straight to the provider dialog.
            if (u.getScheme().equals("http")) {
                // When the helper returns true, showing the dialog is left to the listener (or it
                // already happened through the immediate accept), so returning here prevents a
                // second show.
                if (showServerHttpDialog("warning_not_secure_connection_trust", serverUrl, new ServerTrustDialogListener() {
                    @Override
                    public void onAccept(boolean remember) {
                        // Yes stores http trust, passing the inverse of remember as the second
                        // argument; no stores distrust. The provider dialog opens in both cases.
                        getViewModel().setTrustHttp(true, !remember, false);
                        dialog.show(getChildFragmentManager(), "AuthProviderDialog");
                    }

                    @Override
                    public void onDeny() {
                        getViewModel().setTrustHttp(false, true, false);
                        dialog.show(getChildFragmentManager(), "AuthProviderDialog");
                    }
                }, getContext())) return;
            }
        } catch (URISyntaxException e) {
            Timber.e(e, "Tried to parse server url to URI");
        }
        dialog.show(getChildFragmentManager(), "AuthProviderDialog");
    }

    /**
     * Protected so subclasses can configure the dialog further; it copies the current save-login
     * state and sends provider clicks back to this fragment.
     */
    protected AuthProviderDialog buildLoginOptionsDialog(String serverUrl) {
        AuthProviderDialog dialog = new AuthProviderDialog();
        dialog.setServerName(serverUrl);
        dialog.setSaveLogin(saveLoginSwitch.isChecked());
        dialog.setAuthProviderClickListener(this);
        return dialog;
    }

    /**
     * Callback for the trust dialogs: onAccept carries whether the choice should be remembered,
     * onDeny is called when the user declines.
     */
    protected interface ServerTrustDialogListener {
        void onAccept(boolean remember);

        void onDeny();
    }

    @Override
    public void onAuthProviderSelected(@NonNull IdentityProvider identityProvider) {
        // Hands the chosen provider to the subclass, which runs the actual SSO flow.
        Timber.d("Selected Provider:\n%s", identityProvider.toString());
        // Trigger Auth Flow
        executeSSOAuth(identityProvider);
    }

    @Override
    public void onDefaultLoginSelected() {
        // Do Nothing
    }

    @Override
    public void onCertificateSelected(String explicitCertificateAlias) {
        Context context = getContext();
        // The callback can arrive after the fragment is detached, in which case there is no
        // context and nothing is shown.
        if (context == null) {
            return;
        }
        // A non-null alias confirms the selection in a toast; null means no certificate was
        // picked, so the user is offered to import one.
        if (explicitCertificateAlias != null) {
            Toast.makeText(SimplifierApplication.getAppContext(),
                    R.localize(context, "cert_selected_toast", explicitCertificateAlias), Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setMessage(R.localize(context,"error_certificate_selection"));
            builder.setNegativeButton(R.localize(context,"close"), (dialog1, id) -> dialog1.dismiss());
            builder.setPositiveButton(R.localize(context,"import_certificate"), (dialog1, id) -> {
                dialog1.dismiss();
                // Opens the system certificate install screen; its result comes back to
                // onActivityResult under PICK_CERT_INTENT.
                startActivityForResult(KeyChain.createInstallIntent(), PICK_CERT_INTENT);
            });
            AlertDialog dialog = builder.create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes go to the default handling untouched.
        if (requestCode != PICK_CERT_INTENT) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            // After a successful install the user is asked to pick a private key for the current
            // server; the observer only logs the chosen alias.
            getViewModel().choosePrivateKey(getActivity(), getViewModel().getServerUrl())
                    .observe(getViewLifecycleOwner(), certAlias
                            -> Timber.v("User chose certAlias %s", certAlias));
        } else {
            Toast.makeText(SimplifierApplication.getAppContext(),
                    R.localize(getContext(), "cert_import_canceled"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void showErrorDialog(String msg, String title, Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        if (title == null) {
            title = R.localize(context, "error");
        }
        dialog.setTitle(title);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View dialogLayout = inflater.inflate(R.getLayout(context, "sim_scrollable_text_view"), null);
        int pad = Helper.dpToPx(24);
        dialogLayout.setPadding(pad, 0, pad, 0);
        AppCompatTextView detailText = dialogLayout.findViewById(R.getId(context, "detail_text"));
        // Long-pressing the message copies the trimmed text through the MAM clipboard wrapper; the
        // copied toast appears only on SDK levels below 31.
        detailText.setOnLongClickListener(v -> {
            ClipboardManager clipboardManager = (ClipboardManager) v.getContext().
                    getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(R.localize(v.getContext(), "error"), msg.trim());
            MAMClipboard.setPrimaryClip(clipboardManager, clipData);
            if (Build.VERSION.SDK_INT < 31) {
                Toast.makeText(SimplifierApplication.getAppContext(),
                        R.localize(v.getContext(), "error_text_copied"), Toast.LENGTH_LONG).show();
            }
            return true;
        });
        detailText.setText(msg.trim());
        detailText.setMovementMethod(new ScrollingMovementMethod());

        dialog.setView(dialogLayout);

        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, R.localize(context, "close"), (dialog1, which) -> dialog1.dismiss());
        // The negative button closes this dialog and then opens the native log-level chooser.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.localize(context, "logging_level"), (dialog1, which) -> {
            dialog1.dismiss();
            showNativeLogLevelDialog(context);
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, R.localize(context, "send_log"), (dialog1, which) -> {
            SendErrorLogFragment f = SendErrorLogFragment.newInstance(false);
            // Without a fragment manager the send-log dialog cannot be added, so the case is only
            // logged.
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                f.show(fm, "com.rentaVel.customLauncher.ui.app.fragments.SendErrorLogFragment");
            } else {
                Timber.w("Error adding dialog. fragmentManager null");
            }
        });
        dialog.show();
    }

    private void showNativeLogLevelDialog(Context context) {
        View logLevelView = getLayoutInflater().inflate(R.getLayout(context, "sim_native_log_level"), null);
        AlertDialog.Builder historyBuilder = new AlertDialog.Builder(context);
        historyBuilder.setCancelable(true);
        historyBuilder.setView(logLevelView);
        historyBuilder.setTitle(R.localize(context,"native_log_level"));
        historyBuilder.setNegativeButton(R.localize(context,"cancel"), (dialogInterface, i) -> dialogInterface.dismiss());

        RadioGroup group = logLevelView.findViewById(R.getId(context,"logLevelGroup"));
        AppCompatRadioButton errorRadio = logLevelView.findViewById(R.getId(context,"errorRadio"));
        AppCompatRadioButton warningRadio = logLevelView.findViewById(R.getId(context,"warningRadio"));
        AppCompatRadioButton infoRadio = logLevelView.findViewById(R.getId(context,"infoRadio"));
        AppCompatRadioButton debugRadio = logLevelView.findViewById(R.getId(context,"debugRadio"));
        AppCompatRadioButton verboseRadio = logLevelView.findViewById(R.getId(context,"verboseRadio"));
        AlertDialog dialog = historyBuilder.create();
        // The dialog is shown before observing, so the radio buttons already exist when the first
        // log level arrives.
        dialog.show();
        LiveData<String> nativeLogLevel = getViewModel().getNativeLogLevel();
        Observer<String> logLevelObserver = logLevel -> {
            if (logLevel == null) {
                return;
            }
            // Unknown level keys fall through to the default case and check the error option, the
            // same as the error key itself.
            switch (logLevel) {
                case "error_native_log_level":
                default:
                    errorRadio.setChecked(true);
                    break;
                case "warning_native_log_level":
                    warningRadio.setChecked(true);
                    break;
                case "info_native_log_level":
                    infoRadio.setChecked(true);
                    break;
                case "debug_native_log_level":
                    debugRadio.setChecked(true);
                    break;
                case "verbose_native_log_level":
                    verboseRadio.setChecked(true);
                    break;
            }
            // The listener is attached only after the current level is checked, so restoring the
            // stored level does not save it again or close the dialog; any later pick saves its
            // key and dismisses.
            group.setOnCheckedChangeListener((group1, checkedId) -> {
                AppCompatRadioButton radioButton = group1.findViewById(checkedId);
                if (radioButton.equals(warningRadio)) {
                    getViewModel().setNativeLogLevel("warning_native_log_level");
                } else if (radioButton.equals(infoRadio)) {
                    getViewModel().setNativeLogLevel("info_native_log_level");
                } else if (radioButton.equals(debugRadio)) {
                    getViewModel().setNativeLogLevel("debug_native_log_level");
                } else if (radioButton.equals(verboseRadio)) {
                    getViewModel().setNativeLogLevel("verbose_native_log_level");
                } else {
                    getViewModel().setNativeLogLevel("error_native_log_level");
                }
                dialog.dismiss();
            });
        };
        nativeLogLevel.observe(getViewLifecycleOwner(), logLevelObserver);
        // Removing the observer on dismiss keeps it from outliving the dialog, since otherwise it
        // would stay bound to the view lifecycle.
        dialog.setOnDismissListener(d -> nativeLogLevel.removeObserver(logLevelObserver));
    }
}
