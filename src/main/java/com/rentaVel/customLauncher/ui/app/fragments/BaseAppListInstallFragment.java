/*
 * Hosts a searchable, refreshable list of installable apps above a card that tracks the one app
 * being processed, for subclasses that choose which install status and view tags apply. initView
 * binds the views and wires refresh, and setObserver then subscribes to three view-model streams:
 * the processing item drives the card, the list result switches between the list, empty, error and
 * loading states, and the current step sets the card title. Row callbacks from the adapter go back
 * to the view model for install, cancel and error display. Search text filters the adapter, but
 * only after the user has typed something.
 */
package com.rentaVel.customLauncher.ui.app.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.ui.BaseFragment;
import com.rentaVel.customLauncher.utils.Helper;
import com.rentaVel.customLauncher.utils.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Generic over the view model so that subclasses get their own typed view model from
 * getViewModel(), while the list, search and card logic stays here.
 */
public abstract class BaseAppListInstallFragment<V extends BaseAppListInstallViewModel> extends BaseFragment<V> implements BaseAppListAdapter.OnItemClickListener, SearchView.OnQueryTextListener {

    @NonNull
    protected ConstraintLayout dlSection;

    @NonNull
    protected ProgressBar dlAppProgress, dlAppProgressSpinner;

    @NonNull
    protected AppCompatTextView dlCurrentAction, dlAppName, dlProgressValue, emptyText;

    @NonNull
    protected AppCompatImageButton dlAppCancelBtn, refreshButton;

    @NonNull
    protected AppCompatImageView dlAppIcon;

    @NonNull
    protected SearchView searchView;

    @NonNull
    protected RecyclerView recyclerView;

    @NonNull
    protected LinearLayoutCompat errorContainer;

    @NonNull
    protected SwipeRefreshLayout refreshLayout;

    @Nullable
    protected AppItem.InstallStatus status;

    /**
     * Created once per fragment instance with this as the row listener; because the instance is
     * retained, the same adapter is attached again to each new RecyclerView.
     */
    @NonNull
    protected AppListBrowseAdapter appListAdapter = new AppListBrowseAdapter(this);

    /**
     * Starts true and becomes false on the first non-empty query; nothing shown here sets it back,
     * so later empty queries do filter.
     */
    protected boolean isInitial = true;

    /**
     * Tag the subclass supplies for the refresh layout, set in initView.
     */
    abstract String getRefreshLayoutTag();

    /**
     * Tag the subclass supplies for the RecyclerView, set in initView.
     */
    abstract String getAppListTag();

    /**
     * Status a processing item must have for the card to show; compared with ==, so returning null
     * matches only items whose status is null.
     */
    @Nullable
    protected abstract AppItem.InstallStatus getProgressType();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so the adapter and isInitial, across configuration changes; the
        // views are still rebuilt and bound again in onViewCreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name at runtime through R.getLayout instead of a generated
        // resource constant.
        return inflater.inflate(R.getLayout(inflater.getContext(), "sim_fragment_applist"), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before setObserver, because the observers write to the fields it
        // assigns.
        initView(view, view.getContext());
        setObserver(view.getContext());
    }

    /**
     * Resolves every view id by name through R.getId; any later use of these fields assumes this
     * has run for the current view.
     */
    protected void initView(@NonNull View view, Context context) {
        int id = R.getId(context, "appCardProcess");
        dlSection = view.findViewById(id);
        dlCurrentAction = view.findViewById(R.getId(context, "dl_section_title"));
        dlAppIcon = view.findViewById(R.getId(context, "appIcon"));
        dlAppName = view.findViewById(R.getId(context, "appName"));
        dlAppProgress = view.findViewById(R.getId(context, "appProgress"));
        dlProgressValue = view.findViewById(R.getId(context, "progressValue"));
        dlAppProgressSpinner = view.findViewById(R.getId(context, "progressSpinner"));
        dlAppCancelBtn = view.findViewById(R.getId(context, "appCancelBtn"));
        recyclerView = view.findViewById(R.getId(context, "appListView"));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(appListAdapter);
        recyclerView.setTag(getAppListTag());

        searchView = view.findViewById(R.getId(context, "searchField"));
        refreshLayout = view.findViewById(R.getId(context, "refresh"));
        refreshLayout.setColorSchemeColors(R.getThemeColor(context, "colorPrimary"));

        // Pull-to-refresh and the refresh button both call updateAvailableApps; the LOADING state
        // then disables the button through showRefreshingIndicator.
        refreshLayout.setOnRefreshListener(() -> getViewModel().updateAvailableApps());
        refreshLayout.setTag(getRefreshLayoutTag());
        refreshButton = view.findViewById(R.getId(context, "refreshButton"));
        refreshButton.setOnClickListener((b) -> getViewModel().updateAvailableApps());
        emptyText = view.findViewById(R.getId(context, "empty_view"));
        emptyText.setText(R.localize(context, "update_emptylist"));
        errorContainer = view.findViewById(R.getId(context, "error_container"));

    }

    /**
     * All three observers use the view lifecycle owner, so they are removed when the view is
     * destroyed and registered again for the next view.
     */
    protected void setObserver(Context context) {
        getViewModel().getProcessingAppItem().observe(getViewLifecycleOwner(), downloadItem -> {
            // Shows the card only when an item exists and its status is exactly getProgressType();
            // otherwise the card is hidden, so each subclass shows only its own kind of
            // processing.
            if (downloadItem != null && downloadItem.getInstallStatus() == getProgressType()) {
                dlSection.setVisibility(View.VISIBLE);
                dlAppName.setText(downloadItem.getName());
                dlAppProgress.setProgress(downloadItem.getProgress());
                dlProgressValue.setText(downloadItem.getProgressMessage());
                // The cancel button and the spinner are exclusive: cancelable items show the
                // button, and the others show an indeterminate spinner.
                dlAppCancelBtn.setVisibility(downloadItem.isCancelable() ? View.VISIBLE : View.GONE);
                dlAppProgressSpinner.setVisibility(downloadItem.isCancelable() ? View.GONE : View.VISIBLE);


                // Set again on each emission so that the click always cancels the item from the
                // latest update.
                dlAppCancelBtn.setOnClickListener((v) -> {
                    getViewModel().cancelAppProcessing(downloadItem);
                });

                Bitmap bmp = null;
                // A null or malformed Base64 icon throws and is swallowed, and decodeByteArray
                // returns null for bytes it cannot decode; both cases leave bmp null and fall back
                // to the default logo.
                try {
                    byte[] decodedString = Base64.decode(downloadItem.getAppIcon(), android.util.Base64.DEFAULT);
                    bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                } catch (Exception ignored) {
                }


                if (bmp != null)
                    dlAppIcon.setImageBitmap(bmp);
                else
                    dlAppIcon.setImageResource(R.getDrawable(context, "sim_logo_default"));

            } else {
                dlSection.setVisibility(View.GONE);
            }
        });

        getViewModel().getAppList().observe(getViewLifecycleOwner(), resultWrapper -> {
            // Runs for every list emission, so the keyboard focus leaves the search field whenever
            // results change.
            searchView.clearFocus();
            if (resultWrapper != null) {
                switch (resultWrapper.getStatus()) {
                    case SUCCESS: {
                        List<AppItem> appItemList = null;

                        if (resultWrapper.getData() != null)
                            appItemList = resultWrapper.getData().getApps();

                        // The listener is detached before the query is cleared so that
                        // setQuery("") does not fire onQueryTextChange and filter the new list; it
                        // is attached again afterwards.
                        searchView.setOnQueryTextListener(null);
                        searchView.setQuery("", false);
                        searchView.setOnQueryTextListener(this);

                        // A null list, or one with zero items, shows the empty text instead of the
                        // list.
                        if (appItemList != null && appItemList.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                        }


                        errorContainer.setVisibility(View.GONE);

                        appListAdapter.submitList(appItemList);
                        searchView.setOnQueryTextListener(this);
                        hideRefreshingIndicator();
                    }
                    break;
                    case ERROR: {

                        String title;


                        // The error text is taken from the HTTP response first, then from the
                        // throwable, then from a generic localized string; for example, a 404 with
                        // message "Not Found" gives "Code: 404\nMessage: Not Found", followed by
                        // the error body text when it can be read.
                        if (resultWrapper.getResponse() != null) {
                            title = String.format(Locale.getDefault(), "Code: %d", resultWrapper.getResponse().code());
                            title += "\n" + String.format(Locale.getDefault(), "Message: %s", resultWrapper.getResponse().message());
                            if (resultWrapper.getResponse().errorBody() != null) {

                                try {
                                    title += "\n" + resultWrapper.getResponse().errorBody().string();
                                } catch (IOException e) {
                                    Timber.i("errorBody empty");
                                }
                            }
                        } else if (resultWrapper.getThrowable() != null && resultWrapper.getThrowable().getMessage() != null) {
                            title = resultWrapper.getThrowable().getLocalizedMessage();
                        } else
                            title = R.localize(context, "generic_error");


                        // Clears the list and detaches search, so typing while the error is shown
                        // does not filter anything.
                        appListAdapter.submitList(null);
                        searchView.setOnQueryTextListener(null);
                        errorContainer.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);

                        Helper.handleCustomErrorView(errorContainer, title);
                        hideRefreshingIndicator();

                    }
                    break;
                    case LOADING: {
                        // Loading empties the adapter and hides the list, empty and error views,
                        // so only the refresh spinner is visible until SUCCESS or ERROR arrives.
                        appListAdapter.submitList(null);
                        searchView.setOnQueryTextListener(null);
                        errorContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);
                        showRefreshingIndicator();
                    }
                    break;
                }
            } else {
                // A null wrapper clears the rows but leaves the visibility of the views unchanged.
                Timber.i("resetting applist");
                appListAdapter.submitList(null);
            }
        });

        // A null step restores the default card title; each listed step uses the string key
        // "current_step_" followed by its constant name.
        getViewModel().getCurrentAPMStep().observe(getViewLifecycleOwner(), process -> {
            if (process == null) {
                dlCurrentAction.setText(R.localize(context, "dl_section_title"));
            } else
                switch (process) {
                    case PRE_CLEAN:
                        dlCurrentAction.setText(R.localize(context, "current_step_PRE_CLEAN"));
                        break;
                    case GET_APP_DEPS:
                        dlCurrentAction.setText(R.localize(context, "current_step_GET_APP_DEPS"));
                        break;
                    case DL_APP:
                        dlCurrentAction.setText(R.localize(context, "current_step_DL_APP"));
                        break;
                    case DL_SYSTEM_LIB:
                        dlCurrentAction.setText(R.localize(context, "current_step_DL_SYSTEM_LIB"));
                        break;
                    case DL_LIBS:
                        dlCurrentAction.setText(R.localize(context, "current_step_DL_LIBS"));
                        break;
                    case DL_MODULES:
                        dlCurrentAction.setText(R.localize(context, "current_step_DL_MODULES"));
                        break;
                    case DL_MODULE_LIBS:
                        dlCurrentAction.setText(R.localize(context, "current_step_DL_MODULE_LIBS"));
                        break;
                    case UNZIP_APP:
                        dlCurrentAction.setText(R.localize(context, "current_step_UNZIP_APP"));
                        break;
                    case UNZIP_SYSTEM_LIB:
                        dlCurrentAction.setText(R.localize(context, "current_step_UNZIP_SYSTEM_LIB"));
                        break;
                    case UNZIP_LIBS:
                        dlCurrentAction.setText(R.localize(context, "current_step_UNZIP_LIBS"));
                        break;
                    case UNZIP_MODULES:
                        dlCurrentAction.setText(R.localize(context, "current_step_UNZIP_MODULES"));
                        break;
                    case UNZIP_MODULE_LIBS:
                        dlCurrentAction.setText(R.localize(context, "current_step_UNZIP_MODULE_LIBS"));
                        break;
                    case MOVE_APP:
                        dlCurrentAction.setText(R.localize(context, "current_step_MOVE_APP"));
                        break;
                    case MOVE_SYSTEM_LIB:
                        dlCurrentAction.setText(R.localize(context, "current_step_MOVE_SYSTEM_LIB"));
                        break;
                    case MOVE_LIBS:
                        dlCurrentAction.setText(R.localize(context, "current_step_MOVE_LIBS"));
                        break;
                    case MOVE_MODULES:
                        dlCurrentAction.setText(R.localize(context, "current_step_MOVE_MODULES"));
                        break;
                    case MOVE_MODULE_LIBS:
                        dlCurrentAction.setText(R.localize(context, "current_step_MOVE_MODULE_LIBS"));
                        break;
                    case CLEAN:
                        dlCurrentAction.setText(R.localize(context, "current_step_CLEAN"));
                        break;
                }
        });
    }

    /**
     * Paired with hideRefreshingIndicator; the button stays disabled while a refresh is running,
     * so the user cannot start a second one.
     */
    protected void showRefreshingIndicator() {
        refreshLayout.setRefreshing(true);
        refreshButton.setEnabled(false);
    }

    protected void hideRefreshingIndicator() {
        refreshLayout.setRefreshing(false);
        refreshButton.setEnabled(true);
    }


    @Override
    public void onItemClick(AppItem appItem, int position) {

        // Observes with the fragment as owner and waits for the first non-null VFS flag; null
        // values are skipped and the observer stays attached, and after the first real value it
        // removes itself so the install starts exactly once.
        getViewModel().isVfsEnabled().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean vfs) {
                if (vfs == null)
                    return;

                getViewModel().isVfsEnabled().removeObserver(this);
                getViewModel().installBusinessApp(appItem, vfs);
            }
        });
    }


    @Override
    public void onAbortClick(AppItem appItem, int position) {
        Timber.i("onAbortClick - position: %d\nitem: %s", position, appItem);

        // Only when the view model reports a successful cancel is the row reset to NONE locally
        // and redrawn; position indexes the adapter's current, possibly filtered, list.
        if (getViewModel().cancelAppProcessing(appItem)) {
            appListAdapter.getCurrentList().get(position).setInstallStatus(AppItem.InstallStatus.NONE);
            appListAdapter.notifyItemChanged(position);
        }

    }

    @Override
    public void onErrorClick(AppItem appItem, int position) {
        // Shows the details of the failed item in a dialog built by Helper.
        Helper.showCustomAlertDialog(getContext(), appItem);
    }


    @Override
    public void onMenuClick(AppItem appItem, AppCompatImageButton button) {
        Timber.i("onMenuClick - item: %s", appItem);

        // The popup is anchored to the row's menu button, and addDebugMenu receives it before it
        // is shown.
        PopupMenu popup = new PopupMenu(button.getContext(), button);
        addDebugMenu(appItem, button, popup);

        popup.show();
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the SearchView's default submit handling in place.
        appListAdapter.getFilter().filter(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only apply filter when search is set to active.
        if (!newText.isEmpty())
            isInitial = false;

        if (!isInitial) {
            appListAdapter.getFilter().filter(newText);
        }

        return false;
    }
}
