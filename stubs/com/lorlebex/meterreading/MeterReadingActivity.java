package com.lorlebex.meterreading;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.microsoft.intune.mam.client.app.MAMAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Stand-in for the meter-reading SDK's MeterReadingActivity; not the real SDK. Its content is one
 * MeterReadingFragment built from the intent extras; the fragment's test hooks (the camera's side)
 * call onCameraReady, onScanReadings, onScanBarcodes and returnResults here. The back button
 * cancels: returnResults(RESULT_CANCELED, no results). By default readings are returned with
 * RESULT_OK, and returnResults sets the result code and finishes; subclasses override these.
 */
public class MeterReadingActivity extends MAMAppCompatActivity {

    private static final String FRAGMENT_TAG = "com.lorlebex.meterreading.MeterReadingFragment";

    private MeterReadingFragment meterReadingFragment;

    @Override
    public void onMAMCreate(@Nullable Bundle savedInstanceState) {
        super.onMAMCreate(savedInstanceState);

        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);

        // A restored camera screen is replaced by a fresh one built from the intent.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment restored = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (restored != null) {
            fragmentManager.beginTransaction().remove(restored).commitNow();
        }
        meterReadingFragment = MeterReadingFragment.newInstance(getIntent().getExtras());
        fragmentManager.beginTransaction().add(container.getId(), meterReadingFragment, FRAGMENT_TAG).commitNow();
    }

    /**
     * Test hook: the camera screen of this activity.
     */
    public MeterReadingFragment getMeterReadingFragment() {
        return meterReadingFragment;
    }

    public void onCameraReady(MeterReadingFragment meterReader) {
        Timber.d("camera ready");
    }

    public void onScanReadings(MeterReadingFragment meterReader, List<MeterReadingResult> results, Bitmap image, Metadata metadata) {
        returnResults(Activity.RESULT_OK, new ArrayList<>(results));
    }

    public void onScanBarcodes(MeterReadingFragment meterReader, List<BarcodeReadingResult> results, Bitmap image, Metadata metadata) {
        Timber.d("%d barcodes read", results.size());
    }

    protected void returnResults(int resultCode, ArrayList<MeterReadingResult> results) {
        setResult(resultCode);
        finish();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        returnResults(Activity.RESULT_CANCELED, new ArrayList<>());
    }
}
