/*
 * A user record extended with session data: the server address, the login type, the password and
 * the identity provider name, all changeable through setters. getHostname parses the stored server
 * name as a URL to extract its host. The nested enums attach explicit integer codes to login types
 * and login states.
 */
package com.rentaVel.customLauncher.data.model;

import com.rentaVel.customLauncher.data.model.db.UserDB;

import java.net.MalformedURLException;
import java.net.URL;

import timber.log.Timber;

public class UserSession extends UserDB {

    private LoginType loginType;
    private String password;
    private String serverName, identityProviderName;

    public UserSession(String userID, String serverName, LoginType loginType, String password, String identityProviderName) {
        super(userID);
        this.serverName = serverName;
        this.loginType = loginType;
        this.password = password;
        this.identityProviderName = identityProviderName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getHostname() {
        URL serverUrl;
        try {
            serverUrl = new URL(this.serverName);
        } catch (MalformedURLException e) {
            Timber.e(e, "Server name \"%s\" not valid url", this.serverName);
            return "";
        }
        return serverUrl.getHost();
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIdentityProviderName() {
        return identityProviderName;
    }

    public void setIdentityProviderName(String identityProviderName) {
        this.identityProviderName = identityProviderName;
    }

    /**
     * The integer codes are given explicitly, so reordering the constants does not change what
     * getType returns.
     */
    public enum LoginType {
        NONE(0),
        CREDENTIAL(1),
        SSO(2);

        private final int mType;

        LoginType(int mType) {
            this.mType = mType;
        }

        public int getType() {
            return mType;
        }
    }

    /**
     * The codes are explicit here as well and do not depend on declaration order.
     */
    public enum LoginState {
        LOGGED_OUT(0),
        LOGGED_IN(1),
        LOGIN_EXPIRED(2);

        private final int mType;

        LoginState(int mType) {
            this.mType = mType;
        }

        public int getType() {
            return mType;
        }
    }
}
