/*
 * Gives the preview screen two data-manager settings: a LiveData flag for WebView debugging, and a
 * certificate setting that is read fresh on each call.
 */
package com.rentaVel.customLauncher.ui.appPreview;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.ui.BaseViewModel;

public class AppPreviewViewModel extends BaseViewModel {
    public AppPreviewViewModel(Application application, AppDataManager dataManager) {
        super(application, dataManager);
    }

    LiveData<Boolean> getWebviewDebugging() {
        return getDataManager().isWebViewDebuggingEnabled();
    }

    boolean trustAllCerts() {
        return getDataManager().isTrustAllCerts();
    }
}
