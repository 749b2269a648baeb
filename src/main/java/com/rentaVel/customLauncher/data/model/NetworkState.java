/*
 * Reads network status from a ConnectivityManager. At construction it names the current network
 * once, preferring the network bound to this process and falling back to the active one on API 23
 * and above. That name is not refreshed afterwards. getNetworkInfoDescriptions and
 * getAvailableInterfaces walk the same network list with the same null filter and both start with
 * a default entry. Their positions therefore line up when both are called against an unchanged set
 * of networks. Names are derived from the transport capabilities of the first network that matches
 * a legacy type id.
 */
package com.rentaVel.customLauncher.data.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.rentaVel.customLauncher.utils.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class NetworkState {
    public static final String TYPE_NONE = "none";
    public static final String TYPE_DEFAULT = "DEFAULT";
    private ConnectivityManager cm;
    /**
     * Computed only in the constructor; later changes in connectivity are not reflected.
     */
    private String currentNetworkName;

    public NetworkState(ConnectivityManager cm) {
        this.cm = cm;
        NetworkInfo networkInfo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            networkInfo = cm.getNetworkInfo(cm.getBoundNetworkForProcess());
            if (networkInfo == null) {//if no network is bound to this process, get the active network instead
                networkInfo = cm.getNetworkInfo(cm.getActiveNetwork());
            }
        } else networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            this.currentNetworkName = getNetworkName(networkInfo.getType());
        } else {
            // No NetworkInfo but still connected through the bound or active network gives
            // "Unknown"; otherwise "none".
            this.currentNetworkName = isConnected() ? "Unknown" : TYPE_NONE;
        }
        Timber.v("Current network: %s", currentNetworkName);
    }

    public String getCurrentNetworkName() {
        return currentNetworkName;
    }

    public List<CharSequence> getNetworkInfoDescriptions(Context context) {
        List<CharSequence> networks = new ArrayList<>();
        // The localized default label sits at index 0, matching the "-1" entry in
        // getAvailableInterfaces. Later entries can be null when getNetworkName finds no match.
        networks.add(R.localize(context, "targetNetworkInterface_default"));
        for (Network currentNetwork : cm.getAllNetworks()) {
            NetworkInfo networkInfo = cm.getNetworkInfo(currentNetwork);
            if (networkInfo != null) {
                networks.add(getNetworkName(networkInfo.getType()));
            }
        }
        return networks;
    }

    public List<String> getAvailableInterfaces() {
        List<String> listInterface = new ArrayList<>();
        listInterface.add("-1");//negative type stands for the default interface
        for (Network currentNetwork : cm.getAllNetworks()) {
            NetworkInfo networkInfo = cm.getNetworkInfo(currentNetwork);
            if (networkInfo != null) {
                listInterface.add(String.valueOf(networkInfo.getType()));
            }
        }
        return listInterface;
    }

    /**
     * A negative type gives "DEFAULT". Otherwise the method takes the first network whose legacy
     * type equals the argument and returns null if there is none. It returns "none" if that
     * network has no capabilities or the device as a whole is not connected, since isConnected
     * checks the process and active networks rather than this one. Otherwise the transports are
     * checked in a fixed order, so a network reporting both cellular and VPN transports is named
     * "Cellular".
     */
    public String getNetworkName(int networkInterfaceType) {
        if (networkInterfaceType < 0) return TYPE_DEFAULT;
        Network network = null;
        for (Network currentNetwork : cm.getAllNetworks()) {
            NetworkInfo networkInfo = cm.getNetworkInfo(currentNetwork);
            if (networkInfo != null && networkInfo.getType() == networkInterfaceType) {
                network = currentNetwork;
                // When several networks share a type, only the first one found is described.
                break;
            }
        }
        if (network == null) return null;
        NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
        if (networkCapabilities == null || !isConnected()) {
            return TYPE_NONE;
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "Cellular";
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "Wifi";
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            return "Bluetooth";
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "Ethernet";
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            return "VPN";
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
            return "Wi-Fi Aware";
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) {
            return "LoWPAN";
        } else {
            Timber.w("Unknown network type.\nCapabilities: %s\nNetwork: %s", networkCapabilities, network);
            return "Unknown";
        }
    }

    /**
     * On API 23 and above, either the process-bound or the active network being connected counts;
     * earlier versions check only the active network.
     */
    private boolean isConnected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkInfo processNetworkInfo = cm.getNetworkInfo(cm.getBoundNetworkForProcess());
            NetworkInfo activeNetworkInfo = cm.getNetworkInfo(cm.getActiveNetwork());
            return (processNetworkInfo != null && processNetworkInfo.isConnected()) || (activeNetworkInfo != null && activeNetworkInfo.isConnected());
        } else {
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }

    @Override
    public String toString() {
        return "NetworkState{" +
                "currentNetworkName='" + currentNetworkName + '\'' +
                '}';
    }
}
