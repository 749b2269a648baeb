package com.microsoft.intune.mam.policy;

/**
 * Stand-in for the Intune MAM SDK's MAMServiceAuthenticationCallback; not the real SDK. Asked for
 * a token when a test calls MAMEnrollmentManager.requestToken.
 */
public interface MAMServiceAuthenticationCallback {
    String acquireToken(String upn, String aadId, String resourceId);
}
