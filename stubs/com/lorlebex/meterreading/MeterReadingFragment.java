package com.lorlebex.meterreading;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the meter-reading SDK's MeterReadingFragment; not the real SDK. The camera screen
 * inside MeterReadingActivity: it shows an empty MeterReadingView and keeps the configuration the
 * app sets (integer digits, counters, barcode formats, torch), starting from the activity's intent
 * extras; fraction digits and meter appearance are accepted and not kept. It reads nothing by
 * itself. A test playing the camera hands events in, on the main thread, with deliverCameraReady,
 * deliverScanReadings, deliverScanBarcodes and deliverCameraFailure; they reach the hosting
 * MeterReadingActivity's onCameraReady, onScanReadings, onScanBarcodes and
 * returnResults(RESULT_FIRST_USER, no results).
 */
public class MeterReadingFragment extends Fragment {

    static final String EXTRA_INTEGER_DIGITS = "com.lorlebex.meterreading.intent.extra.integerDigits";
    static final String EXTRA_NUMBER_OF_COUNTERS = "com.lorlebex.meterreading.intent.extra.numberOfCounters";

    private int integerDigits;
    /**
     * -1 when the intent gave no count.
     */
    private int numberOfCounters = -1;
    private List<BarcodeFormat> barcodeFormats = new ArrayList<>();
    private boolean torchOn;
    private MeterReadingView meterReadingView;

    static MeterReadingFragment newInstance(@Nullable Bundle extras) {
        MeterReadingFragment fragment = new MeterReadingFragment();
        fragment.setArguments(extras != null ? new Bundle(extras) : new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            integerDigits = args.getInt(EXTRA_INTEGER_DIGITS, integerDigits);
            numberOfCounters = args.getInt(EXTRA_NUMBER_OF_COUNTERS, numberOfCounters);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        meterReadingView = new MeterReadingView(inflater.getContext());
        return meterReadingView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        meterReadingView = null;
    }

    /**
     * The camera view, or null while the fragment has no view.
     */
    @Nullable
    public MeterReadingView getMeterReadingView() {
        return meterReadingView;
    }

    public int getNumberOfCounters() {
        return numberOfCounters;
    }

    public void setNumberOfCounters(int numberOfCounters) {
        this.numberOfCounters = numberOfCounters;
    }

    public void setIntegerDigits(int integerDigits) {
        this.integerDigits = integerDigits;
    }

    public void setFractionDigits(int fractionDigits) {
    }

    public void setMeterAppearance(MeterAppearance meterAppearance) {
    }

    public void setTorchOn(boolean torchOn) {
        this.torchOn = torchOn;
    }

    /**
     * Every format the stand-in knows.
     */
    @NonNull
    public List<BarcodeFormat> getAvailableBarcodeFormats() {
        return Arrays.asList(BarcodeFormat.values());
    }

    public void setBarcodeFormats(@NonNull List<BarcodeFormat> barcodeFormats) {
        this.barcodeFormats = new ArrayList<>(barcodeFormats);
    }

    // region test hooks: the camera's side

    public void deliverCameraReady() {
        host().onCameraReady(this);
    }

    public void deliverScanReadings(@NonNull List<MeterReadingResult> results, @Nullable Bitmap image, @Nullable Metadata metadata) {
        host().onScanReadings(this, results, image, metadata);
    }

    public void deliverScanBarcodes(@NonNull List<BarcodeReadingResult> results, @Nullable Bitmap image, @Nullable Metadata metadata) {
        host().onScanBarcodes(this, results, image, metadata);
    }

    /**
     * The camera cannot be used.
     */
    public void deliverCameraFailure() {
        host().returnResults(Activity.RESULT_FIRST_USER, new ArrayList<>());
    }

    public int getIntegerDigits() {
        return integerDigits;
    }

    @NonNull
    public List<BarcodeFormat> getBarcodeFormats() {
        return Collections.unmodifiableList(barcodeFormats);
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    // endregion

    private MeterReadingActivity host() {
        if (!(getActivity() instanceof MeterReadingActivity)) {
            throw new IllegalStateException("MeterReadingFragment is not attached to a MeterReadingActivity");
        }
        return (MeterReadingActivity) getActivity();
    }
}
