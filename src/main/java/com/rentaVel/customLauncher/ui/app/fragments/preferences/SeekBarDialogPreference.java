/*
 * Settings entry holding an integer picked in a seek bar dialog. Its range, step, unit format and
 * an optional label for the minimum are read from plain XML attributes. The summary shows the min
 * title when the value equals the minimum and such a title exists, and otherwise the value
 * formatted with the unit or as plain digits. SeekBarPreferenceDialogFragment reads these through
 * the getters and writes an accepted value back with setValue.
 */
package com.rentaVel.customLauncher.ui.app.fragments.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.rentaVel.customLauncher.utils.R;

public class SeekBarDialogPreference extends DialogPreference {
    /**
     * Boxed values. setSummary compares the value and min with equals, so equal numbers match even
     * when they are different Integer objects.
     */
    private Integer mValue;
    /**
     * Holds a localized format string that String.format fills with the value as its only
     * argument; for example, a unit of %d min and a value of 20 give 20 min.
     */
    private String mUnit;
    private String mMinTitle;
    private Integer mMin;
    private Integer mMax;
    private Integer mStepSize;

    public SeekBarDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public SeekBarDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SeekBarDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SeekBarDialogPreference(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // Read with a null namespace, so the attributes match only when written without a prefix
        // in the XML.
        if (attrs != null) {
            mUnit = attrs.getAttributeValue(null, "unit");
            if (mUnit != null) {
                mUnit = R.localize(context, mUnit);
            }

            mMinTitle = attrs.getAttributeValue(null, "minTitle");
            if (mMinTitle != null) {
                mMinTitle = R.localize(context, mMinTitle);
            }

            String maxString = attrs.getAttributeValue(null, "max");
            // Missing numbers fall back to a range of 0 to 100 in steps of 1; a present value that
            // is not an integer makes parseInt throw.
            mMax = maxString == null ? 100 : Integer.parseInt(maxString);

            String minString = attrs.getAttributeValue(null, "min");
            mMin = minString == null ? 0 : Integer.parseInt(minString);

            String stepSizeString = attrs.getAttributeValue(null, "stepSize");
            mStepSize = (stepSizeString == null) ? 1 : Integer.parseInt(stepSizeString);

            String value = attrs.getAttributeValue(null, "value");
            // Without a value attribute the start value is the minimum, so the min title shows at
            // first when one is set.
            mValue = value == null ? mMin : Integer.parseInt(value);
        } else {
            // The same defaults apply when built from code alone; the unit and min title stay
            // null.
            mMax = 100;
            mMin = 0;
            mStepSize = 1;
            mValue = mMin;
        }

        setPositiveButtonText(R.localize(context, "ok"));
        setNegativeButtonText(R.localize(context, "cancel"));
        setSummary();
    }

    public int getDialogLayoutResource() {
        return R.getLayout(getContext(), "sim_fragment_customseekbar_dialog");
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    private void setSummary() {
        // Example: with min 0 and a min title of Off, value 0 gives Off. Value 20 with a unit of
        // %d min gives 20 min, and with no unit it gives 20.
        if (mValue.equals(mMin) && mMinTitle != null) {
            super.setSummary(mMinTitle);
        } else if (mUnit != null) {
            super.setSummary(String.format(mUnit, mValue));
        } else {
            super.setSummary(String.valueOf(mValue));
        }
    }

    public Integer getValue() {
        return mValue;
    }

    public void setValue(Integer newValue) {
        mValue = newValue;
        setSummary();
    }

    public String getUnit() {
        return mUnit;
    }

    public String getMinTitle() { return mMinTitle; }

    public Integer getMax() {
        return mMax;
    }

    public Integer getMin() {
        return mMin;
    }

    /**
     * Changes only the lower bound; the summary is not refreshed until the next setValue.
     */
    public void setMin(Integer newMin) {
        mMin = newMin;
    }

    public Integer getStepSize() {
        return mStepSize;
    }
}
