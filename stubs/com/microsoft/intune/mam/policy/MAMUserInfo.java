package com.microsoft.intune.mam.policy;

import androidx.annotation.Nullable;

/**
 * Stand-in for the Intune MAM SDK's MAMUserInfo; not the real SDK. No user is enrolled, so the
 * primary user is null until a test playing the Intune service sets one with setPrimaryUser.
 */
public class MAMUserInfo {

    private volatile String primaryUser;

    @Nullable
    public String getPrimaryUser() {
        return primaryUser;
    }

    /**
     * Test hook: the user the service reports as enrolled (null for none).
     */
    public void setPrimaryUser(@Nullable String primaryUser) {
        this.primaryUser = primaryUser;
    }
}
