/*
 * Shared base for the two session-update fragments. It binds a logout button and an error text
 * view, routes logout through the host activity's back handling, and shows or hides the error text
 * from the view model's error LiveData.
 */
package com.rentaVel.customLauncher.ui.authentication.sessionUpdate.fragments;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;

import com.rentaVel.customLauncher.ViewModelProviderFactory;
import com.rentaVel.customLauncher.ui.authentication.fragments.BaseAuthenticationFragment;
import com.rentaVel.customLauncher.ui.authentication.sessionUpdate.SessionUpdateViewModel;
import com.rentaVel.customLauncher.utils.R;

public abstract class BaseSessionUpdateFragment extends BaseAuthenticationFragment {

    /**
     * Protected so subclasses can reuse the same error view.
     */
    protected AppCompatTextView errorMessageView;

    private AppCompatButton logoutButton;

    @Override
    protected void initView( final View view ) {
        final Context context = view.getContext();

        // Both views are looked up before super.initView runs, so they are already set if the
        // parent invokes the handler and observer hooks below, which dereference them.
        logoutButton    = view.findViewById( R.getId( context, "logout" ) );
        errorMessageView = view.findViewById( R.getId( context, "errorMessage" ) );

        super.initView( view );
    }

    @Override
    protected SessionUpdateViewModel getViewModel() {
        // Scoped to the fragment, so this is a separate instance from the activity's view model;
        // each subclass narrows it to its own type.
        return new ViewModelProvider( this, ViewModelProviderFactory.getInstance() ).get( SessionUpdateViewModel.class );
    }

    @Override
    protected void setOnClickHandlers() {
        // Logout reuses the host's back handling, which in SessionUpdateActivity opens the
        // logout/exit dialog. The null check covers a click arriving after the fragment is
        // detached.
        logoutButton.setOnClickListener( ( view ) -> {
            if ( getActivity() != null )
                getActivity().onBackPressed();
        } );
    }

    @Override
    protected void setObservers( final Context context ) {
        getViewModel()
                .getErrorMessageDetailLiveData()
                .observe( getViewLifecycleOwner(), error -> {
                    // An error with an empty title id counts as no error and hides the view, the
                    // same as null.
                    if ( error != null && !error.getTitleId().isEmpty() ) {
                        showErrorMessage( errorMessageView, error );
                    } else errorMessageView.setVisibility( View.GONE );
                } );
    }
}
