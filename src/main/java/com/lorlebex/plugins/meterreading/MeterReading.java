/*
 * Exposes meter scanning to JavaScript as a plugin, with execute dispatching each named action. A
 * scan asks for camera permission on API 23 and later, then builds intent extras from the options
 * object and launches the scanning activity with this object as its listener. The activity calls
 * back into onActivityStarted, onCameraReady, onScanReadings and onScanBarcodes, which turn
 * results into JSON and send them through stored callback contexts. Barcode formats requested
 * before the camera is ready are kept and applied once onCameraReady supplies the fragment.
 * Without a registered meter-reading callback a scan is single-shot: the first result completes
 * the scan callback, closes the activity and clears stored state.
 */
package com.lorlebex.plugins.meterreading;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.lorlebex.meterreading.BarcodeFormat;
import com.lorlebex.meterreading.Metadata;
import com.lorlebex.meterreading.MeterAppearance;
import com.lorlebex.meterreading.MeterReadingFragment;
import com.lorlebex.meterreading.MeterReadingResult;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeterReading extends CordovaPlugin implements CordovaMeterReadingActivity.MeterReadingResultsListener {

	private static final String TAG = MeterReading.class.getName();

	/**
	 * Sent as the error payload of the scan callback: -100 for a cancel or an unknown result code,
	 * -200 for a denied camera permission or a failure result.
	 */
	public static final int RETURN_CODE_USER_CANCEL = -100;
	public static final int RETURN_CODE_NO_CAMERA = -200;

	/**
	 * Request code echoed back to onRequestPermissionResult; only this value leads to starting the
	 * activity.
	 */
	private static final int PERMISSION_REQUEST_CAMERA = 4711;

	public static final String ACTION_SCAN = "scan";
	public static final String ACTION_SET_METER_CONFIGURATION = "setMeterConfiguration";
	public static final String ACTION_SET_CAMERA_READY_CALLBACK = "setCameraReadyCallback";
	public static final String ACTION_SET_TORCH_AUTO_MODE = "setTorchAutoMode";
	public static final String ACTION_SET_TORCH_STATE = "setTorchState";
	public static final String ACTION_SET_BARCODE_READING_CALLBACK = "setBarcodeReadingCallback";
	public static final String ACTION_SET_BARCODE_FORMATS = "setBarcodeFormats";
	public static final String ACTION_SET_METER_READING_CALLBACK = "setMeterReadingCallback";
	public static final String ACTION_SET_STATUS_TEXT = "setStatusText";
	public static final String ACTION_FINISH = "finish";

	public static final String PARAM_INTEGER_DIGITS = "integerDigits";
	public static final String PARAM_FRACTION_DIGITS = "fractionDigits";
	public static final String PARAM_NUMBER_OF_COUNTERS = "numberOfCounters";
	public static final String PARAM_METER_APPEARANCE = "meterAppearance";
	public static final String PARAM_TIMEOUT_UNREADABLE_COUNTER = "timeoutUnreadableCounter";
	public static final String PARAM_TIMEOUT_AFTER_LAST_DETECTION = "timeoutAfterLastDetection";
	public static final String PARAM_TIMEOUT = "timeout";
	public static final String PARAM_ALLOWS_ROTATION = "allowsRotation";
	public static final String PARAM_ZOOM = "zoom";
	public static final String PARAM_BARCODE_FORMATS = "barcodeFormats";
	public static final String PARAM_STATUS_TEXT = "statusText";

	/**
	 * Last values read by setMeterConfiguration; copied into the intent extras when a scan starts
	 * and pushed to a live fragment when one exists.
	 */
	private int integerDigits;
	private int fractionDigits;
	private int numberOfCounters;
	private MeterAppearance mMeterAppearance;
	/**
	 * Barcode format request saved while no fragment exists, replayed by onCameraReady together
	 * with its callback.
	 */
	private JSONArray mBarcodeFormatsArg;
	/**
	 * Callback of the current scan action; it receives the single-shot result or an error code and
	 * is cleared by cleanupVariables.
	 */
	private CallbackContext mCallbackContext;
	private CallbackContext mBarcodeFormatsCallbackContext;

	/**
	 * Optional persistent callbacks registered through their set*Callback actions; results sent to
	 * them keep the callback alive.
	 */
	private CallbackContext mBarcodeReadingListener;

	private CallbackContext mMeterReadingListener;

	private CallbackContext mCameraReadyListener;
	/**
	 * Set by onActivityStarted and cleared only by finish; setStatusText and finish act through
	 * it.
	 */
	private CordovaMeterReadingActivity meterReadingActivity;
	/**
	 * Set by onCameraReady and cleared by cleanupVariables; the torch actions and live
	 * configuration changes need it to be non-null.
	 */
	private MeterReadingFragment meterReadingFragment;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		try {
			Log.d(TAG, "execute: " + action);
			if (ACTION_SCAN.equals(action)) {
				// Stored first so the outcome can be delivered later, from
				// onRequestPermissionResult or from the activity callbacks.
				mCallbackContext = callbackContext;

				// On API 23 and later the args are kept in mArgs and the activity starts only once
				// the permission result arrives; older versions start it at once. Returning true
				// only means the action was accepted.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					mArgs = args;
					cordova.requestPermission(this, PERMISSION_REQUEST_CAMERA, Manifest.permission.CAMERA);
				} else {
					startMeterReadingActivity(args);
				}
				return true;
			} else if (ACTION_SET_METER_CONFIGURATION.equals(action)) {
				// Returns false when no fragment exists yet; the values are still stored for the
				// next scan.
				return setMeterConfiguration(args);
			} else if (ACTION_SET_CAMERA_READY_CALLBACK.equals(action)) {
				mCameraReadyListener = callbackContext;
				return true;
			} else if (ACTION_SET_TORCH_AUTO_MODE.equals(action)) {
				if (meterReadingFragment != null && meterReadingFragment.getMeterReadingView() != null) {
					// Expects args[0] as an object with a boolean mode; a missing key throws
					// JSONException, which the outer catch reports as an error.
					JSONObject optionsObject = args.getJSONObject(0);
					boolean mode = optionsObject.getBoolean("mode");
					meterReadingFragment.getMeterReadingView().setTorchAutoMode(mode);
					return true;
				} else {
					Log.e(TAG, "setTorchAutoMode can only be called AFTER cameraReadyCallback was invoked!");
					return false;
				}
			} else if (ACTION_SET_TORCH_STATE.equals(action)) {
				if (meterReadingFragment != null) {
					JSONObject optionsObject = args.getJSONObject(0);
					boolean state = optionsObject.getBoolean("state");
					meterReadingFragment.setTorchOn(state);
					return true;
				} else {
					Log.e(TAG, "setTorchState can only be called AFTER cameraReadyCallback was invoked!");
					return false;
				}
			} else if (ACTION_SET_BARCODE_READING_CALLBACK.equals(action)) {
				mBarcodeReadingListener = callbackContext;
				return true;
			} else if (ACTION_SET_METER_READING_CALLBACK.equals(action)) {
				mMeterReadingListener = callbackContext;
				return true;
			} else if (ACTION_SET_BARCODE_FORMATS.equals(action)) {
				// Returns true in every case; rejected or deferred formats are reported later
				// through this same callback.
				setBarcodeFormats(args, callbackContext);
				return true;
			} else if (ACTION_SET_STATUS_TEXT.equals(action)) {
				setStatusText(args);
				return true;
			} else if (ACTION_FINISH.equals(action)) {
				// Returns false when no activity is known, for example before onActivityStarted
				// has run.
				return finish();
			} else {
				Log.e(TAG, "  invalid action");
				callbackContext.error("Invalid action");
				return false;
			}
		} catch (Exception e) {
			// Any exception, including a JSONException from malformed args, reports its message to
			// this action's callback and returns false instead of propagating.
			Log.e(TAG, "  exception: " + e.getMessage());
			System.err.println("Exception: " + e.getMessage());
			callbackContext.error(e.getMessage());
			return false;
		}
	}

	/**
	 * Scan arguments kept across the asynchronous permission request; cleared by cleanupVariables.
	 */
	private JSONArray mArgs = null;

	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
		// A denied camera permission, or an interrupted request with no results, ends the scan with
		// RETURN_CODE_NO_CAMERA before the request code is examined.
		if (grantResults.length == 0) {
			mCallbackContext.error(RETURN_CODE_NO_CAMERA);
			return;
		}
		// Any denied CAMERA entry ends the scan; a denied permission of another kind is ignored.
		for (int i = 0; i < grantResults.length; i++) {
			int res = grantResults[i];
			String permission = permissions[i];
			if (res == PackageManager.PERMISSION_DENIED) {
				if (permission.equalsIgnoreCase(Manifest.permission.CAMERA)) {
					mCallbackContext.error(RETURN_CODE_NO_CAMERA);
					return;
				}
			}
		}

		// Only PERMISSION_REQUEST_CAMERA starts the activity. Exceptions from the start go to the
		// scan callback, because no execute call is there to catch them.
		switch(requestCode) {
			case PERMISSION_REQUEST_CAMERA:
				try {
					startMeterReadingActivity(mArgs);
				} catch (Exception e) {
					Log.e(TAG, "  exception: " + e.getMessage());
					System.err.println("Exception: " + e.getMessage());
					mCallbackContext.error(e.getMessage());
				}
				break;
		}
	}

	private boolean startMeterReadingActivity(JSONArray args) throws JSONException {
		Log.d(TAG, "startMeterReadingActivity");
		JSONObject optionsObject = args.getJSONObject(0);

		// Prepare class name of the activity we must use
		String activityClassName = optionsObject.optString("customOverlayClassName", null);
		Class meterReadingActivityClass = CordovaMeterReadingActivity.class;
		// A custom name is tried as a simple name in the host activity's package, then in the
		// cordova object's package, then in this plugin's package, and last as a fully qualified
		// name; NullPointerException covers a class with no package. If all four fail, the default
		// class is kept and only a log line records it.
		if (activityClassName != null) {
			try {
				meterReadingActivityClass = Class.forName(cordova.getActivity().getClass().getPackage().getName()
						+ "." + activityClassName);
			} catch (NullPointerException | ClassNotFoundException e1) {
				try {
					meterReadingActivityClass = Class.forName(cordova.getClass().getPackage().getName()
							+ "." + activityClassName);
				} catch (NullPointerException | ClassNotFoundException e2) {
					try {
						meterReadingActivityClass = Class.forName(
								this.getClass().getPackage().getName() + "." + activityClassName);
					} catch (NullPointerException | ClassNotFoundException e3) {
						try {
							meterReadingActivityClass = Class.forName(activityClassName);
						} catch (ClassNotFoundException e4) {
							Log.e(TAG, "Could not find custom activity class.");
						}
					}
				}
			}
		}

		// Fills the digit, counter and appearance fields used below; a missing integer key throws
		// JSONException and aborts the scan.
		setMeterConfiguration(args);

		Bundle extras = new Bundle();

		extras.putInt("com.lorlebex.meterreading.intent.extra.integerDigits", integerDigits);
		extras.putInt("com.lorlebex.meterreading.intent.extra.fractionDigits", fractionDigits);
		extras.putInt("com.lorlebex.meterreading.intent.extra.numberOfCounters", numberOfCounters);
		extras.putSerializable("com.lorlebex.meterreading.intent.extra.meterAppearance", mMeterAppearance);

		// Timeouts default to 0, zoom to 1.3 and rotation to allowed; these values are only passed
		// through in the extras.
		double timeoutUnreadableCounter = optionsObject.optDouble(PARAM_TIMEOUT_UNREADABLE_COUNTER, 0);
		extras.putDouble("com.lorlebex.meterreading.intent.extra.timeoutUnreadableCounter", timeoutUnreadableCounter);

		double timeoutAfterLastDetection = optionsObject.optDouble(PARAM_TIMEOUT_AFTER_LAST_DETECTION, 0);
		extras.putDouble("com.lorlebex.meterreading.intent.extra.timeoutAfterLastDetection", timeoutAfterLastDetection);

		double timeout = optionsObject.optDouble(PARAM_TIMEOUT, 0);
		extras.putDouble("com.lorlebex.meterreading.intent.extra.timeout", timeout);
		boolean allowsRotation = optionsObject.optBoolean(PARAM_ALLOWS_ROTATION, true);
		extras.putBoolean("com.lorlebex.meterreading.intent.extra.allowsRotation", allowsRotation);

		double zoom = optionsObject.optDouble(PARAM_ZOOM, 1.3);
		extras.putDouble("com.lorlebex.meterreading.intent.extra.zoom", zoom);

		extras.putBoolean("com.lorlebex.meterreading.intent.extra.isResultsOverlayVisible", true);

		// Animation is always requested, so opening and finishing both use the slide transitions.
		CordovaMeterReadingActivity.startActivity(cordova.getActivity(), this, meterReadingActivityClass, extras, true);
		return true;
	}

	private boolean setMeterConfiguration(JSONArray args) throws JSONException {
		JSONObject optionsObject = args.getJSONObject(0);

		// A missing key reaches the parser as the text invalid; whenever the parser throws,
		// INVALID is used instead of failing.
		String appearanceName = optionsObject.optString(PARAM_METER_APPEARANCE, "invalid");
		try {
			mMeterAppearance = MeterAppearance.meterAppearanceFromString(appearanceName);
		} catch (Exception e) {
			Log.e(TAG, "Could not convert '" + appearanceName + "' to MeterAppearance value.");
			mMeterAppearance = MeterAppearance.INVALID;
		}

		// These three are required: getInt throws JSONException on a missing or non-numeric value,
		// after mMeterAppearance has already been changed.
		integerDigits = optionsObject.getInt(PARAM_INTEGER_DIGITS);
		fractionDigits = optionsObject.getInt(PARAM_FRACTION_DIGITS);
		numberOfCounters = optionsObject.getInt(PARAM_NUMBER_OF_COUNTERS);
		// A live fragment is updated on the UI thread. The Runnable reads the field again because
		// cleanupVariables can clear it before the Runnable runs. Returns true only in this case.
		if (meterReadingFragment != null) {
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final MeterReadingFragment fragment = meterReadingFragment;
					if (fragment != null) {
						fragment.setNumberOfCounters(numberOfCounters);
						fragment.setIntegerDigits(integerDigits);
						fragment.setFractionDigits(fractionDigits);
						fragment.setMeterAppearance(mMeterAppearance);
					}
				}
			});
			return true;
		}
		return false;
	}

	/* MeterReadingActivity Callbacks */
	@Override
	public boolean onScanReadings(int resultCode, final List<MeterReadingResult> results, final Bitmap bitmap, final Metadata metadata) {
		// Maps the activity's result code to the callbacks: cancel and unknown codes report -100,
		// failure reports -200, and success builds a JSON object.
		Log.d(TAG, "received activity result");
		if (resultCode == Activity.RESULT_CANCELED) {
			Log.d(TAG, "received cancel");
			mCallbackContext.error(RETURN_CODE_USER_CANCEL);
		} else if (resultCode == Activity.RESULT_FIRST_USER) {
			// failure
			Log.d(TAG, "received error");
			mCallbackContext.error(RETURN_CODE_NO_CAMERA);
		} else if (resultCode == Activity.RESULT_OK) {
			Log.d(TAG, "received success");
			JSONObject jResult = new JSONObject();
			JSONArray jReadings = new JSONArray();
			// Each reading becomes an object with rawReading, cleanReading, OBISCode and status; a
			// reading that fails to serialize is logged and left out, so the array can be shorter
			// than results.
			for (MeterReadingResult res : results) {
				JSONObject jReading = new JSONObject();
				try {
					jReading.put("rawReading", res.rawReadingString());
					jReading.put("cleanReading", res.cleanReadingString());
					jReading.put("OBISCode", res.OBISCode());
					jReading.put("status", res.status().getValue());
					jReadings.put(jReading);
				} catch (JSONException e) {
					Log.e(TAG, "Exception while preparing JSON result: " + e.getMessage() + e.getCause());
				}
			}
			try {
				jResult.put("readings", jReadings);
			} catch (JSONException e) {
				Log.e(TAG, "Exception while adding reading results: " + e.getMessage() + e.getCause());
			}
			try {
				// Image is a Base64 JPEG string, or null when the bitmap is null or compression
				// fails.
				jResult.put("image", serializeBitmap(bitmap));
			} catch (JSONException e) {
				Log.e(TAG, "Exception while adding image to JSON result: " + e.getMessage() + e.getCause());
			}
			// With no meter-reading callback the result completes the scan callback once;
			// otherwise it goes to the persistent callback and the scan callback stays open.
			if (mMeterReadingListener == null) {
				// in singleshot mode, set numberOfCounters(0) when sending the readings back to JavaScript
				// so that the user is somewhat informed that nothing should be done with the view anymore
				// unless ACTION_SCAN is called again
				meterReadingFragment.setNumberOfCounters(0);
				mCallbackContext.success(jResult);
			} else {
				PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jResult);
				pluginResult.setKeepCallback(true);
				mMeterReadingListener.sendPluginResult(pluginResult);
			}
		} else {
			Log.e(TAG, "received unknown result code: " + resultCode);
			mCallbackContext.error(RETURN_CODE_USER_CANCEL);
		}
		// Single-shot mode clears state even after a cancel or failure code; with a persistent
		// callback, returning false keeps the camera screen open for further readings.
		if (mMeterReadingListener == null) {
			// in singleshot mode, returning true makes the activity finish; the variables are
			// cleaned up to be prepared for the next call.

			cleanupVariables();

			return true;
		}

		return false;
	}

	/* MeterReadingActivity Callbacks */
	@Override
	public void onScanBarcodes(String barcodeFormat, String barcodeContent) {
		// Barcodes are dropped when no barcode callback is registered; each one is sent as an
		// object with barcodeFormat and barcodeContent, and the callback is kept alive.
		if (mBarcodeReadingListener != null) {
			try {
				JSONObject jResult = new JSONObject();
				jResult.put("barcodeFormat", barcodeFormat);
				jResult.put("barcodeContent", barcodeContent);
				PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jResult);
				pluginResult.setKeepCallback(true);
				mBarcodeReadingListener.sendPluginResult(pluginResult);
			} catch (JSONException e) {
				Log.e(TAG, "Could not set JSON result parameters", e);
			}
		}
	}

	/* MeterReadingActivity Callbacks */
	@Override
	public void onCameraReady(final MeterReadingFragment meterReader) {
		// The fragment is stored first because the replayed setBarcodeFormats applies formats only
		// when it is non-null; otherwise it would just store the request again.
		this.meterReadingFragment = meterReader;

		if (mBarcodeFormatsArg != null) {
			setBarcodeFormats(mBarcodeFormatsArg, mBarcodeFormatsCallbackContext);
		}
		if (mCameraReadyListener != null) {
			try {
				JSONObject jResult = new JSONObject();
				// Sent each time the camera becomes ready, with the callback kept registered.
				jResult.put("status", "camera ready");
				PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jResult);
				pluginResult.setKeepCallback(true);
				mCameraReadyListener.sendPluginResult(pluginResult);
			} catch (JSONException e) {
				Log.e(TAG, "Could not set JSON result parameters", e);
			}
		}
	}

	/* MeterReadingActivity Callbacks */
	@Override
	public void onActivityStarted(CordovaMeterReadingActivity meterReadingActivity) {
		// Kept so setStatusText and finish can reach the running activity.
		this.meterReadingActivity = meterReadingActivity;
	}

	// Private / Utility

	private static final int JPEG_QUALITY_FACTOR = 70;
	/**
	 * Returns null when the bitmap is null, compress returns false, or encoding throws; NO_WRAP
	 * keeps the Base64 text on one line for JSON.
	 */
	private String serializeBitmap(Bitmap bitmap) {
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY_FACTOR, byteArrayOutputStream)) {
				byte[] byteArray = byteArrayOutputStream.toByteArray();
				byte[] encoded = Base64.encode(byteArray, Base64.NO_WRAP);
				return new String(encoded);
			}
		} catch (Exception e) {
			Log.e(TAG, "Error serializing bitmap: " + e.getMessage() + e.getCause());
		}
		return null;
	}

	public void setBarcodeFormats(JSONArray args, CallbackContext callbackContext) {

		// Both pending fields are cleared first, so each call replaces any earlier deferred
		// request instead of adding to it.
		mBarcodeFormatsCallbackContext = null;
		mBarcodeFormatsArg = null;
		try {
			JSONObject optionsObject = args.getJSONObject(0);
			// parse barcode formats
			JSONArray barcodeFormatsJson;
			// A missing or null barcodeFormats key is treated as an empty list.
			if (optionsObject.isNull(PARAM_BARCODE_FORMATS)) {
				barcodeFormatsJson = new JSONArray();
			} else {
				barcodeFormatsJson = optionsObject.getJSONArray(PARAM_BARCODE_FORMATS);
			}
			// Without a fragment the raw args and the callback are saved for onCameraReady, and
			// nothing is validated yet.
			if (meterReadingFragment == null) {
				mBarcodeFormatsArg = args;
				mBarcodeFormatsCallbackContext = callbackContext;
				Log.d(TAG, "Camera is not ready yet, barcode formats will be applied when it is");
			} else {
				// Fill in accepted barcode formats
				List<BarcodeFormat> allAcceptedBarcodeFormats = meterReadingFragment.getAvailableBarcodeFormats();
				JSONArray rejectedBarcodeFormatsJson = new JSONArray();
				final ArrayList<BarcodeFormat> acceptedBarcodeFormats = new ArrayList<>();
				// A requested name is accepted only if it parses and the fragment lists it as
				// available. For example, with names A and B where only A is available, A is
				// applied and B is returned as rejected.
				for (int barcodeFormatsIndex = 0; barcodeFormatsIndex < barcodeFormatsJson.length(); ++barcodeFormatsIndex) {
					String currentFormatString = barcodeFormatsJson.getString(barcodeFormatsIndex);
					try {
						BarcodeFormat currentFormat = BarcodeFormat.barcodeFormatFromString(currentFormatString);
						if (allAcceptedBarcodeFormats.contains(currentFormat)) {
							acceptedBarcodeFormats.add(currentFormat);
						} else {
							rejectedBarcodeFormatsJson.put(currentFormatString);
						}
					} catch (EnumConstantNotPresentException e) {
						Log.e(TAG, "'" + currentFormatString + "' is not a recognized barcode format!", e);
						rejectedBarcodeFormatsJson.put(currentFormatString);
					}
				}
				// Applied on the UI thread and checked for null again, since the fragment can be
				// cleared before the Runnable runs.
				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (meterReadingFragment != null) {
							meterReadingFragment.setBarcodeFormats(acceptedBarcodeFormats);
						}
					}
				});

				// Rejected names go back as a kept-alive error result; when nothing is rejected
				// the callback receives nothing.
				if (callbackContext != null && rejectedBarcodeFormatsJson.length() > 0) {
					PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, rejectedBarcodeFormatsJson);
					pluginResult.setKeepCallback(true);
					callbackContext.sendPluginResult(pluginResult);
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "Invalid JSON parameter!", e);
		}
	}

	public void setStatusText(JSONArray args) {
		try {
			JSONObject optionsObject = args.getJSONObject(0);
			String statusText = optionsObject.getString(PARAM_STATUS_TEXT);
			// Needs the activity reference from onActivityStarted; a missing statusText key is
			// logged and ignored.
			meterReadingActivity.setStatusText(statusText);
		} catch (JSONException e) {
			Log.e(TAG, "Invalid JSON parameter!", e);
		}
	}

	public boolean finish() {
		// State is cleared before the activity check, so even a failed finish drops all callbacks
		// and the stored fragment.
		cleanupVariables();
		if (meterReadingActivity != null) {
			meterReadingActivity.finish();
			meterReadingActivity = null;
			return true;
		} else {
			Log.e(TAG, "MeterReadingActivity was not started correctly (yet) and thus cannot be finished.");
			return false;
		}
	}

	/**
	 * Resets everything a scan set up except meterReadingActivity, which finish clears, and the
	 * configuration fields, which the next setMeterConfiguration overwrites.
	 */
	private void cleanupVariables() {
		mBarcodeFormatsArg = null;
		mBarcodeFormatsCallbackContext = null;
		meterReadingFragment = null;
		mBarcodeReadingListener = null;
		mMeterReadingListener = null;
		mCameraReadyListener = null;
		mArgs = null;
		mCallbackContext = null;
	}
}
