/*
 * Shows the saved identity provider as a one-tap single sign-on button, with its display name and
 * icon, next to a button that opens the other login options. It fills BaseLoginFragment's hooks
 * for view setup, observers, click handlers, the options dialog and SSO launch, all sharing one
 * AuthenticationViewModel scoped to this fragment. When no provider can be loaded, the login type
 * falls back to credentials. On the application's initial start, once a provider has loaded, the
 * automatic-login setting is checked, and if it is enabled with a saved login, SSO starts without
 * a tap.
 */
package com.rentaVel.customLauncher.ui.authentication.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.rentaVel.customLauncher.SimplifierApplication;
import com.rentaVel.customLauncher.ViewModelProviderFactory;
import com.rentaVel.customLauncher.data.model.AuthLaunch;
import com.rentaVel.customLauncher.data.model.UserSession;
import com.rentaVel.customLauncher.data.model.rest.IdentityProvider;
import com.rentaVel.customLauncher.data.model.rest.ResultWrapper;
import com.rentaVel.customLauncher.ui.authentication.AuthenticationViewModel;
import com.rentaVel.customLauncher.utils.R;

import timber.log.Timber;

public class SsoFragment extends BaseLoginFragment {
    private AppCompatTextView providerNameView;
    private AppCompatImageView providerIconView;
    private AppCompatButton loginOptionsButton;
    private AppCompatTextView errorMessageView;
    private CardView providerLoginButton;
    /**
     * The last provider loaded by checkSavedIdentityProvider; it is null until one loads, and it
     * is passed as is to the options dialog for exclusion.
     */
    private IdentityProvider identityProvider;

    /**
     * Notified only when a saved provider loads successfully.
     */
    private interface ProviderListener {
        void onSavedIdentityProvider(IdentityProvider identityProvider);
    }

    /**
     * Creates a new instance with empty arguments.
     */
    public static SsoFragment newInstance() {
        Bundle args = new Bundle();
        SsoFragment fragment = new SsoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.getLayout(inflater.getContext(), "sim_fragment_sso"), container, false);

    }

    @Override
    protected AuthenticationViewModel getViewModel() {
        // ViewModelProvider keyed to this fragment returns the same instance on each call, so the
        // many getViewModel calls share one state.
        AuthenticationViewModel viewModel = new ViewModelProvider(this, ViewModelProviderFactory.getInstance())
                .get(AuthenticationViewModel.class);
        return viewModel;
    }

    @Override
    protected void initView(View view) {
        Context context = view.getContext();
        this.providerLoginButton = view.findViewById(R.getId(context, "authprovider_item"));
        this.providerIconView = view.findViewById(R.getId(context, "providerIcon"));
        this.providerNameView = view.findViewById(R.getId(context, "providerName"));
        this.loginOptionsButton = view.findViewById(R.getId(context, "loginOptions"));
        this.errorMessageView = view.findViewById(R.getId(context, "errorMessageView"));
        // progressBar is an inherited field; it and this fragment's own views are assigned before
        // super.initView runs.
        this.progressBar = view.findViewById(R.getId(context, "progressBar"));

        super.initView(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Moves keyboard or D-pad focus from the provider card straight down to the inherited
        // save-login switch, which must already be assigned by then.
        providerLoginButton.setNextFocusDownId(saveLoginSwitch.getId());
    }


    @Override
    protected void setObservers(Context context) {
        getViewModel().getErrorMessageDetailLiveData().observe(getViewLifecycleOwner(), errorMessageDetail -> {
            // A null detail, or one with an empty title id, hides the error view.
            if (errorMessageDetail == null || errorMessageDetail.getTitleId().isEmpty()) {
                errorMessageView.setVisibility(View.GONE);
            } else {
                showErrorMessage(errorMessageView, errorMessageDetail);
            }
        });

        checkSavedIdentityProvider(identityProvider -> {
            //If it's initial start perform auto login
            if (getActivity() != null &&
                    ((SimplifierApplication) getActivity().getApplication()).isInitialStart()) {

                ((SimplifierApplication) getActivity().getApplication()).setInitialStart(false);
                // The flag is cleared before the setting arrives, so a later rebuild of this
                // fragment skips this branch unless the flag is set again.
                getViewModel().isAutomaticLogin().observe(getViewLifecycleOwner(), isAutomaticLogin -> {
                    // Null counts as disabled, and automatic login also needs a saved login; for
                    // example, enabled but not saved logs AutoLogin disabled.
                    if (isAutomaticLogin != null && isAutomaticLogin && getViewModel().isLoginSaved()) {
                        Timber.i("AutoLogin enabled");
                        executeSSOAuth(identityProvider);
                    } else {
                        Timber.i("AutoLogin disabled");
                    }
                });
            }
        });
    }

    private void checkSavedIdentityProvider(ProviderListener listener) {
        // Progress shows at once and stays through LOADING results; both settled paths hide it.
        showProgress();

        LiveData<ResultWrapper<IdentityProvider>> identityProviderLiveData = getViewModel().getSavedIdentityProvider();
        identityProviderLiveData.observe(getViewLifecycleOwner(), new Observer<ResultWrapper<IdentityProvider>>() {
            @Override
            public void onChanged(ResultWrapper<IdentityProvider> resultWrapper) {
                if (resultWrapper == null) {
                    return;
                }

                if (resultWrapper.getStatus().equals(ResultWrapper.STATUS.LOADING)) {
                    showProgress();
                    return;
                }

                // Only the first settled result is handled; later emissions of this LiveData no
                // longer update the view.
                identityProviderLiveData.removeObserver(this);

                // Any non-success status or missing data, such as an error wrapper, switches to
                // credential login and skips the listener.
                if (resultWrapper.getData() == null || resultWrapper.getStatus() != ResultWrapper.STATUS.SUCCESS) {
                    hideProgress();
                    getViewModel().setLoginType(UserSession.LoginType.CREDENTIAL);
                } else {
                    identityProvider = resultWrapper.getData();
                    providerNameView.setText(identityProvider.getDisplayName());
                    Bitmap bitmap = getImageFromDataUri(identityProvider.getIcon());

                    // A null bitmap, from a missing or unparsable icon, falls back to the bundled
                    // OAuth drawable.
                    if (bitmap != null) {
                        providerIconView.setImageBitmap(bitmap);
                        Timber.d("Adding icon for provider - %s-", identityProvider.getName());
                    } else {
                        Drawable oauthDrawable = ResourcesCompat.getDrawable(getResources(), R.getDrawable(getContext(), "sim_oauth_icon"), null);
                        providerIconView.setImageDrawable(oauthDrawable);
                        Timber.w("Image could not be parsed");
                    }

                    hideProgress();

                    // A null listener, as passed from onCertificateSelected, only refreshes the
                    // shown provider.
                    if (listener != null) {
                        listener.onSavedIdentityProvider(identityProvider);
                    }
                }
            }
        });
    }

    @Override
    protected void setOnClickHandlers() {

        providerLoginButton.setOnClickListener(v -> {
            LiveData<ResultWrapper<IdentityProvider>> identityProviderLiveData = getViewModel().getSavedIdentityProvider();
            // The first emission that carries a provider starts an SSO login and ends observing.
            // Wrappers without data are ignored.
            identityProviderLiveData.observe(this, new Observer<ResultWrapper<IdentityProvider>>() {
                @Override
                public void onChanged(ResultWrapper<IdentityProvider> resultWrapper) {
                    if (resultWrapper != null && resultWrapper.getData() != null) {
                        identityProviderLiveData.removeObserver(this);

                        // The login uses the provider from this emission, not the identityProvider
                        // field.
                        LiveData<AuthLaunch> authLaunchLiveData = getViewModel().loginWithSSO(getContext(),
                                getViewModel().getServerUrl(), resultWrapper.getData());
                        // The launch result is only logged here.
                        authLaunchLiveData.observe(getViewLifecycleOwner(), authLaunchResultWrapper -> {
                            Timber.v("OnLoginWithSso: %s", authLaunchResultWrapper);
                        });
                    }
                }
            });

        });

        loginOptionsButton.setOnClickListener(v -> {
            showLoginOptions();
        });
    }

    @Override
    protected AuthProviderDialog buildLoginOptionsDialog(String serverUrl) {

        AuthProviderDialog authProviderDialog = super.buildLoginOptionsDialog(serverUrl);
        // Keeps the credential option available and hides the provider already shown here; before
        // a provider loads, null is passed.
        authProviderDialog.setDefaultLoginEnabled(true);
        authProviderDialog.setProviderToExclude(identityProvider);

        return authProviderDialog;
    }

    @Override
    protected void executeSSOAuth(IdentityProvider identityProvider) {
        LiveData<AuthLaunch> authLaunchLiveData = getViewModel().loginWithSSO(getContext(), getViewModel().getServerUrl(), identityProvider);

        // The launch is observed with an empty observer, so nothing in this fragment reacts to its
        // result.
        authLaunchLiveData.observe(getViewLifecycleOwner(), new Observer<AuthLaunch>() {
            @Override
            public void onChanged(AuthLaunch authLaunchResultWrapper) {

            }
        });
    }

    private Bitmap getImageFromDataUri(String icon) {
        // A null icon gives null, which the caller treats like a parse failure.
        if (icon == null) {
            return null;
        }

        try {
            // For a data URI such as data:image/png;base64,AAAA, the text between the first and
            // second comma is decoded; a value not starting with data is decoded whole as Base64.
            byte[] decodedString = Base64.decode(icon.startsWith("data") ? icon.split(",")[1] : icon, Base64.DEFAULT);
            // BitmapFactory returns null for bytes that are not a decodable image.
            return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        } catch (Exception ex) {
            Timber.e(ex, "Error parsing icon data to bitmap");
            return null;
        }
    }


    @Override
    public void onDefaultLoginSelected() {
        // Choosing the default option switches the view model to credential login.
        getViewModel().setLoginType(UserSession.LoginType.CREDENTIAL);
    }

    @Override
    public void onCertificateSelected(String certificateAlias) {
        super.onCertificateSelected(certificateAlias);
        // After the base handles the certificate, the saved provider is loaded again with no
        // listener, so no automatic login starts.
        checkSavedIdentityProvider(null);

    }
}
