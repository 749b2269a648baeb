/*
 * A full-screen dialog that lets the user send the client log in one of three ways: save it to a
 * file they pick, upload it to the server through the view model, or share it by mail. The send
 * button stays disabled until the user types a description and ticks the privacy-policy box. The
 * spinner choice is mapped back to a fixed action id in handleReportAction. File export is a
 * two-step flow: requestLogfileTarget opens the system document picker, and onActivityResult
 * passes the chosen URI to writeLogfileToTarget. Every path shows a non-cancelable progress dialog
 * and reports failure through showErrorMessage.
 */
package com.rentaVel.customLauncher.ui.app.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.rentaVel.customLauncher.SimplifierApplication;
import com.rentaVel.customLauncher.ViewModelProviderFactory;
import com.rentaVel.customLauncher.data.model.rest.LogResult;
import com.rentaVel.customLauncher.data.model.rest.MobileClientLog;
import com.rentaVel.customLauncher.data.model.rest.ResultWrapper;
import com.rentaVel.customLauncher.ui.BaseDialogFragment;
import com.rentaVel.customLauncher.utils.Helper;
import com.rentaVel.customLauncher.utils.PathBuilder;
import com.rentaVel.customLauncher.utils.R;
import com.rentaVel.customLauncher.utils.logging.LogFileProvider;
import com.rentaVel.customLauncher.utils.logging.Logcat;
import com.microsoft.intune.mam.client.content.MAMContentResolverManagement;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class SendErrorLogFragment extends BaseDialogFragment<SendErrorLogViewModel> {

    /**
     * Action ids, which match the positions in the export_types array. EXPORT_TO_SIMPLIFIER is
     * also the index removed from the spinner list when server upload is not allowed.
     */
    private static final int EXPORT_TO_FILE = 0;
    private static final int EXPORT_TO_SIMPLIFIER = 1;
    private static final int EXPORT_TO_MAIL = 2;
    /**
     * Request code that onActivityResult checks to recognise the document-picker result.
     */
    private static final int FILE_CHOOSE_INTENT = 615;
    /**
     * Argument key read by isSendToServerAllowed; a missing key counts as allowed.
     */
    private static final String ARG_ALLOW_SEND_TO_SERVER = "allowSendToServer";

    private AppCompatSpinner spinner;
    private AppCompatCheckBox acceptPolicyCheckBox;
    protected AppCompatTextView errorMessageView;
    private AppCompatEditText userDescriptionInput;
    private AppCompatButton sendErrorLogBtn;

    /**
     * Registered in a field initializer so the launcher exists before the fragment starts, as the
     * Activity Result API requires. The grant result is not used.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            });

    public static SendErrorLogFragment newInstance(boolean allowSendToServer) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_ALLOW_SEND_TO_SERVER, allowSendToServer);
        SendErrorLogFragment fragment = new SendErrorLogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is stretched to full screen here because the dialog's window exists by
        // onStart.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private boolean isSendToServerAllowed() {
        Bundle args = getArguments();
        // With no arguments bundle, or no flag in it, server upload is allowed.
        return args == null || args.getBoolean(ARG_ALLOW_SEND_TO_SERVER, true);
    }

    @Override
    protected SendErrorLogViewModel getViewModel() {
        // Scoped to the activity, so each call returns the same SendErrorLogViewModel instance
        // while that activity lives.
        return new ViewModelProvider(requireActivity(), ViewModelProviderFactory.getInstance()).get(SendErrorLogViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //remove title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Context ctx = inflater.getContext();
        // The title feature above must be requested before any content is attached to the window,
        // which is why it runs before inflating.
        View v = inflater.inflate(R.getLayout(ctx, "sim_fragment_send_errorlog_dialog"), container, false);

        AppCompatImageButton closeBtn = v.findViewById(R.getId(ctx, "close_button"));

        //checkbox and edittext
        acceptPolicyCheckBox = v.findViewById(R.getId(ctx, "acceptPolicy"));
        userDescriptionInput = v.findViewById(R.getId(ctx, "userDescription"));

        errorMessageView = v.findViewById(R.getId(ctx, "errorMessageView"));

        sendErrorLogBtn = v.findViewById(R.getId(ctx, "report_type_btn"));

        //accepting policy
        AppCompatButton acceptPolicyBtn = v.findViewById(R.getId(ctx, "btnAcceptPolicy"));

        //spinner with the report methods
        spinner = v.findViewById(R.getId(ctx, "report_method_spinner"));
        // The array is copied into an ArrayList because the list from Arrays.asList has a fixed
        // size, and remove on it would throw UnsupportedOperationException.
        List<CharSequence> exportTypes = new ArrayList<>(Arrays.asList(ctx.getResources().getTextArray(R.getArrayId(ctx, "export_types"))));
        if (!isSendToServerAllowed()) {
            // Uses remove(int), so the server entry at index 1 is dropped and the mail entry moves
            // from index 2 to index 1.
            exportTypes.remove(EXPORT_TO_SIMPLIFIER);
        }
        ArrayAdapter<CharSequence> spinnerAdapter =
                new ArrayAdapter<>(ctx, R.getLayout(ctx, "sim_error_report_methods"), exportTypes);
        spinner.setAdapter(spinnerAdapter);

        // Both this listener and the text watcher below apply the same rule: the button is enabled
        // and focusable only when the description is non-empty and the policy box is checked.
        acceptPolicyCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

            String desc = String.valueOf(userDescriptionInput.getText());

            //checks, if edittext is filled as well as checkbox is checked
            sendErrorLogBtn.setEnabled(!desc.isEmpty() && isChecked);
            sendErrorLogBtn.setFocusable(!desc.isEmpty() && isChecked);

            String logString = isChecked ? "User accepted privacy policy" : "User revoked privacy policy";
            Timber.e(logString);
        });

        // Opens the privacy-policy URL, taken from a localized string, in whatever app handles
        // ACTION_VIEW.
        acceptPolicyBtn.setOnClickListener(updateView -> {
            final String href = R.localize(updateView.getContext(), "href_privacyPolicy");
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(href));
            startActivity(browserIntent);
        });

        //send errorlog handling, depending on spinner selection
        sendErrorLogBtn.setOnClickListener(updateView -> {
            Context context = updateView.getContext();
            handleReportAction(context);
        });

        closeBtn.setOnClickListener(updateView -> {
            //clear fragment when the close-button is clicked
            this.dismiss();
        });

        //when something is changed inside the editText
        userDescriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text the user has typed and later deleted gives an empty string here, which
                // disables the button again.
                String desc = String.valueOf(userDescriptionInput.getText());
                //checks, if edittext is filled as well as checkbox is checked
                sendErrorLogBtn.setEnabled(!desc.isEmpty() && acceptPolicyCheckBox.isChecked());
                sendErrorLogBtn.setFocusable(!desc.isEmpty() && acceptPolicyCheckBox.isChecked());
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        // READ_PHONE_STATE is asked for each time the view is created while it is not granted; the
        // report flows run whatever the answer is.
        boolean isReadPhoneStateAllowed = (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);

        if (!isReadPhoneStateAllowed) {
            requestPermissionLauncher.launch(Manifest.permission.READ_PHONE_STATE);
        }
    }

    /***
     * Runs the report method selected in the spinner: export to a file, send to the Simplifier instance or send as mail
     * @param context context used for the mail report
     */
    private void handleReportAction(Context context) {
        // An ArrayAdapter returns the position as the item id. When the server entry was removed,
        // positions from 1 upward are shifted back by one. Example: mail sits at position 1,
        // becomes 2, and so selects EXPORT_TO_MAIL.
        int spinnerItemID = (int) spinner.getSelectedItemId();
        if (!isSendToServerAllowed() && spinnerItemID >= EXPORT_TO_SIMPLIFIER) {
            spinnerItemID++;
        }
        // An id that matches no case does nothing.
        switch (spinnerItemID) {
            case EXPORT_TO_FILE:
                requestLogfileTarget();
                break;
            case EXPORT_TO_SIMPLIFIER:
                sendErrorLogViaRest();
                break;
            case EXPORT_TO_MAIL:
                sendErrorLogViaMail(context);
                break;
        }
    }

    /**
     * The temp log file is created asynchronously. On success, a mail with the report details as
     * body text and the log as an attached stream is offered through a chooser.
     */
    private void sendErrorLogViaMail(Context context) {
        Timber.v("Send error log button pressed");
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(R.localize(context, "info_please_wait"));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.show();

        getViewModel().createLogcatFile(new Logcat.LogFileTaskListener() {
            @Override
            public void onSuccess(File tmpLogFile) {

                // Report details combine the user's untrimmed description with the network state
                // and connection type from the view model.
                String errorReportDetails = Helper.getErrorReportDetails(context,
                        userDescriptionInput.getText().toString(),
                        getViewModel().isNetworkConnected(),
                        getViewModel().getConnectionType(context)
                );
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "Simplifier Client Error Log");
                i.putExtra(Intent.EXTRA_TEXT, errorReportDetails);
                // The attachment is passed as a provider path rather than a raw file path, so that
                // the receiving app can open it.
                i.putExtra(Intent.EXTRA_STREAM, PathBuilder.getLogfileProviderPath(tmpLogFile));

                //simply write logs with possible user description to a mail and attach to intent
                startActivity(Intent.createChooser(i, R.localize(getContext(), "sendErrorLog")));

                try {
                    // The listener may run off the main thread, so the dialogs are dismissed on
                    // the UI thread. The catch also covers getActivity() returning null once the
                    // fragment is detached.
                    getActivity().runOnUiThread(() -> {
                        dialog.dismiss();
                        dismiss();
                    });
                } catch (Exception e) {
                    Timber.e(e);
                }
            }

            @Override
            public void onFailure() {

                // hide dialog
                try {
                    // On failure the fragment stays open so that the error text is visible.
                    getActivity().runOnUiThread(() -> {
                        dialog.dismiss();
                        showErrorMessage(R.localize(getContext(), "error_creating_log"), null);
                    });
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        });
    }

    private void sendErrorLogViaRest() {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(R.localize(dialog.getContext(), "info_please_wait"));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.show();
        // The description is trimmed here, unlike in the mail and file paths.
        MobileClientLog mobileClientLog = new MobileClientLog(getActivity(), String.valueOf(userDescriptionInput.getText()).trim());

        LiveData<ResultWrapper<LogResult>> call = getViewModel().sendMobileLog(getContext(), mobileClientLog);

        // Observing with the view lifecycle owner removes the observer when the dialog's view is
        // destroyed.
        call.observe(getViewLifecycleOwner(),
                result -> {
                    // Null and LOADING emissions are ignored, so the progress dialog stays up
                    // until a final status arrives.
                    if (result == null || result.getStatus().equals(ResultWrapper.STATUS.LOADING)) {
                        return;
                    }

                    dialog.dismiss();
                    // The error details come from the first available source: the throwable's
                    // message, then the HTTP status code (for example "Code : 500"), and otherwise
                    // none. Details are shown when the error text is tapped.
                    if (result.getStatus().equals(ResultWrapper.STATUS.ERROR)) {
                        if (result.getThrowable() != null) {
                            Timber.e(result.getThrowable(), "Sending error logs to Simplifier instance failed");
                            showErrorMessage(R.localize(getContext(), "error_sending_logs"), result.getThrowable().getLocalizedMessage());
                        } else if (result.getResponse() != null) {
                            Timber.e("Sending error logs to Simplifier instance failed. HTTP code: %d", result.getResponse().code());
                            showErrorMessage(R.localize(getContext(), "error_sending_logs"), String.format("Code : %s", result.getResponse().code()));
                        } else {
                            Timber.e("Sending error logs to Simplifier instance failed. No further information available");
                            showErrorMessage(R.localize(getContext(), "error_sending_logs"), null);
                        }
                    } else if (result.getStatus().equals(ResultWrapper.STATUS.SUCCESS)) {
                        // The toast uses the application context so that it still shows after
                        // dismiss() removes this dialog.
                        Toast.makeText(SimplifierApplication.getAppContext(), R.localize(getContext(), "sent_logs"), Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                });

        Timber.v("Fetching logs");
    }

    /**
     * Starts the system create-document picker with a suggested file name. The chosen URI comes
     * back to onActivityResult under FILE_CHOOSE_INTENT.
     */
    private void requestLogfileTarget() {
        //open intent for file-saving location, getting back the result by the onActivityResult
        Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TITLE, "MobileSimplifier.log");
        // EXTRA_INITIAL_URI is only honoured from API 26 (O) on, so older devices open the picker
        // at its default location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri defaultUri = DocumentsContract.buildDocumentUri(LogFileProvider.AUTHORITY, "MobileSimplifier.log");
            i.putExtra(DocumentsContract.EXTRA_INITIAL_URI, defaultUri);
        }
        startActivityForResult(i, FILE_CHOOSE_INTENT);
    }

    /**
     * The exported file holds the report details, a blank line, a "Client Logs" separator line and
     * then every line of the temp log, each ending in '\n'.
     */
    private void writeLogfileToTarget(Intent i) {
        //show "export file" spinner while loading file data
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(R.localize(dialog.getContext(), "info_please_wait"));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.show();

        //the stored file location
        Timber.d("file data incoming: %s", i);

        //write report details and the log lines to the chosen target
        getViewModel().createLogcatFile(new Logcat.LogFileTaskListener() {
            @Override
            public void onSuccess(File tmpLogFile) {
                String errorReportDetails = Helper.getErrorReportDetails(getContext(),
                        userDescriptionInput.getText().toString(),
                        getViewModel().isNetworkConnected(),
                        getViewModel().getConnectionType(getContext())
                );
                try {
                    InputStream exportFileIn = null;
                    OutputStream exportFileOut = null;
                    try {
                        // The temp file is read through a file URI and the target through the URI
                        // the picker returned, both via the MAM content resolver wrappers.
                        exportFileIn = MAMContentResolverManagement.openInputStream(getContext().getContentResolver(), Uri.fromFile(tmpLogFile));
                        exportFileOut = MAMContentResolverManagement.openOutputStream(getContext().getContentResolver(), i.getData());

                        Writer writer = new OutputStreamWriter(exportFileOut, StandardCharsets.UTF_8);
                        // The reader uses the platform default charset, while the writer always
                        // encodes as UTF-8.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(exportFileIn));
                        writer.write(errorReportDetails);
                        writer.append("\n").append("\n").append("------ Client Logs ------").append("\n");

                        String line;
                        while ((line = reader.readLine()) != null) {
                            writer.append(line).append('\n');
                        }

                        reader.close();
                        // Closing the writer flushes its buffered characters into exportFileOut;
                        // without that, text still held in the writer would be lost before success
                        // is reported.
                        writer.close();
                        exportFileIn.close();
                        exportFileOut.close();

                        Toast.makeText(SimplifierApplication.getAppContext(), R.localize(getContext(), "export_file_success"), Toast.LENGTH_SHORT).show();
                        dismiss();
                    } catch (IOException e) {
                        Timber.e(e, "exception exporting logfile");
                        showErrorMessage(
                                R.localize(getContext(), "error_exporting_logfile"),
                                e.getLocalizedMessage()
                        );
                    } finally {
                        // Runs even when an IOException interrupts the copy, so that streams
                        // opened before the failure are still closed.
                        try {
                            if (exportFileIn != null) {
                                exportFileIn.close();
                            }
                            if (exportFileOut != null) {
                                exportFileOut.close();
                            }
                        } catch (Exception e) {
                            Timber.e(e, "Error closing streams");
                        }
                    }
                } finally {
                    // The outer finally dismisses the progress dialog on both the success and the
                    // IOException path.
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure() {
                Timber.e("failure exporting logfile");
                showErrorMessage(
                        R.localize(getContext(), "error_exporting_logfile"),
                        null
                );
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == FILE_CHOOSE_INTENT) {
            // A cancelled picker returns a result other than RESULT_OK, and then nothing is
            // written; data is only read on RESULT_OK.
            if (resultCode == Activity.RESULT_OK) {
                writeLogfileToTarget(data);
            } else {
                Timber.e("File export canceled");
            }
        } else {
            // Other request codes go to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows message in the shaking error line. Tapping it opens errorMessage in a dialog; when
     * errorMessage is null the click listener is cleared, so a tap does not reopen details from an
     * earlier error.
     */
    protected void showErrorMessage(String message, String errorMessage) {
        Context ctx = errorMessageView.getContext();
        Animation shakeAnimation = AnimationUtils.loadAnimation(ctx, R.getAnimation(ctx, "sim_anim_shake"));
        errorMessageView.setAnimation(shakeAnimation);

        errorMessageView.setVisibility(View.VISIBLE);
        errorMessageView.setText(message);
        errorMessageView.setOnClickListener(errorMessage == null ? null : clickedView -> {
            Context dialogCtx = clickedView.getContext();
            showErrorDialog(errorMessage, dialogCtx);
        });
        errorMessageView.setSelected(true);
    }

    /**
     * A plain alert whose single neutral button only closes it.
     */
    protected void showErrorDialog(String errorMessage, Context ctx) {
        AlertDialog dialog = new AlertDialog.Builder(ctx).create();
        dialog.setTitle(R.localize(ctx, "error"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setMessage(errorMessage);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, R.localize(ctx, "close"), (dialogInterface, i) -> dialogInterface.dismiss());
        dialog.show();
    }
}
