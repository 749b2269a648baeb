/*
 * A settings entry whose dialog lets the user pick one app to start automatically. Its summary
 * shows the chosen app name, or the localized none text. The first name comes from the
 * autoStartApp XML attribute. AutoStartPreferenceDialogFragment passes a later choice in through
 * setAutoStartAppName, once the change listener accepts it.
 */
package com.rentaVel.customLauncher.ui.app.fragments.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.rentaVel.customLauncher.utils.R;

public class AutoStartDialogPreference extends DialogPreference {
    /**
     * Null and empty both mean that no app is chosen, and setSummary then shows the localized none
     * text.
     */
    private String autoStartAppName;

    public AutoStartDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public AutoStartDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public AutoStartDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutoStartDialogPreference(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            autoStartAppName = attrs.getAttributeValue(null, "autoStartApp");
        }
        // With a null text the dialog builder adds no positive button, so cancel is the only
        // button and a row tap makes the choice.
        setPositiveButtonText(null);
        setNegativeButtonText(R.localize(context, "cancel"));

        setSummary();
    }

    public int getDialogLayoutResource() {
        return R.getLayout(getContext(), "sim_preference_dialog_autostart");
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    private void setSummary() {
        if (autoStartAppName != null && !autoStartAppName.isEmpty()) {
            super.setSummary(autoStartAppName);
        } else {
            super.setSummary(R.localize(getContext(), "none"));
        }
    }

    /**
     * Package-private so the dialog fragment can apply an accepted choice; the summary is
     * refreshed right away.
     */
    void setAutoStartAppName(String newAutoStartAppName) {
        autoStartAppName = newAutoStartAppName;
        setSummary();
    }
}
