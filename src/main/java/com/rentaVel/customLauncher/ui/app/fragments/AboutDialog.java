/*
 * Shows a title-less dialog with app, build, user and connection details. onCreateView inflates a
 * layout and finds its views by resource name. It fills each field once from the package manager,
 * a build JSON asset and the activity-scoped view model's user session, using the localized
 * "unknown" text for any value it cannot read. Two values change later: the server connection text
 * follows the view model's connection state, and the network type is written when the phone state
 * permission request returns.
 */
package com.rentaVel.customLauncher.ui.app.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.rentaVel.customLauncher.ViewModelProviderFactory;
import com.rentaVel.customLauncher.ui.BaseDialogFragment;
import com.rentaVel.customLauncher.utils.Helper;
import com.rentaVel.customLauncher.utils.PathBuilder;
import com.rentaVel.customLauncher.utils.R;
import com.rentaVel.customLauncher.utils.webSocket.WebSocketRepo;
import com.microsoft.intune.mam.client.content.pm.MAMPackageManagement;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONObject;

import timber.log.Timber;

public class AboutDialog extends BaseDialogFragment<AboutDialogViewModel> {

    TextView serverAddress;
    TextView simplifierConnected;
    TextView networkConnected;
    TextView buildDate;
    TextView buildCode;
    TextView buildVersion;
    TextView buildType;
    TextView lastCommit;
    TextView username;
    TextView networkType;
    TextView close;
    /**
     * Created as a field initializer because activity result launchers have to be registered
     * before the fragment is created. The network type is refreshed whatever the user answers,
     * since the result is not checked.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    result -> {
                        networkType.setText(getViewModel().getConnectionType(getContext()));
                    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, which
        // happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Context context = inflater.getContext();

        // Layouts, ids and strings are looked up by name through the R helper rather than through
        // generated constants.
        View view = inflater.inflate(R.getLayout(context, "sim_about"), container, false);

        serverAddress = view.findViewById(R.getId(context, "about_server_info_value"));
        username = view.findViewById(R.getId(context, "about_username_value"));
        networkConnected = view.findViewById(R.getId(context, "about_network_connected_value"));
        networkType = view.findViewById(R.getId(context, "about_network_type_value"));
        simplifierConnected = view.findViewById(R.getId(context, "about_simplifier_connected_value"));
        buildVersion = view.findViewById(R.getId(context, "about_build_version_value"));
        buildCode = view.findViewById(R.getId(context, "about_build_code_value"));
        buildDate = view.findViewById(R.getId(context, "about_build_date_value"));
        buildType = view.findViewById(R.getId(context, "about_build_type_value"));
        lastCommit = view.findViewById(R.getId(context, "about_last_commit_value"));
        close = view.findViewById(R.getId(context, "close_button"));
        close.setOnClickListener((x) -> this.dismiss());


        // Fallback text for each value below that cannot be read.
        String noInfo = R.localize(context, "unknown");
        // These locals shadow the TextView fields of the same names, which is why the fields are
        // set through this. further down.
        String version;
        String buildCode;
        String buildDate;
        String buildType;
        String lastCommit;
        String username;
        String serverAddress;

        // Retrieve current version name and code
        try {
            final String packageName = context.getPackageName();
            PackageInfo packageInfo = MAMPackageManagement.getPackageInfo(context.getPackageManager(), packageName, 0);


            version = packageInfo.versionName;
            try {
                // getLongVersionCode exists from API 28 (P); older devices use the int
                // versionCode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    buildCode = String.valueOf(packageInfo.getLongVersionCode());
                } else {
                    buildCode = String.valueOf(packageInfo.versionCode);
                }
            } catch (Exception ex) {
                // Only the build code falls back here; the version name already read is kept.
                Timber.e(ex);
                buildCode = noInfo;
            }

        } catch (Exception ex) {
            // If the package info itself cannot be read, both the version and the build code fall
            // back.
            Timber.e(ex);
            version = noInfo;
            buildCode = noInfo;
        }

        // Retrieve build info
        try {
            JSONObject obj = new JSONObject(Helper.readJSONFileFromAssets(context, PathBuilder.getBuildJsonFilePath()));

            // The date must match this pattern exactly: a UTC timestamp with milliseconds and a
            // literal Z. It is printed in the locale's long date format. A missing or malformed
            // date sends both the date and the commit to the fallback, even when commitHash is
            // present.
            DateTime dateTime = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parseDateTime(obj.getString("date"));
            buildDate = DateTimeFormat.longDate().print(dateTime);
            try {
                // A missing commitHash affects only the commit; the parsed date is kept.
                lastCommit = obj.getString("commitHash");
            } catch (Exception e) {
                Timber.e(e, "Could not parse JSON");
                lastCommit = noInfo;
            }
        } catch (Exception e) {
            Timber.e(e, "Could not parse JSON");
            buildDate = noInfo;
            lastCommit = noInfo;
        }
        // Retrieve build type
        buildType = "Release";

        // Retrieve User info (username and server)
        if (getViewModel().getUserSession() != null) {
            username = getViewModel().getUserSession().getName();
            serverAddress = getViewModel().getUserSession().getServerName();
        } else {
            username = noInfo;
            serverAddress = noInfo;
        }

        this.serverAddress.setText(serverAddress);
        this.username.setText(username);
        this.networkConnected.setText(getViewModel().isNetworkConnected() ? R.localize(context, "yes") : R.localize(context, "no"));
        // Shows unknown until the observer set up next delivers a connection state.
        simplifierConnected.setText(noInfo);
        this.buildVersion.setText(version);
        this.buildCode.setText(buildCode);
        this.buildDate.setText(buildDate);
        this.buildType.setText(buildType);
        this.lastCommit.setText(lastCommit);

        setObserver();

        // Requested on every view creation. The launcher's callback is the only place the network
        // type text is set.
        requestPermissionLauncher.launch(Manifest.permission.READ_PHONE_STATE);

        return view;
    }

    private void setObserver() {
        getViewModel().getConnectionState().observe(this, ws -> {
            // Only CONNECTED shows yes; every other state, including null, shows no.
            simplifierConnected.setText(ws == WebSocketRepo.ConnectionState.CONNECTED ? R.localize(getContext(), "yes") : R.localize(getContext(), "no"));
        });
    }

    @Override
    protected AboutDialogViewModel getViewModel() {
        // Scoped to the activity, so each call returns the same instance, shared with any other
        // fragment of that activity that asks for this class.
        return new ViewModelProvider(requireActivity(), ViewModelProviderFactory.getInstance()).get(AboutDialogViewModel.class);
    }
}
