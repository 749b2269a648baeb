/*
 * Collects device, build and user facts for a client log report that Gson serializes under the
 * listed keys. The Activity constructor fills most fields: version name and code from the package
 * manager, build date and commit from a JSON asset, and the username from the application's
 * UserSession. It also sets an empty logs array, which MobileClientLog later replaces through
 * setLogs; networkType is filled only by setNetworkType. Each lookup that can throw is caught and
 * logged with Timber, so a fallback value remains instead.
 */
package com.rentaVel.customLauncher.data.model.rest;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.rentaVel.customLauncher.SimplifierApplication;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.utils.Helper;
import com.rentaVel.customLauncher.utils.PathBuilder;
import com.microsoft.intune.mam.client.content.pm.MAMPackageManagement;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

import timber.log.Timber;

public class MobileClientLogDetails {

    @SerializedName("buildDate")
    private String buildDate;
    @SerializedName("buildVersion")
    private String buildVersion;
    @SerializedName("buildCode")
    private String buildCode;
    @SerializedName("username")
    private String username;
    @SerializedName("device")
    private String device;
    @SerializedName("platform")
    private final String platform = "Android";
    @SerializedName("buildType")
    private String buildType;
    @SerializedName("commitId")
    private String commitId;
    @SerializedName("description")
    private String description;
    @SerializedName("networkType")
    private String networkType;
    @SerializedName("platformVersion")
    private String platformVersion;
    @SerializedName("logs")
    private String[] logs;

    public MobileClientLogDetails() {
        super();
    }

    MobileClientLogDetails(Activity activity, String description) {
        super();
        // These placeholders remain if the package lookup throws before either assignment below.
        buildVersion = "unknown";
        buildCode = "unknown";
        try {
            String packageName = activity.getPackageName();
            PackageInfo packageInfo = MAMPackageManagement.getPackageInfo(activity.getPackageManager(), packageName, 0);
            buildVersion = packageInfo.versionName;
            // getLongVersionCode exists only from API 28 (P); older devices use the int
            // versionCode, and both become the same text, e.g. code 42 gives "42".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                buildCode = String.valueOf(packageInfo.getLongVersionCode());
            } else {
                buildCode = String.valueOf(packageInfo.versionCode);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        this.description = description;
        device = Build.MANUFACTURER + " " + Build.MODEL;

        // Empty strings, not null, remain if the asset is missing, is not valid JSON or lacks a
        // key. commitId is read only after the date parses, so a malformed date also leaves
        // commitId empty.
        this.buildDate = "";
        this.commitId = "";
        try {
            JSONObject buildJSON = new JSONObject(Helper.readJSONFileFromAssets(activity, PathBuilder.getBuildJsonFilePath()));
            // Expects e.g. "2021-03-04T10:15:30.123Z"; the quoted Z is matched as literal text, so
            // the time is read in UTC explicitly before toString re-emits it as
            // ISO-8601.
            DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZoneUTC();
            this.buildDate = dateTimeFormatter.parseDateTime(buildJSON.getString("date")).toString();
            this.commitId = buildJSON.getString("commitHash");
        } catch (Exception e) {
            Timber.e(e);
        }
        buildType = "Release";
        // The cast requires the app's Application to be a SimplifierApplication; a null session
        // yields the fixed placeholder name instead.
        UserSession userSession = ((SimplifierApplication) activity.getApplication()).getUserSession();
        this.username = userSession != null ? userSession.getName() : "Unknown username";
        // An empty array serializes as [] instead of the key being dropped, since Gson omits null
        // fields by default.
        this.logs = new String[]{};
        this.platformVersion = Build.VERSION.RELEASE;

    }

    /**
     * These package-private accessors are reached through MobileClientLog's forwarding methods.
     */
    String[] getLogs() {
        return this.logs;
    }

    void setLogs(String[] logs) {
        this.logs = logs;
    }

    void setNetworkType(String networkType) {
        this.networkType = networkType;
    }
}
