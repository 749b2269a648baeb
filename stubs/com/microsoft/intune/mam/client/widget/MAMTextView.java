package com.microsoft.intune.mam.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * Stand-in for the Intune MAM SDK's MAMTextView; not the real SDK. A plain TextView.
 */
public class MAMTextView extends TextView {

    public MAMTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
