package com.microsoft.intune.mam.policy.appconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Intune MAM SDK's MAMAppConfig; not the real SDK. Holds the app config data as
 * the service would deliver it: a list of key/value sets, one per config targeted at the user, so
 * one key may have several values. A test builds one with the public constructor and hands it to
 * MAMAppConfigManager.setAppConfig. Boolean values are the strings "true" and "false" (any case);
 * other strings are not booleans.
 */
public class MAMAppConfig {

    /**
     * How several boolean values for one key combine in getBooleanForKey.
     */
    public enum BooleanQueryType {
        /**
         * True when any value is true.
         */
        Or
    }

    private final List<Map<String, String>> data;

    public MAMAppConfig(@NonNull List<Map<String, String>> data) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> set : data) {
            copy.add(Collections.unmodifiableMap(new LinkedHashMap<>(set)));
        }
        this.data = Collections.unmodifiableList(copy);
    }

    @NonNull
    public List<Map<String, String>> getFullData() {
        return data;
    }

    @NonNull
    public List<String> getAllStringsForKey(String key) {
        List<String> values = new ArrayList<>();
        for (Map<String, String> set : data) {
            if (set.containsKey(key)) {
                values.add(set.get(key));
            }
        }
        return values;
    }

    @NonNull
    public List<Boolean> getAllBooleansForKey(String key) {
        List<Boolean> values = new ArrayList<>();
        for (String value : getAllStringsForKey(key)) {
            if ("true".equalsIgnoreCase(value)) {
                values.add(Boolean.TRUE);
            } else if ("false".equalsIgnoreCase(value)) {
                values.add(Boolean.FALSE);
            }
        }
        return values;
    }

    /**
     * Null when the key has no boolean value.
     */
    @Nullable
    public Boolean getBooleanForKey(String key, BooleanQueryType queryType) {
        List<Boolean> values = getAllBooleansForKey(key);
        if (values.isEmpty()) {
            return null;
        }
        switch (queryType) {
            case Or:
            default:
                return values.contains(Boolean.TRUE);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return data.toString();
    }
}
