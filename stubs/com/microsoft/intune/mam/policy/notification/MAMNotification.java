package com.microsoft.intune.mam.policy.notification;

import androidx.annotation.NonNull;

/**
 * Stand-in for the Intune MAM SDK's MAMNotification; not the real SDK. A test builds one and
 * hands it in through MAMNotificationReceiverRegistry.sendNotification.
 */
public class MAMNotification {

    private final MAMNotificationType type;

    public MAMNotification(@NonNull MAMNotificationType type) {
        this.type = type;
    }

    @NonNull
    public MAMNotificationType getType() {
        return type;
    }
}
