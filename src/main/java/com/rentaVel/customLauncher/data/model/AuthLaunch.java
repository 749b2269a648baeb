/*
 * Parses an authentication callback URI into either a successful result (username, token, optional
 * expiry) or an error (a title id plus a detail message). Each construction fills exactly one of
 * these two groups, and the getters of the other group keep their defaults.
 */
package com.rentaVel.customLauncher.data.model;

import android.net.Uri;

public class AuthLaunch {
    /**
     * null and -1 mean "not provided"; a successful parse sets username and token, and an error
     * sets the two error fields.
     */
    private String username = null;
    private String token = null;
    private int expiresIn = -1;
    private String errorTitleId = null;
    private String errorDetailMessage = null;

    public AuthLaunch(Uri callbackUri) {
        String error = callbackUri.getQueryParameter("error");
        String tempToken = callbackUri.getQueryParameter("token");
        String tempUsername = callbackUri.getQueryParameter("username");
        String tempExpires = callbackUri.getQueryParameter("expiresIn");
        // An explicit "error" parameter wins even if a token and username are also present. The
        // case where both values are missing is tested before either one alone, so it gets its own
        // title id.
        if (error != null) {
            this.errorTitleId = "login_oAuthOptions_error_oauth";
            this.errorDetailMessage = error;
        } else if ((tempToken == null || tempToken.isEmpty()) && (tempUsername == null || tempUsername.isEmpty())) {
            this.errorDetailMessage = "Missing token and username in server response";
            this.errorTitleId = "auth_missing_token_username";
        } else if (tempToken == null || tempToken.isEmpty()) {
            this.errorDetailMessage = "Missing token in server response";
            this.errorTitleId = "auth_missing_token";
        } else if (tempUsername == null || tempUsername.isEmpty()) {
            this.errorDetailMessage = "Missing username in server response";
            this.errorTitleId = "auth_missing_username";
        } else {
            this.username = tempUsername;
            this.token = tempToken;// set token
            // expiresIn stays -1 when the parameter is absent; a non-numeric value makes
            // Integer.parseInt throw out of the constructor.
            if (tempExpires != null) this.expiresIn = Integer.parseInt(tempExpires);
        }
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getErrorTitleId() {
        return errorTitleId;
    }

    public String getErrorDetailMessage() {
        return errorDetailMessage;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    @Override
    public String toString() {
        return "AuthLaunch{" +
                "username='" + username + '\'' +
                ", tokenLength='" + (token == null ? 0 : token.length()) + '\'' +
                ", expiresIn=" + expiresIn +
                ", errorTitleId='" + errorTitleId + '\'' +
                ", errorDetailMessage='" + errorDetailMessage + '\'' +
                '}';
    }
}
