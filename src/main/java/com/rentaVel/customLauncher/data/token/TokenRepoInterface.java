/*
 * Contract for the token store: the token string, its state and end time as LiveData, a listener
 * hook, and setTokenTimeout, which starts a validity period.
 */
package com.rentaVel.customLauncher.data.token;

import androidx.lifecycle.LiveData;

import org.joda.time.DateTime;

public interface TokenRepoInterface {
    String getToken();
    void setToken(String token);
    LiveData<String> getTokenLive();
    LiveData<TokenRepo.TokenState> getTokenState();
    LiveData<DateTime> getTokenInvalidDate();
    void setTokenRepoListener(TokenRepo.TokenRepoListener tokenRepoListener);
    void setTokenTimeout(int tokenValidForSeconds, boolean onlyInternal);
}
