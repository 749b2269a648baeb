/*
 * Runs a fingerprint scan inside a dialog and reports the outcome to a registered
 * FingerPrintCallback. The fingerprint helper calls back into this fragment, which updates the
 * icon and status text. It then either reports success after a short pause, closes after the code
 * 566 error, or returns to the prompt after other failures. Scanning starts in onResume and stops
 * in onPause, and a success report still pending at a pause is held and posted again on resume.
 * register must be called before scan events or a cancel click arrive, because the callback is
 * used without a null check.
 */
package com.rentaVel.customLauncher.ui.authentication.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rentaVel.customLauncher.utils.R;
import com.multidots.fingerprintauth.FingerPrintAuthCallback;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;

import timber.log.Timber;

public class FingerPrintDialogFragment extends DialogFragment implements FingerPrintAuthCallback {
    /**
     * Gives the user time to see the success icon and text before the callback fires and the
     * dialog closes.
     */
    private static final long SUCCESS_DELAY_MILLIS = 1300;
    /**
     * Used both to restore the prompt after a failure and to close the dialog after a code 566
     * error.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1600;
    private FingerPrintAuthHelper fingerPrintAuthHelper;
    private ImageView icon;
    private TextView errorTextView;
    private FingerPrintCallback callback;
    // Not the views' own queue: by onDismiss the views are detached and could no longer remove it.
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a success report is posted or held across a pause; onResume uses this to
     * choose between posting it again and starting a scan.
     */
    private Runnable successRunnable;
    private Runnable closeAfterErrorRunnable;

    public void register(FingerPrintCallback callback) {
        this.callback = callback;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it a pending success report, across configuration changes
        // instead of recreating the fragment.
        setRetainInstance(true);
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the window gets content; any failure, including a null
        // window, is only logged and the dialog keeps its title.
        try {
            //noinspection ConstantConditions
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            Timber.w(e, "Could not remove dialog title");
        }

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        Context context = inflater.getContext();
        View view = inflater.inflate(R.getLayout(context, "sim_fragment_fingerprint_dialog"), container, false);
        Button cancelButton = view.findViewById(R.getId(context, "cancel_button"));

        this.icon = view.findViewById(R.getId(context, "fingerprint_icon"));
        this.errorTextView = view.findViewById(R.getId(context, "fingerprint_status"));

        // Stops the scan first, then reports onScanStopped and closes the dialog.
        cancelButton.setOnClickListener(v -> {
            fingerPrintAuthHelper.stopAuth();
            callback.onScanStopped();
            dismiss();
        });

        // Created after the listener is set; the listener reads this field only when clicked, by
        // which time it is assigned.
        this.fingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(context, this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A success seen before a pause is reported after a fresh full 1300 ms delay; otherwise a
        // scan starts unless the helper says one is already running.
        if (successRunnable != null) {
            handler.postDelayed(successRunnable, SUCCESS_DELAY_MILLIS);
        } else if (!this.fingerPrintAuthHelper.isScanning()) {
            this.fingerPrintAuthHelper.startAuth();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.fingerPrintAuthHelper.stopAuth();
        // A pending success report is held back here and posted again by onResume.
        handler.removeCallbacks(successRunnable);
    }

    //For scanner problems
    @Override
    public void onNoFingerPrintHardwareFound() {
        // Missing hardware, no enrolled fingerprint and an old platform version are all handled
        // alike: onNoScanPossible, then the dialog closes.
        callback.onNoScanPossible();
        dismiss();
    }

    @Override
    public void onNoFingerPrintRegistered() {
        callback.onNoScanPossible();
        dismiss();
    }

    @Override
    public void onBelowMarshmallow() {
        callback.onNoScanPossible();
        dismiss();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Drops a pending text reset, success report or error close so it cannot run once the
        // dialog is gone; the dialog is shown again, so a later showing must scan again.
        errorTextView.removeCallbacks(resetErrorTextRunnable);
        handler.removeCallbacks(successRunnable);
        handler.removeCallbacks(closeAfterErrorRunnable);
        successRunnable = null;
        super.onDismiss(dialog);
    }

    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {

        Context context = getContext();
        if (context == null) {
            Timber.e("Context is unexpectedly null");
            return;
        }

        // Without this, a failure at 0 ms would post a reset for 1600 ms, and a success at 1000 ms
        // would lose its icon and text at 1600 ms, before the report at 2300 ms.
        errorTextView.removeCallbacks(resetErrorTextRunnable);
        icon.setImageResource(R.getDrawable(context, "sim_fingerprint_success"));
        errorTextView.setText(R.localize(context, "success_fingerprint_recognized"));

        // Clears itself first so that if onResume runs again, a scan starts instead of a second
        // report.
        successRunnable = () -> {
            successRunnable = null;
            callback.onFingerprintSuccess();
            dismiss();
        };
        handler.postDelayed(successRunnable, SUCCESS_DELAY_MILLIS);
    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {
        String message;
        Context context = getContext();

        if (context == null) {
            Timber.e("Context is unexpectedly null");
            return;
        }

        // The error icon is shown for every code, including codes the switch does not handle,
        // whose status text is left unchanged.
        icon.setImageResource(R.getDrawable(context, "sim_fingerprint_error"));

        switch (errorCode) {
            // Finger not recognized
            case 456:
                message = R.localize(context, "error_finger_not_recognized");
                errorTextView.setText(message);
                break;
            // Non-recoverable error
            case 566:

                errorTextView.setText(errorMessage);
                Timber.e(errorMessage);

                // Close dialog after error message is shown
                closeAfterErrorRunnable = () -> {
                    // Any exception from the callback or from dismiss is caught and logged instead
                    // of propagating on the main thread.
                    try {
                        callback.onScanStopped();
                        dismiss();
                    } catch (Exception ex) {
                        Timber.w(ex);
                    }
                };
                handler.postDelayed(closeAfterErrorRunnable, ERROR_TIMEOUT_MILLIS);

                break;

            // Recoverable error
            case 843:
                errorTextView.setText(errorMessage);
                Timber.w(errorMessage);
                break;
        }

        // Every failure, including code 566, schedules the prompt to return 1600 ms later;
        // onAuthSuccess and onDismiss cancel it.
        errorTextView.postDelayed(resetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
    }

    /**
     * Returns the icon and text to the idle prompt, and does nothing if the fragment has no
     * context when it runs.
     */
    private Runnable resetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            Context context = getContext();
            if (context == null) {
                Timber.e("Context is unexpectedly null");
                return;
            }
            icon.setImageResource(R.getDrawable(context, "sim_fingerprint_default"));
            errorTextView.setText(R.localize(context, "touch_sensor"));
        }
    };
}
