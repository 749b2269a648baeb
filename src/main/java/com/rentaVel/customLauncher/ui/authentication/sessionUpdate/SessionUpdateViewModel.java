/*
 * View model for the session-update screen. It adds a direct way to mark the stored user as logged
 * out and turns login-type switching into a logged no-op, so the type stays fixed while a session
 * is renewed.
 */
package com.rentaVel.customLauncher.ui.authentication.sessionUpdate;

import android.app.Application;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.ui.authentication.AuthenticationViewModel;

import timber.log.Timber;

public class SessionUpdateViewModel extends AuthenticationViewModel {

    public SessionUpdateViewModel( Application application, AppDataManager appDataManager ) {
        super( application, appDataManager );
    }

    public void setUserLoggedOut() {
        getDataManager().setUserAsLoggedOut();
    }

    /**
     * Deliberately skips super, so callers cannot change the login type through this class or its
     * subclasses.
     */
    @Override
    public void setLoginType( UserSession.LoginType loginType ) {
        Timber.w( "Switching LoginType while updating session not allowed" );
    }
}
