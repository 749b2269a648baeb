package com.microsoft.intune.mam.policy.notification;

import androidx.annotation.NonNull;

import com.microsoft.intune.mam.policy.MAMEnrollmentManager;

/**
 * Stand-in for the Intune MAM SDK's MAMEnrollmentNotification; not the real SDK. A notification of
 * type MAM_ENROLLMENT_RESULT carrying the enrollment outcome, as the app's receiver reads it; no
 * enrollment happens here, so nothing sends one.
 */
public class MAMEnrollmentNotification extends MAMNotification {

    private final MAMEnrollmentManager.Result enrollmentResult;

    public MAMEnrollmentNotification(@NonNull MAMEnrollmentManager.Result enrollmentResult) {
        super(MAMNotificationType.MAM_ENROLLMENT_RESULT);
        this.enrollmentResult = enrollmentResult;
    }

    @NonNull
    public MAMEnrollmentManager.Result getEnrollmentResult() {
        return enrollmentResult;
    }
}
