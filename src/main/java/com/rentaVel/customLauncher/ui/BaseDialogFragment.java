package com.rentaVel.customLauncher.ui;

import androidx.fragment.app.DialogFragment;

/**
 * Base for dialog fragments bound to a view model.
 */
public abstract class BaseDialogFragment<V extends BaseViewModel> extends DialogFragment {

    /**
     * Override for setting view model
     *
     * @return the viewModel
     */
    protected abstract V getViewModel();
}
