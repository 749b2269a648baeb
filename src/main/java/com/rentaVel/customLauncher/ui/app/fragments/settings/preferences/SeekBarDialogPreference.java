/*
 * Integer setting edited in a seek-bar dialog; it holds its range, step and current value and
 * shows the value as its summary. The limits come from unprefixed XML attributes at construction.
 * setValue stores a new value and refreshes the summary, so the shown text follows the field.
 */
package com.rentaVel.customLauncher.ui.app.fragments.settings.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import unnamed.ResourceUtils;

public class SeekBarDialogPreference extends DialogPreference {

    /**
     * Both unit and minTitle hold resolved strings, not the resource names written in the XML.
     */
    public String unit;
    public String minTitle;
    /**
     * These initializers are the values that stay when the preference is built without an
     * attribute set.
     */
    public Integer max = 100;
    public Integer min = 0;
    public Integer stepSize = 1;
    public Integer value = 0;

    public SeekBarDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize(context, attrs);
    }

    public SeekBarDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initialize(context, attrs);
    }

    public SeekBarDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initialize(context, attrs);
    }

    public SeekBarDialogPreference(Context context) {
        super(context);
        this.initialize(context, null);
    }

    /**
     * Each numeric attribute goes through Integer.parseInt, so a non-numeric string throws during
     * construction. A missing value attribute falls back to the parsed min, not to 0. For example,
     * min="5" with no value gives a value of 5.
     */
    private void initialize(Context context, AttributeSet attrs) {
        if (attrs != null) {
            String unit = attrs.getAttributeValue(null, "unit");
            this.unit = unit != null ? ResourceUtils.getString(context, unit) : null;

            String minTitle = attrs.getAttributeValue(null, "minTitle");
            this.minTitle = minTitle != null ? ResourceUtils.getString(context, minTitle) : null;

            String max = attrs.getAttributeValue(null, "max");
            this.max = max != null ? Integer.parseInt(max) : 100;

            String min = attrs.getAttributeValue(null, "min");
            this.min = min != null ? Integer.parseInt(min) : 0;

            String stepSize = attrs.getAttributeValue(null, "stepSize");
            this.stepSize = stepSize != null ? Integer.parseInt(stepSize) : 1;

            String value = attrs.getAttributeValue(null, "value");
            this.value = value != null ? Integer.parseInt(value) : this.min;
        }

        setPositiveButtonText(ResourceUtils.getString(context, "ok"));
        setNegativeButtonText(ResourceUtils.getString(context, "cancel"));

        this.updateSummary();
    }

    /**
     * Checked in order: the min title when value equals min, then the unit used as a format
     * string, then the bare number. For example, with a unit resolving to "%d s" and a value of
     * 30, the summary reads "30 s". equals compares the boxed numbers, where == would compare
     * references.
     */
    private void updateSummary() {
        if (this.value.equals(this.min) && this.minTitle != null) {
            super.setSummary(this.minTitle);
            return;
        }
        if (this.unit != null) {
            super.setSummary(String.format(this.unit, this.value));
            return;
        }
        super.setSummary(String.valueOf(this.value));
    }

    public Integer getMax() {
        return max;
    }

    public Integer getMin() {
        return min;
    }

    public String getMinTitle() {
        return minTitle;
    }

    public Integer getStepSize() {
        return stepSize;
    }

    public String getUnit() {
        return unit;
    }

    @Override
    public int getDialogLayoutResource() {
        return ResourceUtils.getLayoutId(getContext(), "sim_fragment_customseekbar_dialog");
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;

        this.updateSummary();
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }
}
