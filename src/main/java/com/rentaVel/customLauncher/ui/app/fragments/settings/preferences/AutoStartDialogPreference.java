/*
 * Settings entry that shows the chosen auto-start app as its summary and opens a dialog built from
 * the sim_preference_dialog_autostart layout. The value comes from an unprefixed autoStartApp XML
 * attribute at construction, or from setAutoStartApp later. Both paths end in updateSummary, so
 * the summary follows the field.
 */
package com.rentaVel.customLauncher.ui.app.fragments.settings.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import unnamed.ResourceUtils;

public class AutoStartDialogPreference extends DialogPreference {

    public String autoStartApp;

    public AutoStartDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize(context, attrs);
    }

    public AutoStartDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initialize(context, attrs);
    }

    public AutoStartDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initialize(context, attrs);
    }

    public AutoStartDialogPreference(Context context) {
        super(context);
        this.initialize(context, null);
    }

    /**
     * Every constructor calls this, and with no attribute set the field stays null. A null
     * positive button text gives the dialog no confirm button, so only cancel is offered.
     */
    public final void initialize(Context context, AttributeSet attrs) {
        if (attrs != null) {
            autoStartApp = attrs.getAttributeValue(null, "autoStartApp");
        }

        setPositiveButtonText(null);
        setNegativeButtonText(ResourceUtils.getString(context, "cancel"));

        updateSummary();
    }

    public void setAutoStartApp(String autoStartApp) {
        this.autoStartApp = autoStartApp;

        updateSummary();
    }

    /**
     * Null and empty both count as unset and show the string resource named none.
     */
    public final void updateSummary() {
        if (this.autoStartApp != null && !this.autoStartApp.isEmpty()) {
            super.setSummary(this.autoStartApp);
        } else {
            super.setSummary(ResourceUtils.getString(getContext(), "none"));
        }
    }

    @Override
    public int getDialogLayoutResource() {
        return ResourceUtils.getLayoutId(getContext(), "sim_preference_dialog_autostart");
    }

    /**
     * The XML default value is read as a plain string.
     */
    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }
}
