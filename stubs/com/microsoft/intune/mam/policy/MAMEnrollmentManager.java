package com.microsoft.intune.mam.policy;

import androidx.annotation.Nullable;

/**
 * Stand-in for the Intune MAM SDK's MAMEnrollmentManager; not the real SDK. No enrollment happens
 * and no token is asked for: the authentication callback registered with it is accepted and not
 * kept. Result is the outcome a MAMEnrollmentNotification carries.
 */
public class MAMEnrollmentManager {

    /**
     * Outcome carried by a MAMEnrollmentNotification.
     */
    public enum Result {
        ENROLLMENT_SUCCEEDED,
        UNENROLLMENT_SUCCEEDED
    }

    public void registerAuthenticationCallback(@Nullable MAMServiceAuthenticationCallback callback) {
    }
}
