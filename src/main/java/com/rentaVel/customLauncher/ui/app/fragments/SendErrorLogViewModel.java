/*
 * Wraps the shared data manager for the error-log dialog: collecting logs, creating a temp log
 * file, reading the connection type, and sending a client log to the server. The view-model
 * methods only forward to the data manager, except sendMobileLog.
 */
package com.rentaVel.customLauncher.ui.app.fragments;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.data.model.rest.LogResult;
import com.rentaVel.customLauncher.data.model.rest.MobileClientLog;
import com.rentaVel.customLauncher.data.model.rest.ResultWrapper;
import com.rentaVel.customLauncher.ui.BaseViewModel;
import com.rentaVel.customLauncher.utils.logging.Logcat;

public class SendErrorLogViewModel extends BaseViewModel {
    public SendErrorLogViewModel(@NonNull Application application, AppDataManager dataManager) {
        super(application, dataManager);
    }

    /**
     * Returns an empty MediatorLiveData at once. Once the data manager delivers the logs, it fills
     * the network type and logs, starts the upload, and forwards every emission with postValue,
     * which works from any thread. Observers see nothing until that callback runs.
     */
    LiveData<ResultWrapper<LogResult>> sendMobileLog(Context context, MobileClientLog mobileClientLog) {
        MediatorLiveData<ResultWrapper<LogResult>> result = new MediatorLiveData<>();
        getDataManager().getLogs(logs -> {
            mobileClientLog.setNetworkType(getConnectionType(context));
            mobileClientLog.setLogs(logs);
            LiveData<ResultWrapper<LogResult>> call = getDataManager().sendMobileLog(mobileClientLog);
            result.addSource(call, result::postValue);
        });
        return result;
    }

    void getLogs(Logcat.LogTaskListener logTaskListener) {
        getDataManager().getLogs(logTaskListener);
    }

    String getConnectionType(Context context) {
        return getDataManager().getConnectionType(context);
    }

    void createLogcatFile(Logcat.LogFileTaskListener logFileTaskListener) {
        getDataManager().createLogFile(logFileTaskListener);
    }
}
