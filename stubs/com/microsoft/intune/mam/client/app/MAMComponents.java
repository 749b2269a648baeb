package com.microsoft.intune.mam.client.app;

import androidx.annotation.Nullable;

import com.microsoft.intune.mam.client.notification.MAMNotificationReceiverRegistry;
import com.microsoft.intune.mam.log.MAMLogHandlerWrapper;
import com.microsoft.intune.mam.policy.MAMEnrollmentManager;
import com.microsoft.intune.mam.policy.MAMUserInfo;
import com.microsoft.intune.mam.policy.appconfig.MAMAppConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Intune MAM SDK's MAMComponents; not the real SDK. get returns one process-wide
 * instance of each stand-in component (enrollment manager, log handler wrapper, notification
 * registry, app config manager, user info) and null for any other class. A test playing the Intune
 * service reaches the same instances through get and uses their test hooks.
 */
public final class MAMComponents {

    private static final Map<Class<?>, Object> COMPONENTS = new HashMap<>();

    private MAMComponents() {
    }

    @Nullable
    public static synchronized <T> T get(Class<T> componentClass) {
        Object component = COMPONENTS.get(componentClass);
        if (component == null) {
            component = create(componentClass);
            if (component == null) {
                return null;
            }
            COMPONENTS.put(componentClass, component);
        }
        return componentClass.cast(component);
    }

    private static Object create(Class<?> componentClass) {
        if (componentClass == MAMEnrollmentManager.class) {
            return new MAMEnrollmentManager();
        } else if (componentClass == MAMLogHandlerWrapper.class) {
            return new MAMLogHandlerWrapper();
        } else if (componentClass == MAMNotificationReceiverRegistry.class) {
            return new MAMNotificationReceiverRegistry();
        } else if (componentClass == MAMAppConfigManager.class) {
            return new MAMAppConfigManager();
        } else if (componentClass == MAMUserInfo.class) {
            return new MAMUserInfo();
        }
        return null;
    }
}
