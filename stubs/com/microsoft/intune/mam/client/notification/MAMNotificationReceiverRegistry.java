package com.microsoft.intune.mam.client.notification;

import androidx.annotation.NonNull;

import com.microsoft.intune.mam.policy.notification.MAMNotification;
import com.microsoft.intune.mam.policy.notification.MAMNotificationType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Intune MAM SDK's MAMNotificationReceiverRegistry; not the real SDK. It keeps
 * every registered receiver by notification type. No notification arrives by itself: a test
 * playing the Intune service hands one in with sendNotification, which calls, on the caller's
 * thread, each receiver registered for the notification's type.
 */
public class MAMNotificationReceiverRegistry {

    private final Map<MAMNotificationType, List<MAMNotificationReceiver>> receivers =
            new EnumMap<>(MAMNotificationType.class);

    public synchronized void registerReceiver(MAMNotificationReceiver receiver, MAMNotificationType type) {
        List<MAMNotificationReceiver> list = receivers.get(type);
        if (list == null) {
            list = new ArrayList<>();
            receivers.put(type, list);
        }
        if (!list.contains(receiver)) {
            list.add(receiver);
        }
    }

    /**
     * Test hook: delivers the notification to the receivers registered for its type. Returns true
     * when every receiver returned true (also when none is registered).
     */
    public boolean sendNotification(@NonNull MAMNotification notification) {
        List<MAMNotificationReceiver> targets;
        synchronized (this) {
            List<MAMNotificationReceiver> list = receivers.get(notification.getType());
            targets = list != null ? new ArrayList<>(list) : new ArrayList<>();
        }
        boolean handled = true;
        for (MAMNotificationReceiver receiver : targets) {
            handled &= receiver.onReceive(notification);
        }
        return handled;
    }
}
