/*
 * Answers connectivity questions for the app: it owns a NetworkConnectionLiveData for observers
 * and queries ConnectivityManager and TelephonyManager directly for on-demand checks. isConnected
 * and getConnectionType both look at the network the process is bound to and at the system's
 * active network, so once a binding takes effect they describe the chosen interface. Binding
 * itself is delegated to the LiveData, which applies it asynchronously.
 */
package com.rentaVel.customLauncher.data.network;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.rentaVel.customLauncher.data.model.NetworkState;

import timber.log.Timber;

/**
 * Needs a Context that provides both system services; the LiveData registers its network callback
 * inside this constructor.
 */
public class NetworkRepo {
    private final NetworkConnectionLiveData networkState;
    private final ConnectivityManager connectivityManager;
    private final TelephonyManager telephonyManager;

    /**
     * Returned by getConnectionType when no capabilities are found or isConnected is false; every
     * other result is a display label.
     */
    public static final String TYPE_NONE = "none";

    public NetworkRepo(Context context) {
        networkState = new NetworkConnectionLiveData(context);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public LiveData<NetworkState> getNetworkState() {
        return networkState;
    }

    public boolean isConnected() {
        // True if either the bound or the active network reports connected; for example, a bound
        // Wi-Fi that dropped still gives true while mobile data is the active network.
        NetworkInfo network = connectivityManager.getNetworkInfo(connectivityManager.getBoundNetworkForProcess());
        NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(connectivityManager.getActiveNetwork());
        return (network != null && network.isConnected())
                || (activeNetwork != null && activeNetwork.isConnected());
    }

    @SuppressLint("MissingPermission")
    public String getConnectionType(@Nullable Context context) {
        // Capabilities come from the bound network if there is one, else from the active one, but
        // isConnected below checks both, so the connected test and the label can refer to
        // different networks.
        Network n = connectivityManager.getBoundNetworkForProcess();
        if (n == null) {
            n = connectivityManager.getActiveNetwork();
        }
        NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(n);

        if (nc != null && isConnected()) {
            // Transports are tested in the order cellular, Wi-Fi, ethernet, VPN, and the first one
            // present decides the label.
            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                String networkType = "Unknown";
                // Anything other than PERMISSION_DENIED counts as granted; a null context or a
                // denied permission returns plain "Unknown" without the "Cellular " prefix.
                if (context != null && ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED) {

                    @SuppressLint("MissingPermission") int typ = telephonyManager.getNetworkType();
                    // Maps the radio technology to a label, e.g. NETWORK_TYPE_LTE gives "Cellular
                    // LTE"; unlisted codes keep "Unknown" and give "Cellular Unknown".
                    switch (typ)
                    {
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            networkType = "iDen";
                            break;
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            networkType = "1xRTT";
                            break;

                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            networkType = "CDMA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            networkType = "eHRPD";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            networkType = "EVDO rev. 0";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            networkType = "EVDO rev. A";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            networkType = "EVDO rev. B";
                            break;

                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            networkType = "GPRS";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            networkType = "EDGE";
                            break;
                        case TelephonyManager.NETWORK_TYPE_GSM:
                            networkType = "GSM";
                            break;

                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            networkType = "HSPA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            networkType = "HSDPA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            networkType = "HSUPA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            networkType = "HSPA+";
                            break;

                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                            networkType = "TD-SCDMA";
                            break;

                        case TelephonyManager.NETWORK_TYPE_LTE:
                            networkType = "LTE";
                            break;

                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                            networkType = "IWLAN";
                            break;

                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            networkType = "UMTS";
                            break;

                        default:
                            // Only logs; networkType stays "Unknown".
                            Timber.w("Got TelephonyManager.NetworkType with id %d", telephonyManager.getNetworkType());
                            break;
                    }
                } else
                {
                    Timber.e("Permission READ_PHONE_STATE missing or context is null");
                    return "Unknown";
                }
                return "Cellular " + networkType;
            } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "Wifi";
            } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return "Ethernet";
            } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return "VPN";
            } else {
                return "Unknown";
            }
        } else {
            return TYPE_NONE;
        }
    }

    public void bindProcessToNetwork(int networkInterfaceId) {
        // Only records the type and schedules the bind; the process is rebound about 500 ms later
        // on the main thread, so getConnectionType called right after still sees the previous
        // binding.
        this.networkState.setPreferredInterfaceId(networkInterfaceId);
    }
}
