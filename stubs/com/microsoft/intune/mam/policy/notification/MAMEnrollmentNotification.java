package com.microsoft.intune.mam.policy.notification;

import androidx.annotation.NonNull;

import com.microsoft.intune.mam.policy.MAMEnrollmentManager;

/**
 * Stand-in for the Intune MAM SDK's MAMEnrollmentNotification; not the real SDK. A notification of
 * type MAM_ENROLLMENT_RESULT carrying the enrollment outcome; a test builds one and hands it in
 * through MAMNotificationReceiverRegistry.sendNotification.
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
