/*
 * Gson request body that registers a device for push messages. The caller supplies the device id
 * and Firebase token, and the constructor fills the remaining fields from the running device. Each
 * field is serialized under the JSON key in its annotation, and setters let any value be replaced
 * before sending.
 */
package com.rentaVel.customLauncher.data.model.rest;

import android.os.Build;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class FirebaseRequestBody {
	@SerializedName("deviceId")
	private @NonNull
	String deviceId;
	@SerializedName("deviceManufacturer")
	private @NonNull
	String deviceManufacturer;
	@SerializedName("deviceModel")
	private @NonNull
	String deviceModel;
	@SerializedName("deviceOS")
	private @NonNull
	String deviceOS;
	@SerializedName("deviceOSVersion")
	private @NonNull
	String deviceOSVersion;
	@SerializedName("firebaseToken")
	private @NonNull
	String firebaseToken;

	public FirebaseRequestBody(@NonNull String deviceId, @NonNull String firebaseToken) {
		this.deviceId = deviceId;
		this.firebaseToken = firebaseToken;
		// The operating system is fixed text, while the version is the numeric API level as a
		// string, so a device on API level 33 sends "33" rather than a release name.
		this.deviceOS = "Android";
		this.deviceOSVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
		// Manufacturer and model come straight from android.os.Build and are read once, when the
		// body is built.
		this.deviceManufacturer = Build.MANUFACTURER;
		this.deviceModel = Build.MODEL;
	}

	@NonNull
	public String getDeviceId() {
		return deviceId;
	}

	public @NonNull String getDeviceManufacturer() {
		return deviceManufacturer;
	}

	public @NonNull String getDeviceModel() {
		return deviceModel;
	}

	public @NonNull String getDeviceOS() {
		return deviceOS;
	}

	public @NonNull String getDeviceOSVersion() {
		return deviceOSVersion;
	}

	@NonNull
	public String getFirebaseToken() {
		return firebaseToken;
	}

	public void setDeviceId(@NonNull String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceManufacturer(@NonNull String deviceManufacturer) {
		this.deviceManufacturer = deviceManufacturer;
	}

	public void setDeviceModel(@NonNull String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public void setDeviceOS(@NonNull String deviceOS) {
		this.deviceOS = deviceOS;
	}

	public void setDeviceOSVersion(@NonNull String deviceOSVersion) {
		this.deviceOSVersion = deviceOSVersion;
	}

	public void setFirebaseToken(@NonNull String firebaseToken) {
		this.firebaseToken = firebaseToken;
	}
}
