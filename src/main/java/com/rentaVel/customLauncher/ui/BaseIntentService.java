package com.rentaVel.customLauncher.ui;

import com.microsoft.intune.mam.client.app.MAMIntentService;

public abstract class BaseIntentService extends MAMIntentService {

    private BaseViewModel mViewModel;

    public BaseIntentService(String name) {
        super(name);
        // This runs from the superclass constructor path, before subclass fields are initialised,
        // so getViewModel must not depend on them.
        performViewBinding();
    }

    /**
     * Override for setting view model
     *
     * @return the viewModel
     */
    protected abstract BaseViewModel getViewModel();

    /**
     * Use this method to perform data-binding tasks between view model and view
     */
    private void performViewBinding() {
        mViewModel = mViewModel == null ? getViewModel() : mViewModel;
    }
}
