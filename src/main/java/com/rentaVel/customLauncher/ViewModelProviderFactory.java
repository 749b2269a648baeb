/*
 * Builds every screen's ViewModel with the shared Application and AppDataManager, and serves as a
 * process-wide ViewModelProvider factory. The application calls newInstance once at start-up, and
 * getInstance then returns the same factory to whoever creates ViewModels; before that call it
 * returns null. create walks a fixed chain of class checks and constructs the first match, passing
 * the same two objects to each constructor, so all these ViewModels share one data manager.
 */
package com.rentaVel.customLauncher;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.ui.app.SimplifierViewModel;
import com.rentaVel.customLauncher.ui.app.fragments.AboutDialogViewModel;
import com.rentaVel.customLauncher.ui.app.fragments.AppListBrowseViewModel;
import com.rentaVel.customLauncher.ui.app.fragments.AppListInstalledViewModel;
import com.rentaVel.customLauncher.ui.app.fragments.AppListUpdateViewModel;
import com.rentaVel.customLauncher.ui.app.fragments.SendErrorLogViewModel;
import com.rentaVel.customLauncher.ui.app.fragments.SettingsViewModel;
import com.rentaVel.customLauncher.ui.app.fragments.preferences.AutoStartPreferenceViewModel;
import com.rentaVel.customLauncher.ui.appPreview.AppPreviewViewModel;
import com.rentaVel.customLauncher.ui.authentication.AuthenticationViewModel;
import com.rentaVel.customLauncher.ui.authentication.fragments.CredentialViewModel;
import com.rentaVel.customLauncher.ui.authentication.sessionUpdate.fragments.SessionUpdateCredentialViewModel;
import com.rentaVel.customLauncher.ui.authentication.sessionUpdate.fragments.SessionUpdateSsoViewModel;
import com.rentaVel.customLauncher.ui.cordova.CustomCordovaViewModel;
import com.rentaVel.customLauncher.ui.deepLink.DeepLinkViewModel;
import com.rentaVel.customLauncher.ui.splash.SplashScreenViewModel;
import com.rentaVel.customLauncher.ui.systemMessage.SystemMessageDialogFragmentViewModel;

public class ViewModelProviderFactory implements ViewModelProvider.Factory {

    /**
     * Set by the first newInstance call and never cleared.
     */
    private static ViewModelProviderFactory instance = null;
    private final Application application;
    private final AppDataManager manager;

    /**
     * Private, so instances come only from newInstance.
     */
    private ViewModelProviderFactory(@NonNull Application application, @NonNull AppDataManager manager) {
        this.application = application;
        this.manager = manager;
    }

    /**
     * Only the first call takes effect; later calls with a different application or manager are
     * silently ignored.
     */
    static void newInstance(@NonNull Application application, @NonNull AppDataManager manager) {
        if (instance == null) {
            instance = new ViewModelProviderFactory(application, manager);
        }
    }

    /**
     * Returns null if called before the application has run newInstance.
     */
    public static ViewModelProviderFactory getInstance() {
        return instance;
    }

    /**
     * Each unchecked cast holds because the matched class is modelClass or a subtype of it, and so
     * is assignable to T.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom is true when SimplifierViewModel is modelClass itself or a subtype of
        // it. A request for a supertype shared by several listed classes is therefore answered by
        // whichever comes first, while exact class requests do not depend on the order.
        if (modelClass.isAssignableFrom(SimplifierViewModel.class)) {
            // Each call builds a new ViewModel; reuse across configuration changes is left to the
            // ViewModelProvider's store.
            return (T) new SimplifierViewModel(application, manager);
        }

        if (modelClass.isAssignableFrom(AuthenticationViewModel.class)) {
            return (T) new AuthenticationViewModel(application, manager);
        }

        if (modelClass.isAssignableFrom(CredentialViewModel.class)) {
            return (T) new CredentialViewModel(application, manager);
        }

        if (modelClass.isAssignableFrom(CustomCordovaViewModel.class)) {
            return (T) new CustomCordovaViewModel(application, manager);
        }

        if (modelClass.isAssignableFrom(SplashScreenViewModel.class)) {
            return (T) new SplashScreenViewModel(application, manager);
        }

        if (modelClass.isAssignableFrom(SettingsViewModel.class)) {
            return (T) new SettingsViewModel(application, manager);
        }

        if (modelClass.isAssignableFrom(AppListBrowseViewModel.class)) {
            return (T) new AppListBrowseViewModel(application, manager);
        }

        if (modelClass.isAssignableFrom(AppListInstalledViewModel.class)) {
            return (T) new AppListInstalledViewModel(application, manager);
        }

        if (modelClass.isAssignableFrom(AppListUpdateViewModel.class)) {
            return (T) new AppListUpdateViewModel(application, manager);
        }

        if (modelClass.isAssignableFrom(AutoStartPreferenceViewModel.class)) {
            return (T) new AutoStartPreferenceViewModel(application, manager);
        }

        if (modelClass.isAssignableFrom(SessionUpdateCredentialViewModel.class)) {
            return (T) new SessionUpdateCredentialViewModel(application, manager);
        }

        if (modelClass.isAssignableFrom(AppPreviewViewModel.class)) {
            return (T) new AppPreviewViewModel(application, manager);
        }

        if (modelClass.isAssignableFrom(DeepLinkViewModel.class)) {
            return (T) new DeepLinkViewModel(application, manager);
        }

        if (modelClass.isAssignableFrom(SessionUpdateSsoViewModel.class)) {
            return (T) new SessionUpdateSsoViewModel(application, manager);
        }

        if (modelClass.isAssignableFrom(SendErrorLogViewModel.class)) {
            return (T) new SendErrorLogViewModel(application, manager);
        }

        if (modelClass.isAssignableFrom(SystemMessageDialogFragmentViewModel.class)) {
            return (T) new SystemMessageDialogFragmentViewModel(application, manager);
        }

        if (modelClass.isAssignableFrom(AboutDialogViewModel.class)) {
            return (T) new AboutDialogViewModel(application, manager);
        }

        // Any class not in the chain, including a new ViewModel that was never added here, fails
        // at creation time with its name in the message.
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
