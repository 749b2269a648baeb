package com.microsoft.intune.mam.policy.notification;

/**
 * Stand-in for the Intune MAM SDK's MAMNotificationType; not the real SDK.
 */
public enum MAMNotificationType {
    MAM_ENROLLMENT_RESULT,
    CLOCK_STATUS_CHANGED,
    COMPLIANCE_STATUS,
    MANAGEMENT_REMOVED,
    REFRESH_APP_CONFIG,
    REFRESH_POLICY,
    WIPE_COMPLETED
}
