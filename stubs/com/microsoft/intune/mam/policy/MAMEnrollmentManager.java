package com.microsoft.intune.mam.policy;

import androidx.annotation.Nullable;

/**
 * Stand-in for the Intune MAM SDK's MAMEnrollmentManager; not the real SDK. No enrollment happens:
 * the manager only keeps the authentication callback registered with it. A test playing the
 * Intune service asks that callback for a token with requestToken; enrollment results reach the
 * app as MAMEnrollmentNotification through MAMNotificationReceiverRegistry.sendNotification.
 */
public class MAMEnrollmentManager {

    /**
     * Outcome carried by a MAMEnrollmentNotification.
     */
    public enum Result {
        ENROLLMENT_SUCCEEDED,
        UNENROLLMENT_SUCCEEDED
    }

    private volatile MAMServiceAuthenticationCallback authenticationCallback;

    public void registerAuthenticationCallback(@Nullable MAMServiceAuthenticationCallback callback) {
        this.authenticationCallback = callback;
    }

    /**
     * Test hook: asks the registered callback for a token, as the service would. Returns null when
     * no callback is registered.
     */
    @Nullable
    public String requestToken(String upn, String aadId, String resourceId) {
        MAMServiceAuthenticationCallback callback = authenticationCallback;
        return callback != null ? callback.acquireToken(upn, aadId, resourceId) : null;
    }
}
