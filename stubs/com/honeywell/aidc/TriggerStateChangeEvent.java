package com.honeywell.aidc;

import androidx.annotation.NonNull;

/**
 * Stand-in for Honeywell AIDC's TriggerStateChangeEvent; not the real SDK. The hardware trigger
 * was pressed (state true) or released (false), as the app's trigger listener takes it; nothing
 * here raises one.
 */
public class TriggerStateChangeEvent {

    private final boolean state;

    public TriggerStateChangeEvent(boolean state) {
        this.state = state;
    }

    public boolean getState() {
        return state;
    }

    @NonNull
    @Override
    public String toString() {
        return "TriggerStateChangeEvent{state=" + state + "}";
    }
}
