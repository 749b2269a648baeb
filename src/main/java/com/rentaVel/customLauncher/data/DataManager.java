package com.rentaVel.customLauncher.data;

import com.rentaVel.customLauncher.data.certs.CertRepoInterface;
import com.rentaVel.customLauncher.data.intune.IntuneRepoInterface;
import com.rentaVel.customLauncher.data.local.PreferencesHelper;
import com.rentaVel.customLauncher.data.matomo.MatomoRepoInterface;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.data.token.TokenRepoInterface;
import com.rentaVel.customLauncher.data.vfs.VfsRepoInterface;
import com.rentaVel.customLauncher.utils.webSocket.WebSocketRepoInterface;

/**
 * Interface for the combined repository of internal and external data sources.
 */
public interface DataManager extends
        PreferencesHelper,
        DbRepoInterface,
        LaunchRequestRepoInterface,
        VfsRepoInterface,
        TokenRepoInterface,
        MatomoRepoInterface,
        WebSocketRepoInterface,
        CertRepoInterface,
        IntuneRepoInterface
{

    /**
     * Records the user data after a login. Guest and named logins share this call and are told
     * apart by isGuest. It may throw, so callers must handle a failed update.
     */
    void updatePersistentUserInfo(boolean isGuest, String userId, String username, String imei,
                                  UserSession.LoginType loginType, String suid, String refreshToken, String tokenTimeOut) throws Exception;

    /**
     * Updates only the auth token and takes none of the other user fields that
     * updatePersistentUserInfo takes.
     */
    void updateToken(String authToken);

    /**
     * Set the given user as logged out. The user information will be cleared (logged out),
     * until a next login.
     */
    void setUserAsLoggedOut() throws Exception;

    /**
     * Set the given user as expired. The user information including UID and token will be kept.
     */
    void setUserExpired();
}
