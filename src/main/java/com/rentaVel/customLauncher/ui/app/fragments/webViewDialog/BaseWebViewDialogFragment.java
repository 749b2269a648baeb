/*
 * Hosts a web page in a full-screen, title-less dialog whose layout, title, cancel and refresh
 * buttons and progress view are looked up by name at runtime. onCreateView inflates the layout and
 * wires the buttons. onStart stretches the window to fill the screen. Cancel and onDismiss both
 * tear down the WebView and null the field, so the page is released once, whichever path runs
 * first. The views are kept in protected fields for subclasses to use.
 */
package com.rentaVel.customLauncher.ui.app.fragments.webViewDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rentaVel.customLauncher.ui.BaseDialogFragment;
import com.rentaVel.customLauncher.ui.BaseViewModel;
import com.rentaVel.customLauncher.utils.R;

import timber.log.Timber;

/**
 * Abstract dialog fragment with a webview inside
 */
public abstract class BaseWebViewDialogFragment extends BaseDialogFragment<BaseViewModel> {
    protected WebView webview;
    protected View progressBar;
    protected ImageButton cancelButton;
    protected ImageButton refreshButton;

    protected TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so the fields survive,
        // although onCreateView still runs again and reassigns them from the new layout.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.d("onStart");

        // The dialog's window is sized here rather than in onCreateView, so the full-screen layout
        // is applied once the window is available.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            Timber.e("getWindow returns unexpected null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");
        // A window feature has to be requested before content is set, and the dialog gets its
        // content only after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = inflater.getContext();
        View rootView = inflater.inflate(R.getLayout(context, "sim_fragment_webview_dialog"), container, false);

        title = rootView.findViewById(R.getId(context, "title"));
        webview = rootView.findViewById(R.getId(context, "webView"));
        cancelButton = rootView.findViewById(R.getId(context, "cancelButton"));
        refreshButton = rootView.findViewById(R.getId(context, "refreshButton"));
        progressBar = rootView.findViewById(R.getId(context, "progressIndicator"));

        cancelButton.setOnClickListener(v -> {
            webview.destroy();
            // Nulling the field before dismissing makes the onDismiss that follows skip its
            // cleanup, so destroy is not called a second time.
            webview = null;
            dismissAllowingStateLoss();
        });

        refreshButton.setOnClickListener(v -> webview.reload());

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Null here means the cancel button has already destroyed the WebView.
        if (webview == null) return;
        webview.clearHistory();
        webview.clearCache(true);
        webview.onPause();
        webview.removeAllViews();
        webview.destroyDrawingCache();
        webview.destroy();
        webview = null;
    }
}
