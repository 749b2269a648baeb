/*
 * Shows an HTML system message in the shared web-view dialog. The text comes from the arguments on
 * first creation and from saved state afterwards, and is kept in contentToLoad. onCreateView
 * renders it with JavaScript off and the refresh button hidden.
 */
package com.rentaVel.customLauncher.ui.systemMessage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import com.rentaVel.customLauncher.ViewModelProviderFactory;
import com.rentaVel.customLauncher.ui.app.fragments.webViewDialog.BaseWebViewDialogFragment;
import com.rentaVel.customLauncher.utils.R;

import timber.log.Timber;

public class SystemMessageDialogFragment extends BaseWebViewDialogFragment {

    public static final String EXTRA_MESSAGE_CONTENT = "EXTRA_MESSAGE_CONTENT";
    String contentToLoad = "";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Timber.v("onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_MESSAGE_CONTENT, contentToLoad);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
        // On first creation there is no saved state, so the arguments bundle is read under the
        // same key.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        // A missing bundle or key leaves contentToLoad at its initial value.
        if (savedInstanceState != null && savedInstanceState.getString(EXTRA_MESSAGE_CONTENT) != null) {
            this.contentToLoad = savedInstanceState.getString(EXTRA_MESSAGE_CONTENT);
            Timber.i("loading %d sized data", contentToLoad.length());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the inherited title, webview and refreshButton are used.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        title.setText(R.localize(requireContext(),"system_message_dialog_title"));
        webview.loadDataWithBaseURL("", contentToLoad, "text/html", "UTF-8", "");
        webview.getSettings().setJavaScriptEnabled(false);
        refreshButton.setVisibility(View.GONE);
        return view;
    }

    /**
     * Scoped to the host activity, so the instance is shared with anything else that requests this
     * class from that activity.
     */
    @Override
    protected SystemMessageDialogFragmentViewModel getViewModel() {
        return new ViewModelProvider(requireActivity(), ViewModelProviderFactory.getInstance()).get(SystemMessageDialogFragmentViewModel.class);
    }
}
