/*
 * Re-login for the credential fragment: it reuses the parent's credential login but takes the
 * account name and server from the stored session, so the user supplies only a password.
 */
package com.rentaVel.customLauncher.ui.authentication.sessionUpdate.fragments;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.rentaVel.customLauncher.data.AppDataManager;
import com.rentaVel.customLauncher.data.model.rest.ResultWrapper;
import com.rentaVel.customLauncher.data.model.rest.TokenResponse;
import com.rentaVel.customLauncher.ui.authentication.sessionUpdate.SessionUpdateViewModel;

import java.util.Objects;

public class SessionUpdateCredentialViewModel extends SessionUpdateViewModel {

    public SessionUpdateCredentialViewModel( Application application, AppDataManager appDataManager ) {
        super( application, appDataManager );
    }

    /**
     * Throws NullPointerException when no session is stored, which the fragment catches and
     * answers by marking the user logged out.
     */
    LiveData<ResultWrapper<TokenResponse>> reLoginWithCredentials(String password) throws NullPointerException {
        Objects.requireNonNull( getUserSession() );
        return loginWithCredentials( getUserSession().getName(), password, getUserSession().getServerName() );
    }
}
