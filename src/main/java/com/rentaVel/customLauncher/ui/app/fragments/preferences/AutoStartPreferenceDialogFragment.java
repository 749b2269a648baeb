/*
 * Dialog that shows the auto start list and writes the tapped app back to its
 * AutoStartDialogPreference. onCreateView starts observing the view model's list and feeds it to
 * the adapter. onBindDialogView wires up the recycler and the search field, and the search text
 * filters the adapter. A tap sets autoStartApp, simulates the positive button and dismisses the
 * dialog, so onDialogClosed sees a positive result and passes the name on if the change listener
 * agrees. The saved state bundle keeps the chosen name across recreation.
 */
package com.rentaVel.customLauncher.ui.app.fragments.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentaVel.customLauncher.ViewModelProviderFactory;
import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.ui.app.fragments.BaseAppListAdapter;
import com.rentaVel.customLauncher.utils.R;

import timber.log.Timber;

public class AutoStartPreferenceDialogFragment extends PreferenceDialogFragmentCompat implements BaseAppListAdapter.OnItemClickListener, SearchView.OnQueryTextListener {
    /**
     * Bundle key for the selected name in saved state.
     */
    private static final String AUTO_START_APP_KEY = "AUTO_START_APP_KEY";

    /**
     * Created with the fragment, so the same adapter is reused when the dialog view is bound
     * again; the fragment is its click listener.
     */
    private final AutoStartListAdapter appListAdapter = new AutoStartListAdapter(this);

    /**
     * Name picked in this dialog; an empty string stands for the none entry.
     */
    private String autoStartApp;

    /**
     * Only the preference key goes into the arguments, because the base dialog fragment uses
     * ARG_KEY to find its preference.
     */
    public static AutoStartPreferenceDialogFragment newInstance(Preference preference) {
        AutoStartPreferenceDialogFragment autoStartPreferenceDialog = new AutoStartPreferenceDialogFragment();

        Bundle bundle = new Bundle(1);
        bundle.putString(ARG_KEY, preference.getKey());
        autoStartPreferenceDialog.setArguments(bundle);

        return autoStartPreferenceDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(AUTO_START_APP_KEY, autoStartApp);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the saved state is used instead of the arguments.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
        if (bundle != null) {
            autoStartApp = bundle.getString(AUTO_START_APP_KEY);
        } else {
            Timber.e("Bundle is unexpectedly null");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        Context context = view.getContext();

        RecyclerView mRecyclerView = view.findViewById(R.getId(context, "appListView"));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        SearchView searchView = view.findViewById(R.getId(context, "searchField"));
        searchView.setOnQueryTextListener(this);

        mRecyclerView.setAdapter(appListAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Load apps only when the dialog is created
        getViewModel().getAutoStartApps().observe(this, autoStartApps -> {
            // Observed with the fragment as lifecycle owner. A null list is ignored, so the rows
            // already shown stay in place.
            if (autoStartApps != null) {
                appListAdapter.submitList(autoStartApps);
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * A new provider is built on each call, but for the same owner it returns the one stored view
     * model, so onItemClick compares against the same list the adapter received.
     */
    private AutoStartPreferenceViewModel getViewModel() {
        ViewModelProvider provider = new ViewModelProvider(this, ViewModelProviderFactory.getInstance());
        return provider.get(AutoStartPreferenceViewModel.class);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // Only a positive result writes anything; cancel leaves the preference unchanged.
        if (positiveResult) {
            DialogPreference preference = getPreference();
            if (preference instanceof AutoStartDialogPreference) {
                AutoStartDialogPreference autoStartPreference = (AutoStartDialogPreference) preference;
                // If the change listener returns false, the choice is dropped and the summary
                // keeps its old text.
                if (autoStartPreference.callChangeListener(autoStartApp)) {
                    autoStartPreference.setAutoStartAppName(autoStartApp);
                }
            }
        }
    }

    @Override
    public void onItemClick(AppItem item, int position) {
        // The none entry prepended by the view model is stored as an empty name. It is told by the
        // item, since a search may filter it out and shift the rows.
        autoStartApp = (item == getViewModel().getAutoStartApps().getValue().get(0)) ? "" : item.getName();
        // Simulating the positive button first makes the base class record a positive result. The
        // dismiss that follows then makes onDialogClosed act on that choice.
        onClick(null, DialogInterface.BUTTON_POSITIVE);
        dismiss();
    }

    @Override
    public void onMenuClick(AppItem item, AppCompatImageButton view) {
        // This method isn't used in this implementation, but must be overridden to satisfy the OnItemClickListener interface
    }

    @Override
    public void onAbortClick(AppItem item, int position) {
        // This method isn't used in this implementation, but must be overridden to satisfy the OnItemClickListener interface
    }

    @Override
    public void onErrorClick(AppItem item, int position) {
        // This method isn't used in this implementation, but must be overridden to satisfy the OnItemClickListener interface
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        appListAdapter.getFilter().filter(query);
        // Returning false leaves the search view to do its default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each edit filters the adapter, so the rows narrow while the user types, not only on
        // submit.
        appListAdapter.getFilter().filter(newText);
        return false;
    }
}
