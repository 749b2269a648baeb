/*
 * Publishes the device's connectivity as a LiveData of NetworkState, rebuilt from the
 * ConnectivityManager at construction and whenever a network matching a default request appears or
 * is lost. Each such event, and each change of the preferred interface, schedules a main-thread
 * task 500 ms later. That task first binds the whole process to the first network whose
 * NetworkInfo type equals preferredInterfaceId, then emits a fresh NetworkState.
 */
package com.rentaVel.customLauncher.data.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.rentaVel.customLauncher.data.model.NetworkState;

import timber.log.Timber;

public class NetworkConnectionLiveData extends LiveData<NetworkState> {

    private ConnectivityManager cm;
    /**
     * Compared with NetworkInfo.getType(); while it stays -1 no network matches, so the bind step
     * passes null, which clears any process binding.
     */
    private int preferredInterfaceId = -1;

    public NetworkConnectionLiveData(Context context) {
        Timber.v("onCreate");
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An initial state is emitted before the callback is registered, so observers have a value
        // before any network event arrives.
        this.updateConnection();
        this.registerNetworkCallback();
    }

    public void setPreferredInterfaceId(int preferredInterfaceId) {
        this.preferredInterfaceId = preferredInterfaceId;
        this.bindAndUpdate();
    }


    private void registerNetworkCallback() {
        NetworkRequest.Builder builder = new NetworkRequest.Builder();

        cm.registerNetworkCallback(builder.build(), networkCallback);
    }

    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);

            bindAndUpdate();
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);

            bindAndUpdate();
        }
    };

    private void bindAndUpdate() {
        // Because of the main-looper handler, updateConnection here always takes the setValue
        // branch; each onAvailable or onLost queues its own delayed task.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            bindProcessToNetwork(preferredInterfaceId);
            updateConnection();
        }, 500);
    }

    private void updateConnection() {
        // setValue is legal only on the main thread, so a constructor running elsewhere goes
        // through postValue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(new NetworkState(cm));
        } else {
            postValue(new NetworkState(cm));
        }
    }

    private void bindProcessToNetwork(int networkInterface) {
        Timber.v("Binding process to network with id \"%d\"", networkInterface);
        Network network = null;
        for (Network net : cm.getAllNetworks()) {
            NetworkInfo netInfo = cm.getNetworkInfo(net);
            if (netInfo != null) {
                // The loop stops at the first match, so with two networks of the requested type
                // the one getAllNetworks lists first is bound.
                if (netInfo.getType() == networkInterface) {
                    network = net;
                    break;
                }
            }
        }

        // network still could be null if networkInterface is ethernet but ethernet has no valid
        // network or other NetworkInfo

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cm.reportNetworkConnectivity(network, true);

            if (!cm.bindProcessToNetwork(network)) {
                Timber.e("Binding network failed. \n%s", String.valueOf(network));
            } else {
                Timber.v("Successfully bound process to network with id \"%d\"", networkInterface);
            }
        }
    }
}
