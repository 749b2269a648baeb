package com.microsoft.intune.mam.policy.appconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Intune MAM SDK's MAMAppConfigManager; not the real SDK. No app config is
 * delivered by itself: getAppConfig gives an empty config for every identity until a test playing
 * the Intune service sets one with setAppConfig (then, to tell the app, it sends a
 * REFRESH_APP_CONFIG notification through MAMNotificationReceiverRegistry.sendNotification).
 */
public class MAMAppConfigManager {

    private final Map<String, MAMAppConfig> configs = new HashMap<>();

    @NonNull
    public synchronized MAMAppConfig getAppConfig(@Nullable String identity) {
        MAMAppConfig config = configs.get(identity);
        return config != null ? config : new MAMAppConfig(Collections.emptyList());
    }

    /**
     * Test hook: the config delivered for the identity; null removes it.
     */
    public synchronized void setAppConfig(@Nullable String identity, @Nullable MAMAppConfig config) {
        if (config == null) {
            configs.remove(identity);
        } else {
            configs.put(identity, config);
        }
    }
}
