package com.microsoft.intune.mam.policy;

/**
 * Stand-in for the Intune MAM SDK's MAMServiceAuthenticationCallback; not the real SDK. The type
 * the app registers with MAMEnrollmentManager; nothing here asks it for a token.
 */
public interface MAMServiceAuthenticationCallback {
    String acquireToken(String upn, String aadId, String resourceId);
}
