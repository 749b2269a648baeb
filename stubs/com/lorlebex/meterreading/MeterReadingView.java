package com.lorlebex.meterreading;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the meter-reading SDK's camera view; not the real SDK. An empty black view where
 * the camera picture would be; it keeps the torch auto mode the app sets.
 */
public class MeterReadingView extends View {

    private boolean torchAutoMode;

    public MeterReadingView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setTorchAutoMode(boolean torchAutoMode) {
        this.torchAutoMode = torchAutoMode;
    }

    /**
     * Test hook: the torch auto mode last set.
     */
    public boolean isTorchAutoMode() {
        return torchAutoMode;
    }
}
