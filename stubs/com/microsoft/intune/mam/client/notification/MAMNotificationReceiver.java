package com.microsoft.intune.mam.client.notification;

import com.microsoft.intune.mam.policy.notification.MAMNotification;

/**
 * Stand-in for the Intune MAM SDK's MAMNotificationReceiver; not the real SDK. Receives the
 * notifications a test sends through MAMNotificationReceiverRegistry.sendNotification.
 */
public interface MAMNotificationReceiver {
    boolean onReceive(MAMNotification notification);
}
