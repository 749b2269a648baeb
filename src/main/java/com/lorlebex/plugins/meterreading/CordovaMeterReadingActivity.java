/*
 * Hosts the meter-reading camera screen for the plugin and relays its callbacks to one listener
 * held in a static field. The static startActivity stores the listener and animation flag, then
 * launches the given activity class. Once that activity is running, onStart, onCameraReady,
 * onScanReadings and onScanBarcodes forward to the listener. Reading results pass through
 * returnResults, where the listener's boolean answer decides whether the screen closes. A status
 * banner is added at creation, kept hidden, and later shown or hidden from any thread through
 * setStatusText.
 */
package com.lorlebex.plugins.meterreading;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.microsoft.intune.mam.client.widget.MAMTextView;
import com.lorlebex.meterreading.BarcodeReadingResult;
import com.lorlebex.meterreading.Metadata;
import com.lorlebex.meterreading.MeterReadingActivity;
import com.lorlebex.meterreading.MeterReadingFragment;
import com.lorlebex.meterreading.MeterReadingResult;

import java.util.ArrayList;
import java.util.List;

public class CordovaMeterReadingActivity extends MeterReadingActivity {

	private static final String TAG = CordovaMeterReadingActivity.class.getName();

	/**
	 * Contract for the object passed to startActivity; every instance of this activity reports to
	 * that single shared listener.
	 */
	public interface MeterReadingResultsListener {

		/**
		 * @param resultCode values are {@link Activity#RESULT_OK}, {@link Activity#RESULT_FIRST_USER} (failure), {@link Activity#RESULT_CANCELED}
		 * @param results A list of {@link MeterReadingResult}s
		 * @param capturedImage The image captured the results were recognized on.
		 * @return <code>true</code> if activity should finish, <code>false</code> if the activity should stay open.
		 */
		boolean onScanReadings(int resultCode, List<MeterReadingResult> results, Bitmap capturedImage, Metadata metadata);

		/**
		 * Receives each recognized barcode on its own, as its format name and decoded text; it
		 * returns nothing, so barcodes never close the activity.
		 */
		void onScanBarcodes(String barcodeFormat, String barcodeContent);

		/**
		 * Hands over the fragment once its camera runs, so the listener can later change torch,
		 * counters or barcode formats on it.
		 */
		void onCameraReady(MeterReadingFragment meterReader);

		/**
		 * Called from onStart with this activity, letting the listener keep a reference for status
		 * text and finishing.
		 */
		void onActivityStarted(CordovaMeterReadingActivity meterReadingActivity);
	}

	/** Listener which will be notified in certain callbacks. */
	private static MeterReadingResultsListener mListener;
	/**
	 * Whether the activity opens and closes with the slide animations; set by startActivity and
	 * read again in returnResults when the activity finishes.
	 */
	private static boolean mAnimate;

	@Override
	protected void onStart() {
		super.onStart();
		// Relies on startActivity having set mListener before this activity was launched.
		mListener.onActivityStarted(this);
	}

	private LinearLayout	statusLayout;
	private TextView		statusView;

	@Override
	public void onMAMCreate(Bundle savedInstanceState) {
		super.onMAMCreate(savedInstanceState);

		// The banner is added to the root content view after super.onMAMCreate, so the base layout
		// already exists and the banner sits over it as a later child.
		ViewGroup content = findViewById(android.R.id.content);

		// add layout for setting status text
		statusLayout = new LinearLayout(this, null);
		// ARGB colour with alpha 0x99, so the screen behind stays partly visible through the white
		// banner.
		statusLayout.setBackgroundColor(0x99ffffff);
		// View for status text
		statusView = new MAMTextView(this, null);
		statusView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		statusLayout.addView(statusView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		content.addView(statusLayout, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// Stays hidden until setStatusText receives non-empty text.
		statusLayout.setVisibility(View.GONE);
	}

	/**
	 * A null listener throws before any state changes. Listener and animate flag go into static
	 * fields shared by all instances, so a second call replaces the listener of an activity that
	 * is already open.
	 */
	public static void startActivity(Context context, MeterReadingResultsListener listener, Class meterReadingActivityClass, Bundle extras, boolean animate) {
		if (listener == null) {
			throw new RuntimeException("listener cannot be null");
		}
		mListener = listener;
		mAnimate = animate;
		// Start the MeterReadingActivity
		Intent intent = new Intent(context, meterReadingActivityClass);
		intent.putExtras(extras);

		// Set options for start activity call
		Bundle options = new Bundle();
		// When animate is false the options bundle stays empty and the default transition is used.
		if (mAnimate) {
			ActivityOptions animation = ActivityOptions.makeCustomAnimation(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			options.putAll(animation.toBundle());
		}

		context.startActivity(intent, options);
	}

	// ---------------------------

	/* MeterReadingFragment Callbacks */

	@Override
	public void onScanReadings(final MeterReadingFragment meterReader, List<MeterReadingResult> results, Bitmap bitmap, Metadata metadata) {
		Log.d(TAG, "onScanReadings: " + results.size() + " results");

		// A negative counter count skips the check; otherwise a mismatch, for example 2 counters
		// expected but 1 result delivered, throws instead of returning partial readings.
		if (meterReader.getNumberOfCounters() >= 0 && results.size() != meterReader.getNumberOfCounters()) {
			throw new RuntimeException("unexpected number of counters");
		}

		// Copied into an ArrayList to match the parameter type of returnResults.
		ArrayList<MeterReadingResult> res = new ArrayList<>(results);
		returnResults(Activity.RESULT_OK, res, bitmap, metadata);
	}

	@Override
	public void onScanBarcodes(MeterReadingFragment meterReadingFragment, List<BarcodeReadingResult> barcodeReadingResults, Bitmap image, Metadata metadata) {
		// Each barcode is forwarded separately; the image and metadata are not passed on.
		for (BarcodeReadingResult res : barcodeReadingResults) {
			mListener.onScanBarcodes(res.barcodeFormat.getStringValue(), res.value);
		}
	}

	@Override
	public void onCameraReady(final MeterReadingFragment meterReader) {
		// The base handling runs before the listener receives the fragment.
		super.onCameraReady(meterReader);
		mListener.onCameraReady(meterReader);
	}

	// ---------------------------

	protected void returnResults(int resultCode, ArrayList<MeterReadingResult> results, Bitmap bitmap, Metadata metadata) {
		boolean finishActivity = mListener.onScanReadings(resultCode, results, bitmap, metadata);
		if (finishActivity) {
			finish();
			if (mAnimate) {
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		}
	}

	@Override
	protected void returnResults(int resultCode, ArrayList<MeterReadingResult> results) {
		// Two-argument form from the base class; forwards with null bitmap and metadata.
		returnResults(resultCode, results, null, null);
	}

	public void setStatusText(final String statusText) {
		// Null or empty text hides the banner, and any other text is set and shown. Both changes
		// are posted with runOnUiThread, so this can be called from any thread.
		if (statusText == null || statusText.isEmpty()) {
			// remove status text
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					statusLayout.setVisibility(View.GONE);
				}
			});
		} else {
			// set status text
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					statusView.setText(statusText);
					statusLayout.setVisibility(View.VISIBLE);
				}
			});
		}
	}
}
