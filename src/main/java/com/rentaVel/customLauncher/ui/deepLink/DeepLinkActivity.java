/*
 * Receives links with the simplifierclient scheme, sorts them into app launch or authentication
 * links, and hands the URI to the view model, which stores it in the data manager. The activity
 * shows no UI and calls finish on every path of onMAMCreate; its finish override logs the user out
 * and opens the authentication screen when the activity count equals one.
 */
package com.rentaVel.customLauncher.ui.deepLink;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.rentaVel.customLauncher.SimplifierApplication;
import com.rentaVel.customLauncher.ViewModelProviderFactory;
import com.rentaVel.customLauncher.ui.BaseActivity;
import com.rentaVel.customLauncher.utils.R;

import java.util.Set;

import timber.log.Timber;

@SuppressWarnings("NullableProblems")
public class DeepLinkActivity extends BaseActivity<DeepLinkViewModel> {

    public static final String SCHEME = "simplifierclient";
    public static final String ACTION_OAUTH = "oauth";
    public static final String ACTION_SAML = "saml";
    public static final String ACTION_APPDIRECT = "appDirect";
    private static final String TAG = "DeepLinkActivity";
    private Uri appLaunchUri;

    @Override
    public void onMAMCreate(Bundle savedInstanceState) {
        super.onMAMCreate(savedInstanceState);
        Timber.tag(TAG).d("onCreate");

        // A missing intent, missing data, missing scheme or any other scheme is rejected with an
        // error toast; finish still runs its logged-out fallback.
        if (getIntent() == null || getIntent().getData() == null
                || getIntent().getData().getScheme() == null || !getIntent().getData().getScheme().equals(SCHEME)) {
            Toast.makeText(getApplicationContext(), R.localize(this, "generic_error"), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Uri deepLinkUri = getIntent().getData();

        if (isValidAppLaunchUri(deepLinkUri)) {
            Timber.i("appDirect uri");
            appLaunchUri = deepLinkUri;
            getViewModel().setAppLaunchUri(appLaunchUri);
        } else if (isValidAuthenticationUri(deepLinkUri)) {
            Timber.i("oauth/saml uri");
            getViewModel().setAuthenticationUri(deepLinkUri);
        } else {
            Timber.w("Got not valid uri request %s", deepLinkUri.toString());
            Toast.makeText(getApplicationContext(), R.localize(this, "generic_error"), Toast.LENGTH_LONG).show();
        }

        finish();
    }

    @Override
    protected DeepLinkViewModel getViewModel() {
        // ViewModelProvider returns the same instance for this activity on each call, so values
        // set in onMAMCreate and in finish reach one view model.
        return new ViewModelProvider(this, ViewModelProviderFactory.getInstance()).get(DeepLinkViewModel.class);
    }

    @Override
    public void finish() {
        SimplifierApplication application = ((SimplifierApplication) getApplication());
        final int DEFAULT_ACTIVITY_COUNT = 1;
        // Read before super.finish runs; a value equal to 1 triggers the logout and redirect
        // below.
        int activityCount = application.getActivityCount();
        super.finish();

        if (activityCount == DEFAULT_ACTIVITY_COUNT) {
            // set user as logged out and redirect user to the startup page; logging out clears the
            // app launch, so an appDirect link is handed on again to wait for the login
            getViewModel().setUserAsLoggedOut();
            if (appLaunchUri != null) getViewModel().setAppLaunchUri(appLaunchUri);
            startAuthenticationActivity();
        }
    }

    private boolean isValidAppLaunchUri(Uri launchUrl) {
        return launchUrl.getHost() != null && launchUrl.getHost().equals(ACTION_APPDIRECT) && launchUrl.getPathSegments().size() > 0;
    }

    private boolean isValidAuthenticationUri(Uri authUri) {
        if (authUri.getHost() != null && (authUri.getHost().equals(ACTION_OAUTH) || authUri.getHost().equals(ACTION_SAML))) {
            Set<String> paramNames = authUri.getQueryParameterNames();
            // Needs both token and username, or an error; oauth?token=t alone fails, while
            // saml?error=x passes.
            return (paramNames.contains("token") && paramNames.contains("username")) || paramNames.contains("error");
        }

        return false;
    }
}
