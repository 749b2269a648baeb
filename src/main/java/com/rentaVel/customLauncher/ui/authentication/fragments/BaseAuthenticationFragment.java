/*
 * Base for authentication screens that share a view model, an error display, a progress indicator
 * and two ways to read a QR code: the device camera through a scanning activity, and a Honeywell
 * handheld scanner. onViewCreated runs initView, then the subclass's setObservers and
 * setOnClickHandlers in that order. A subclass calls enableHoneyWellScanner, which builds the
 * scanner manager and reader in a callback, sets the reader to QR only, claims it and rebinds the
 * scan button. The lifecycle methods then release the reader on pause, claim it again on resume
 * and close everything on destroy, while decoded text is passed on the UI thread to the
 * overridable onBarcodeEvent(String).
 */
package com.rentaVel.customLauncher.ui.authentication.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.zxing.client.android.CaptureActivity;
import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerNotClaimedException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;
import com.rentaVel.customLauncher.SimplifierApplication;
import com.rentaVel.customLauncher.ViewModelProviderFactory;
import com.rentaVel.customLauncher.data.model.ErrorMessageDetail;
import com.rentaVel.customLauncher.ui.BaseFragment;
import com.rentaVel.customLauncher.ui.authentication.AuthenticationViewModel;
import com.rentaVel.customLauncher.utils.R;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * The fragment registers itself as the reader's barcode and trigger listener, so read, failure and
 * trigger events land in the overrides below.
 */
public abstract class BaseAuthenticationFragment extends BaseFragment<AuthenticationViewModel>
        implements BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener {

    /**
     * These codes tell apart the camera permission request and the two activity launches, so the
     * three values must stay distinct.
     */
    protected static final int CAMERA_PERMISSION_REQUEST_ID = 5422;
    protected static final int SETTINGS_REQUEST_CODE = 5423;
    protected static final int BARCODE_REQUEST_CODE = 5424;

    /**
     * These views are never assigned in this class and every use checks them for null, so a
     * subclass that leaves one unset only loses that behaviour.
     */
    protected AppCompatImageButton scanQRCodeButton;
    protected ConstraintLayout qrLayout;
    protected View progressBar;

    /**
     * Stays null until the AidcManager callback creates it, and is set back to null in onDestroy,
     * so a non-null value means hardware scanning is live.
     */
    protected BarcodeReader barcodeReader;
    private AidcManager aidcManager;

    /**
     * Scoping the provider to this fragment gives each fragment instance its own
     * AuthenticationViewModel, kept across configuration changes of that fragment.
     */
    @Override
    protected AuthenticationViewModel getViewModel() {
        ViewModelProviderFactory factory = ViewModelProviderFactory.getInstance();
        return new ViewModelProvider(this, factory).get(AuthenticationViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run before observers and click handlers are attached, so the QR layout's
        // first visibility is settled before any callback touches it.
        initView(view);
        setObservers(view.getContext());
        setOnClickHandlers();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause releases the reader, so each resume has to claim it again; aim, light and decode
        // throw ScannerNotClaimedException on an unclaimed reader.
        if (null != barcodeReader) {
            try {
                Timber.d("reclaiming scanner");
                barcodeReader.claim();
            }
            catch (ScannerUnavailableException scannerUnavailableException) {
                Timber.e(scannerUnavailableException, "error creating scanner instance");
                Toast.makeText(SimplifierApplication.getAppContext(), R.localize(requireContext(), "scanner_error_initialize"), Toast.LENGTH_SHORT).show();
            }
            catch (Exception exception) {
                Timber.e(exception, "could not claim scanner");
            }
        }
    }

    @Override
    public void onPause() {
        // Releasing on pause frees the scanner for other apps while keeping the listener
        // registrations, so onResume only needs to claim.
        if (null != barcodeReader) {
            barcodeReader.release();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Each teardown step has its own try, so one failure cannot skip the rest; the reader is
        // closed before its manager, and nulling the field makes a pending five-second shutdown in
        // doScanQrViaScanner do nothing.
        if (null != barcodeReader) {
            try {
                barcodeReader.removeBarcodeListener(this);
            }
            catch (Exception exception) {
                Timber.e(exception, "Failed to remove BarcodeListener");
            }
            
            try {
                barcodeReader.removeTriggerListener(this);
            }
            catch (Exception exception) {
                Timber.e(exception, "Failed to remove TriggerListener");
            }
            
            try {
                barcodeReader.close();
            }
            catch (Exception exception) {
                Timber.e(exception, "Failed to close BarcodeReader");
            }
            
            barcodeReader = null;
        }
        try {
            if (null != aidcManager) {
                aidcManager.close();
            }
        }
        catch (Exception exception) {
            Timber.e(exception, "error closing aidcManager");
        }
        super.onDestroy();
    }

    /**
     * The QR layout is hidden only when the device has no camera and no reader yet; a camera-less
     * Honeywell device starts with it GONE, and enableHoneyWellScanner makes it VISIBLE once the
     * reader exists.
     */
    protected void initView(View view) {
        if (null != qrLayout) {
            boolean hasCameraFeature = view.getContext()
                    .getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
            //show ui if camera or handheld scanning is supported
            int visibility = (hasCameraFeature || null != barcodeReader) ? View.VISIBLE : View.GONE;
            qrLayout.setVisibility(visibility);
        }
    }

    /**
     * The field shows only the localized title; a tap opens a dialog with the whole
     * ErrorMessageDetail text under that title, and selecting the field lets a marquee-ellipsized
     * TextView scroll long text.
     */
    protected void showErrorMessage(TextView errorMessageField, ErrorMessageDetail errorMessage) {
        String shortError = R.localize(errorMessageField.getContext(), errorMessage.getTitleId());

        Context context = errorMessageField.getContext();
        Animation shake = AnimationUtils.loadAnimation(context, R.getAnimation(context, "sim_anim_shake"));
        errorMessageField.setAnimation(shake);
        errorMessageField.setVisibility(View.VISIBLE);
        errorMessageField.setText(shortError);
        errorMessageField.setOnClickListener(v -> showErrorDialog(errorMessage.toString(), shortError, v.getContext()));
        errorMessageField.setSelected(true);
    }

    /**
     * A null short message falls back to the localized "error" title, and the dialog's single
     * neutral button only dismisses it.
     */
    protected void showErrorDialog(String fullErrorMessage, String shortErrorMessage, Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(null == shortErrorMessage ? R.localize(context, "error") : shortErrorMessage);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setMessage(fullErrorMessage);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                R.localize(context, "close"),
                (linkDialog, which) -> linkDialog.dismiss());

        dialog.show();
    }

    protected void showProgress() {
        if (null != progressBar) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgress() {
        if (null != progressBar) {
            progressBar.setVisibility(View.GONE);
        }
    }
    
    /**
     * Both enrolled fingerprints and detected hardware are needed; a NullPointerException from the
     * fingerprint API counts as unavailable instead of crashing the screen.
     */
    protected boolean isFingerPrintScanAvailable(Context context) {
        try {
            FingerprintManagerCompat fpManager = FingerprintManagerCompat.from(context);
            return fpManager.isHardwareDetected() && fpManager.hasEnrolledFingerprints();
        }
        catch (NullPointerException exception) {
            Timber.e(exception, "fingerprint rejected");
            return false;
        }
    }
    
    protected void scanQRCodeViaCamera(Context context) {
        // With permission granted, an explicit intent launches the bundled CaptureActivity in this
        // app's own package, limited to QR codes on camera 0 with no history; its result comes
        // back under BARCODE_REQUEST_CODE.
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)) {
            Timber.v("Starting QR code scanner");
            Intent intent = new Intent(context, CaptureActivity.class);
            intent.setAction("com.google.zxing.client.android.SCAN");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("SCAN_CAMERA_ID", 0);
            intent.putExtra("SHOW_FLIP_CAMERA_BUTTON", true);
            intent.putExtra("SHOW_TORCH_BUTTON", true);
            intent.putExtra("TORCH_ON", false);
            intent.putExtra("SAVE_HISTORY", false);
            intent.putExtra("BEEP_ON_SCAN", true);
            intent.putExtra("SCAN_FORMATS", "QR_CODE");
            intent.setPackage(context.getPackageName());
            startActivityForResult(intent, BARCODE_REQUEST_CODE);
        }
        else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            showPermissionExplanation(context);
        }
        else {
            // The answer arrives in onRequestPermissionsResult, which calls this method again when
            // access is granted.
            requestPermissions(new String[] {Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_ID);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The loop looks for the camera entry and returns after the first one; for example
        // permissions ["CAMERA"] with results [DENIED] leads to the explanation dialog, while
        // empty arrays from an interrupted request only log a warning.
        if (requestCode == CAMERA_PERMISSION_REQUEST_ID) {
            for (int index = 0; index < permissions.length; ++index) {
                if (permissions[index].equals(Manifest.permission.CAMERA)) {
                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                        scanQRCodeViaCamera(getContext());
                    }
                    else {
                        Timber.i("Permission was not granted");
                        showPermissionExplanation(getContext());
                    }
                    return;
                }
            }
            Timber.w("CAMERA permission not found in permission result");
        }
        else {
            // Other request codes go to the parent class so its own permission flows keep working.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    /**
     * The dialog cannot be cancelled, so the user must pick one of three choices: retry
     * re-requests the permission, cancel closes it, and settings opens this app's system details
     * page under SETTINGS_REQUEST_CODE.
     */
    protected void showPermissionExplanation(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(R.localize(context, "error"));
        builder.setMessage(R.localize(context, "camera_permission_not_granted_qr"));
        builder.setPositiveButton(R.localize(context, "retry"),
                (dialog, which) -> requestPermissions(new String[]{Manifest.permission.CAMERA},
                        CAMERA_PERMISSION_REQUEST_ID));
        builder.setNegativeButton(R.localize(context, "cancel"),
                (dialog, which) -> dialog.dismiss());
        builder.setNeutralButton(R.localize(context, "settings"),
                (dialog, which) -> {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                });
        builder.show();
    }

    protected void enableHoneyWellScanner() {
        // The manufacturer check is case-insensitive, and on any other device the method does
        // nothing, so barcodeReader stays null.
        if (!Build.MANUFACTURER.equalsIgnoreCase("honeywell")) {
            return;
        }
        
        Timber.d("enabling honeywell scanner");
        // Everything in the lambda runs later, when the manager is ready; until then barcodeReader
        // is null and the camera path is the only one available.
        AidcManager.create(requireContext(), manager -> {
            Timber.d("HoneyWell scanner manager created");
            aidcManager = manager;
            Context context = aidcManager.getContext();
            try {
                //get the barcodeScanner object
                barcodeReader = aidcManager.createBarcodeReader();
                if (null != barcodeReader) {
                    //add listeners
                    barcodeReader.addBarcodeListener(this);
    
                    try {
                        // Client control mode lets the app start scanning through aim, light and
                        // decode in doScanQrViaScanner; if the property is unsupported, setup only
                        // shows a toast and carries on.
                        barcodeReader.setProperty("TRIG_CONTROL_MODE", "clientControl");
                    }
                    catch (UnsupportedPropertyException exception) {
                        Timber.e(exception, "doScanQrViaScanner");
                        Toast.makeText(SimplifierApplication.getAppContext(), R.localize(context, "scanner_error_properties"), Toast.LENGTH_SHORT).show();
                    }
    
                    barcodeReader.addTriggerListener(this);
    
                    // QR is the only symbology turned on here, matching the QR-only filter of the
                    // camera path.
                    Map<String, Object> properties = new HashMap<>();
                    
                    properties.put("DEC_QR_ENABLED", true);
                    properties.put("DEC_CODE128_ENABLED", false);
                    properties.put("DEC_GS1_128_ENABLED", false);
                    properties.put("DEC_CODE39_ENABLED", false);
                    properties.put("DEC_DATAMATRIX_ENABLED", false);
                    properties.put("DEC_UPCA_ENABLE", false);
                    properties.put("DEC_EAN13_ENABLED", false);
                    properties.put("DEC_AZTEC_ENABLED", false);
                    properties.put("DEC_CODABAR_ENABLED", false);
                    properties.put("DEC_I25_ENABLED", false);
                    properties.put("DEC_PDF417_ENABLED", false);
                    properties.put("NTF_BAD_READ_ENABLED", false); //show audio/LED notification on bad read
                    
                    barcodeReader.setProperties(properties);
                    
                    Timber.d("claiming scanner");
                    // Claiming is what lets doScanQrViaScanner drive the hardware; a failure lands
                    // in the outer catch and shows the initialize error.
                    barcodeReader.claim();
                }
                else {
                    Timber.e("barcodeScanner object null");
                    Toast.makeText(SimplifierApplication.getAppContext(), R.localize(context, "scanner_error_initialize"), Toast.LENGTH_SHORT).show();
                }
                // The layout is shown and the button rebound even when the reader came back null,
                // and setOnClickListener replaces any listener set earlier on the button.
                if (null != qrLayout) {
                    qrLayout.setVisibility(View.VISIBLE);
                }
                if (null != scanQRCodeButton) {
                    scanQRCodeButton.setOnClickListener(view -> doScanQrViaScanner(view.getContext()));
                }
                else {
                    Timber.e("Tried to set new OnClickListener on scanQRCodeButton but button is null");
                }
            }
            catch (Exception exception) {
                Timber.e(exception, "error creating scanner instance");
                Toast.makeText(SimplifierApplication.getAppContext(), R.localize(context, "scanner_error_initialize"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Aiming, light and decoding are switched on, and a handler on the calling thread's looper
     * switches them off after 5000 ms; that thread is the UI thread when this is called from the
     * button click.
     */
    private void doScanQrViaScanner(Context context) {
        if (null != barcodeReader) {
            try {
                // turn on aimer, illumination and decoding, then turn them off after 5 seconds
                barcodeReader.aim(true);
                barcodeReader.light(true);
                barcodeReader.decode(true);
                new Handler(Looper.myLooper()).postDelayed(() -> {
                    try {
                        // This null check covers the fragment being destroyed within the five
                        // seconds, since onDestroy clears the field.
                        if (null != barcodeReader) {
                            barcodeReader.aim(false);
                            barcodeReader.light(false);
                            barcodeReader.decode(false);
                        }
                    }
                    catch (ScannerNotClaimedException exception) {
                        Timber.e(exception, "Scanner is not claimed");
                        Toast.makeText(SimplifierApplication.getAppContext(), R.localize(context, "scanner_error_unavailable"), Toast.LENGTH_SHORT).show();
                    }
                    catch (ScannerUnavailableException exception) {
                        Timber.e(exception, "Scanner unavailable");
                        Toast.makeText(SimplifierApplication.getAppContext(), R.localize(context, "scanner_error_unavailable"), Toast.LENGTH_SHORT).show();
                    }
                }, 5000);
            }
            catch (ScannerNotClaimedException exception) {
                Timber.e(exception, "Scanner is not claimed");
                Toast.makeText(SimplifierApplication.getAppContext(), R.localize(context, "scanner_error_unavailable"), Toast.LENGTH_SHORT).show();
            }
            catch (ScannerUnavailableException exception) {
                Timber.e(exception, "doScanQrViaScanner");
                Toast.makeText(SimplifierApplication.getAppContext(), R.localize(context, "scanner_error_unavailable"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //HoneyWellScanner Implementation

    @Override
    public void onBarcodeEvent(BarcodeReadEvent barcodeReadEvent) {
        // The event is handed to the UI thread so subclass overrides can touch views; while the
        // fragment is detached the read is dropped with an error log.
        if (null != getActivity()) {
            getActivity().runOnUiThread(() -> {
                Timber.d("barcode result:\nAinID: %s\nBarcode data: %s\nCharset: %s\nCodeId: %s\nTimestamp: %s",
                        barcodeReadEvent.getAimId(), barcodeReadEvent.getBarcodeData(),
                        barcodeReadEvent.getCharset().displayName(), barcodeReadEvent.getCodeId(),
                        barcodeReadEvent.getTimestamp());
                onBarcodeEvent(barcodeReadEvent.getBarcodeData());
            });
        }
        else {
            Timber.e("Activity is unexpectedly null");
        }
    }

    /**
     * Hook for subclasses, which override it to act on the decoded text; this default only logs
     * and ignores the data.
     */
    protected void onBarcodeEvent(String barcodeData) {
        Timber.v("Received barcode event");
    }

    @Override
    public void onFailureEvent(BarcodeFailureEvent barcodeFailureEvent) {
        // A failed read shows a "scan aborted" toast on the UI thread; unlike a read event, it is
        // dropped without a log when the fragment is detached.
        if (null != getActivity()) {
            getActivity().runOnUiThread(() -> {
                Timber.e("onFailureEvent %s", barcodeFailureEvent.toString());
                Toast.makeText(SimplifierApplication.getAppContext(), R.localize(getContext(), "scanner_scan_aborted"), Toast.LENGTH_SHORT).show();
            });
        }
    }

    @Override
    public void onTriggerEvent(TriggerStateChangeEvent triggerStateChangeEvent) {
        // Trigger presses are only logged; with client control mode set, scans start from the scan
        // button.
        Timber.v("Received trigger event %s", triggerStateChangeEvent);
    }
    
    /**
     * Called from onViewCreated with the view's context, after initView and before
     * setOnClickHandlers.
     */
    protected abstract void setObservers(Context context);

    /**
     * Called last in onViewCreated, so handlers set here may later be replaced on the scan button
     * by enableHoneyWellScanner.
     */
    protected abstract void setOnClickHandlers();
}
