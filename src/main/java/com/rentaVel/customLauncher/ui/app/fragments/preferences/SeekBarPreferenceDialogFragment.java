/*
 * Dialog that edits a SeekBarDialogPreference value with a seek bar whose range is shifted to
 * start at zero. The range, step, start value, unit and min title come in through the arguments
 * built by newInstance and are saved again in the instance state. onCreate reads them from
 * whichever bundle is present. onBindDialogView wires up the bar and a label that mirrors the
 * value; on one device model it also shows plus and minus buttons that move the value by one step.
 * On a positive close the bar position is turned back into a stepped value and given to the
 * preference if its change listener agrees.
 */
package com.rentaVel.customLauncher.ui.app.fragments.preferences;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.rentaVel.customLauncher.utils.R;

import timber.log.Timber;

@SuppressWarnings("deprecation")
public class SeekBarPreferenceDialogFragment extends PreferenceDialogFragmentCompat {
    private static final String MIN_KEY = "MIN_STATE_KEY";
    private static final String MAX_KEY = "MAX_STATE_KEY";
    private static final String STEP_SIZE_KEY = "STEP_SIZE_KEY";
    private static final String PROGRESS_KEY = "PROGRESS_KEY";
    private static final String UNIT_KEY = "UNIT_KEY";
    private static final String MIN_TITLE_KEY = "MIN_TITLE_KEY";

    /**
     * Defaults used only until onCreate reads a bundle.
     */
    private int min = 0;
    private int max = 10;
    private int stepSize = 1;
    /**
     * Holds the real value, not the bar position; the bar shows progressValue minus min.
     */
    private int progressValue =  0;
    private String unit;
    private String minTitle;

    /**
     * Set in onBindDialogView. onSaveInstanceState and onDialogClosed read it, so they expect the
     * dialog view to have been bound.
     */
    private SeekBar seekBar;
    private TextView seekBarTextView;

    public static SeekBarPreferenceDialogFragment newInstance(Preference preference, int min, int max, int stepSize, int progressValue, String unit, String minTitle) {
        SeekBarPreferenceDialogFragment seekBarPreferenceDialog = new SeekBarPreferenceDialogFragment();

        Bundle bundle = new Bundle(1);
        bundle.putString(ARG_KEY, preference.getKey());
        bundle.putInt(MIN_KEY, min);
        bundle.putInt(MAX_KEY, max);
        bundle.putInt(STEP_SIZE_KEY, stepSize);
        bundle.putInt(PROGRESS_KEY, progressValue);
        bundle.putString(UNIT_KEY, unit);
        bundle.putString(MIN_TITLE_KEY, minTitle);
        seekBarPreferenceDialog.setArguments(bundle);

        return seekBarPreferenceDialog;
    }

    /**
     * Variant without a min title, so the minimum is shown like any other value.
     */
    public static SeekBarPreferenceDialogFragment newInstance(Preference preference, int min, int max, int stepSize, int progressValue, String unit) {
        return newInstance(preference, min, max, stepSize, progressValue, unit, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int progressValue = seekBar.getProgress();
        // Same conversion as in onDialogClosed: the bar position plus min, rounded down to a
        // multiple of stepSize. With min 0, stepSize 5 and position 12 the saved value is 10, and
        // onCreate restores it as progressValue.
        int value = (progressValue + min) / stepSize * stepSize;
        outState.putInt(MIN_KEY, min);
        outState.putInt(MAX_KEY, max);
        outState.putInt(STEP_SIZE_KEY, stepSize);
        outState.putInt(PROGRESS_KEY, value);
        outState.putString(UNIT_KEY, unit);
        outState.putString(MIN_TITLE_KEY, minTitle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When saved state is present it replaces the arguments, so the last position is kept
        // across recreation.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
        if (bundle != null) {
            min = bundle.getInt(MIN_KEY);
            max = bundle.getInt(MAX_KEY);
            stepSize = bundle.getInt(STEP_SIZE_KEY);
            progressValue = bundle.getInt(PROGRESS_KEY);
            unit = bundle.getString(UNIT_KEY);
            minTitle = bundle.getString(MIN_TITLE_KEY);
        } else {
            Timber.e("Bundle is unexpectedly null");
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        Context context = view.getContext();

        seekBarTextView = view.findViewById(R.getId(context, "seekBarTextView"));
        seekBar = view.findViewById(R.getId(context, "seekBar"));
        // setTickMark exists from API 24; passing null removes any tick drawable from the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            seekBar.setTickMark(null);
        }

        LinearLayoutCompat seekBarControllers = view.findViewById(R.getId(context, "seekBarControls"));
        Button buttonPlus = view.findViewById(R.getId(context, "plusButton"));
        Button buttonMinus = view.findViewById(R.getId(context, "minusButton"));
        // The plus and minus buttons are wired up only when both the model and the manufacturer
        // match; on other devices the controls keep the visibility the layout gives them.
        if (Build.MODEL.equals("T1100G") && Build.MANUFACTURER.equals("RealWear inc.")) {
            seekBarControllers.setVisibility(View.VISIBLE);
            buttonPlus.setOnClickListener(view1 -> {
                // A step is taken only while the result stays within min..max; for example, with
                // max 10, step 3 and value 9, plus does nothing.
                if ((progressValue + stepSize) <= max && (progressValue + stepSize) >= min) {
                    progressValue += stepSize;
                    // The bar is set from code, so onProgressChanged runs with fromUser false; it
                    // updates the label but leaves progressValue as just set here.
                    seekBar.setProgress(progressValue - min);
                    seekBarTextView.setText(unit != null ? String.format(unit, progressValue) : String.valueOf(progressValue));
                }
            });
            buttonMinus.setOnClickListener(view1 -> {
                if ((progressValue - stepSize) <= max && (progressValue - stepSize) >= min) {
                    progressValue -= stepSize;
                    seekBar.setProgress(progressValue - min);
                    if (minTitle != null && progressValue == min) {
                        seekBarTextView.setText(minTitle);
                    } else {
                        seekBarTextView.setText(unit != null ? String.format(unit, progressValue) : String.valueOf(progressValue));
                    }
                }
            });
        }

        // The bar runs from 0 to max minus min; for example, min 5 and max 30 give a bar of 0..25.
        seekBar.setMax(max - min);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Rounds down to a multiple of stepSize: min 5, stepSize 10 and position 17 give
                // 22 / 10 * 10 = 20. Changes made from code only update the label; user moves also
                // update progressValue.
                int value = (progress + min) / stepSize * stepSize;
                if (fromUser) {
                    progressValue = value;
                }
                if (minTitle != null && value == min) {
                    seekBarTextView.setText(minTitle);
                } else {
                    seekBarTextView.setText(unit != null ? String.format(unit, value) : String.valueOf(value));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // This method isn't used in this implementation, but must be overridden to satisfy the OnSeekBarChangeListener interface
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // This method isn't used in this implementation, but must be overridden to satisfy the OnSeekBarChangeListener interface
            }
        });

        // The seek bar starts at zero, so its progress is offset by min
        seekBar.setProgress(progressValue - min);

        if (minTitle != null && progressValue == min) {
            seekBarTextView.setText(minTitle);
        } else {
            seekBarTextView.setText(unit != null ? String.format(unit, progressValue) : String.valueOf(progressValue));
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Reads the bar, not progressValue; with min 0, step 5 and position 12 the value
            // passed on is 10.
            int progressValue = seekBar.getProgress();
            int value = (progressValue + min) / stepSize * stepSize;
            DialogPreference preference = getPreference();
            if (preference instanceof SeekBarDialogPreference) {
                SeekBarDialogPreference seekBarPreference = (SeekBarDialogPreference) preference;
                // A false return from the change listener keeps the old value and summary.
                if (seekBarPreference.callChangeListener(value)) {
                    seekBarPreference.setValue(value);
                }
            }
        }
    }
}
