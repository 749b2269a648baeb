package com.lorlebex.meterreading;

import androidx.annotation.NonNull;

/**
 * Stand-in for the meter-reading SDK's MeterAppearance; not the real SDK. Only the value the app
 * names exists; any other string is refused by meterAppearanceFromString.
 */
public enum MeterAppearance {
    INVALID("invalid");

    private final String stringValue;

    MeterAppearance(String stringValue) {
        this.stringValue = stringValue;
    }

    @NonNull
    public static MeterAppearance meterAppearanceFromString(String value) {
        for (MeterAppearance appearance : values()) {
            if (appearance.stringValue.equalsIgnoreCase(value)) {
                return appearance;
            }
        }
        throw new EnumConstantNotPresentException(MeterAppearance.class, String.valueOf(value));
    }
}
