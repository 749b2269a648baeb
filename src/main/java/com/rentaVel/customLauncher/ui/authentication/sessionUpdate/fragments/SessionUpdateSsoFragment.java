/*
 * Lets the user renew an expired session through the identity provider saved for the session.
 * While the saved provider loads it shows progress; on success it fills in the provider's name and
 * its icon decoded from a data URI. A click on the provider card starts the SSO login with the
 * server URL and that provider, and only logs the launch result. Views and the view model are
 * fragment-scoped, and the base class adds the logout button and error handling.
 */
package com.rentaVel.customLauncher.ui.authentication.sessionUpdate.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;

import com.rentaVel.customLauncher.ViewModelProviderFactory;
import com.rentaVel.customLauncher.data.model.rest.IdentityProvider;
import com.rentaVel.customLauncher.data.model.rest.ResultWrapper;
import com.rentaVel.customLauncher.utils.R;

import timber.log.Timber;

public class SessionUpdateSsoFragment extends BaseSessionUpdateFragment {

    private AppCompatTextView  providerNameView;
    private CardView ssoContainer;
    private AppCompatImageView providerIconView;

    public SessionUpdateSsoFragment() {
    }

    public static SessionUpdateSsoFragment newInstance() { return new SessionUpdateSsoFragment(); }

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState ) {
        final View view = inflater.inflate( R.getLayout( getContext(), "sim_fragment_session_update_sso" ), container, false );
        Timber.v( "onCreateView" );
        return view;
    }

    @Override
    protected SessionUpdateSsoViewModel getViewModel() {
        return new ViewModelProvider( this, ViewModelProviderFactory.getInstance() ).get( SessionUpdateSsoViewModel.class );
    }

    @Override
    protected void initView( final View view ) {
        final Context context = view.getContext();

        progressBar          = view.findViewById( R.getId( context, "progressBar" ) );
        ssoContainer         = view.findViewById( R.getId( context, "authproviderContainer" ) );
        // Icon and name are looked up inside the provider card, not the whole layout.
        providerIconView = ssoContainer.findViewById( R.getId( context, "providerIcon" ) );
        providerNameView  = ssoContainer.findViewById( R.getId( context, "providerName" ) );
        progressBar          = view.findViewById( R.getId( context, "progressBar" ) );

        super.initView( view );
    }

    @Override
    protected void setObservers( final Context context ) {
        super.setObservers( context );
        // Progress is shown before the observer attaches and is hidden only on SUCCESS with data
        // or on ERROR. A LOADING value, or SUCCESS without data, leaves it visible.
        showProgress();
        getViewModel()
                .getSavedIdentityProvider()
                .observe( getViewLifecycleOwner(), wrapper -> {
                    if ( wrapper == null )
                        return;
                    if ( wrapper.getData() != null && wrapper.getStatus() == ResultWrapper.STATUS.SUCCESS ) {
                        IdentityProvider provider = wrapper.getData();
                        providerNameView.setText( provider.getName() );
                        Bitmap icon = getImageFromDataUri( provider.getIcon() );
                        // When the icon cannot be decoded, the image view keeps whatever it showed
                        // before and only a warning is logged.
                        if ( icon != null ) {
                            providerIconView.setImageBitmap( icon );
                            Timber.d( "Adding icon for provider - %s-", provider.getName() );
                        } else {
                            Timber.w( "Image could not be parsed" );
                        }
                        hideProgress();
                    } else if ( wrapper.getStatus() == ResultWrapper.STATUS.ERROR ) {
                        hideProgress();
                    }
                } );
    }

    @Override
    protected void setOnClickHandlers() {
        super.setOnClickHandlers();

        // Each click observes the saved provider with the fragment itself as lifecycle owner.
        // Every later value that carries data triggers loginWithSSO again.
        ssoContainer.setOnClickListener( ( view ) -> {
            getViewModel()
                    .getSavedIdentityProvider()
                    .observe( this, providerResult -> {
                        if ( providerResult != null && providerResult.getData() != null ) {
                            getViewModel()
                                    .loginWithSSO(
                                            getContext(),
                                            getViewModel().getServerUrl(),
                                            providerResult.getData()
                                    )
                                    .observe( getViewLifecycleOwner(), launch -> Timber.v( "OnLoginWithSso: %s", launch ) );
                        }
                    } );
        } );
    }

    /**
     * Returns null for a null input or on any decoding failure. For "data:image/png;base64,QUJD"
     * the part after the first comma, "QUJD", is decoded; a string not starting with "data" is
     * decoded as Base64 whole. A "data" string without a comma throws
     * ArrayIndexOutOfBoundsException, and bad Base64 throws IllegalArgumentException; both are
     * caught. BitmapFactory yields null when the bytes are not an image.
     */
    private Bitmap getImageFromDataUri( String dataUri ) {
        if ( dataUri == null )
            return null;
        try {
            // strip the data URI prefix if present
            final String encodedImage   = dataUri.startsWith( "data" ) ? dataUri.split( "," )[ 1 ] : dataUri;
            final byte[] decodedBytes   = Base64.decode( encodedImage, Base64.DEFAULT );
            return BitmapFactory.decodeByteArray( decodedBytes, 0, decodedBytes.length );
        } catch ( Exception e ) {
            Timber.e( e, "Error parsing icon data to bitmap" );
        }
        return null;
    }
}
