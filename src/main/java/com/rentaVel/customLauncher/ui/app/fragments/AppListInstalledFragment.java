/*
 * Shows the installed apps in a searchable list and passes taps from the adapter to the view
 * model. Each time the view model's installed-app LiveData emits, the list or an empty-list
 * message is shown, the adapter gets the new list, and the search query is cleared. Tapping an
 * item waits for the item's processing state and then either opens the app or, for a secure app
 * with a recorded VFS mount error, offers to reinstall, delete or close. Each row's popup menu
 * offers delete with confirmation, a test launch, an update when one is available, and a debug
 * launch in dev mode.
 */
package com.rentaVel.customLauncher.ui.app.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentaVel.customLauncher.ViewModelProviderFactory;
import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.ui.BaseFragment;
import com.rentaVel.customLauncher.ui.cordova.CustomCordovaActivity;
import com.rentaVel.customLauncher.utils.R;
import com.microsoft.intune.mam.client.app.MAMAlertDialogBuilder;

import java.io.ByteArrayOutputStream;

import timber.log.Timber;

public class AppListInstalledFragment extends BaseFragment<AppListInstalledViewModel> implements
		BaseAppListAdapter.OnItemClickListener, SearchView.OnQueryTextListener {
	/**
	 * Created once in the constructor. Because the instance is retained, the same adapter serves
	 * every view that onCreateView builds.
	 */
	private final AppListInstalledAdapter appListAdapter;
	/**
	 * Stays true until the first non-empty query text arrives. Nothing here sets it back to true.
	 */
	private boolean isInitial = true;

	public AppListInstalledFragment() {
		super();
		this.appListAdapter = new AppListInstalledAdapter(this);
	}

	public static AppListInstalledFragment newInstance() {
		Bundle args = new Bundle();

		AppListInstalledFragment fragment = new AppListInstalledFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected AppListInstalledViewModel getViewModel() {
		final ViewModelProviderFactory factory = ViewModelProviderFactory.getInstance();
		return new ViewModelProvider(this, factory).get(AppListInstalledViewModel.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment instance, and so its adapter and isInitial flag, across
		// configuration changes.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final int layoutId = R.getLayout(getContext(), "sim_fragment_applist");
		final View v = inflater.inflate(layoutId, container, false);
		initView(v, getContext());
		return v;
	}

	private void initView(View v, Context context) {
		final RecyclerView rv = v.findViewById(R.getId(context, "appListView"));
		final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		rv.setLayoutManager(layoutManager);
		rv.setAdapter(appListAdapter);
		rv.setTag(getClass().getSimpleName() + ".AppList");
		final SearchView searchView = v.findViewById(R.getId(context, "searchField"));
		searchView.setOnQueryTextListener(this);
		final SwipeRefreshLayout sl = v.findViewById(R.getId(context, "refresh"));
		// Pull-to-refresh and the refresh button are turned off. The list only changes through the
		// LiveData observed below.
		sl.setEnabled(false);
		final ImageButton refreshBtn = v.findViewById(R.getId(context, "refreshButton"));
		refreshBtn.setVisibility(View.GONE);
		final AppCompatTextView emptyView = v.findViewById(R.getId(context, "empty_view"));
		emptyView.setText(R.localize(context, "launch_emptylist"));
		// The observer is bound to the view's lifecycle, so it is dropped with the view and
		// registered again on each onCreateView.
		getViewModel().getDownloadedApps().observe(getViewLifecycleOwner(), list -> {
			// A null or empty list shows the empty message in place of the list.
			if (list != null && list.size() >= 1) {
				rv.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			} else {
				rv.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
			appListAdapter.submitList(list);
			// reset the query without triggering the listener
			searchView.setOnQueryTextListener(null);
			searchView.setQuery("", false);
			searchView.setOnQueryTextListener(this);
			// Clearing focus after the query reset keeps the field from staying active once a new
			// list arrives.
			searchView.clearFocus();
		});
	}

	@Override
	public void onItemClick(final AppItem appItem, final int position) {
		Timber.i("onItemClick - position: %d\nitem: %s", position, appItem);
		// Each call returns a new mapped LiveData for this item, so every tap gets its own
		// observer.
		final LiveData<Boolean> processingLiveData = getViewModel().isAppProcessing(appItem);
		processingLiveData.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean isProcessing) {
				// A null value means the processing queue has produced no state yet, so the
				// observer keeps waiting.
				if (isProcessing == null) {
					return;
				}
				// The observer removes itself on the first real value, so each tap acts at most
				// once even if the queue changes later.
				processingLiveData.removeObserver(this);
				if (!isProcessing) {
					Timber.v("App is not processing");
					// Only a secure app with a stored mount error gets the dialog. Every other app
					// that is not processing opens directly.
					if (appItem.isSecure() && getViewModel().getVfsMountError().getValue() != null) {
						new AlertDialog.Builder(requireContext())
						.setCancelable(true)
						.setTitle(R.localize(getContext(), "error"))
						.setPositiveButton(R.localize(getContext(), "confirm"), (di, i) -> {
							try {
								// Before the delete, the local icon file is stored on the item as
								// a Base64 PNG, so the reinstall below has an icon to use.
								if(appItem.getLocalIcon() != null) {
									Bitmap bitmap = BitmapFactory.decodeFile(appItem.getLocalIcon().getPath());
									ByteArrayOutputStream bos = new ByteArrayOutputStream();
									bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
									appItem.setAppIcon(Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT));
								}
							} catch (NullPointerException npe) {
								// If decodeFile returns null, compress throws here, and the delete
								// and reinstall still go ahead without the icon.
								Timber.w("error recovering image");
							}
							getViewModel().deleteBusinessApp(appItem);
							// The reinstall waits for the first non-null VFS-enabled value, then
							// removes its observer and installs once. This observer is tied to the
							// fragment, not to its view.
							getViewModel().isVfsEnabled().observe(AppListInstalledFragment.this, new Observer<Boolean>() {
								@Override
								public void onChanged(Boolean vfsEnabledValue) {
									if (vfsEnabledValue == null) {
										return;
									}
									getViewModel().isVfsEnabled().removeObserver(this);
									getViewModel().installBusinessApp(appItem,false);
								}
							});
						})
						.setNeutralButton(R.localize(getContext(), "delete"),
								(di, i) -> getViewModel().deleteBusinessApp(appItem))
						.setNegativeButton(R.localize(getContext(), "close"),
								(di, i) -> di.dismiss())
						.setMessage(R.localize(getContext(), "error_mounting_vfs_remove_app"))
						.create()
						.show();
					} else {
						// Launches with no extra parameter. The debug menu entry uses the same
						// call with a debug query string.
						CustomCordovaActivity.startBusinessApp(getActivity(), appItem, null);
					}
				} else {
					Timber.v("Wait for processing");
				}
			}
		});
	}

	@Override
	public void onAbortClick(final AppItem appItem, final int position) {
		Timber.i("onAbortClick - position: %d\nitem: %s", position, appItem);
		// The row changes only when the view model reports a successful cancel. The item in the
		// adapter's current list is reset to NONE in place, and just that row is redrawn.
		if(getViewModel().stopProcessing(appItem)){
			appListAdapter.getCurrentList().get(position).setInstallStatus(AppItem.InstallStatus.NONE);
			appListAdapter.notifyItemChanged(position);
		}
	}

	@Override
	public void onErrorClick(final AppItem appItem, final int position) {
		// Only logs the tap; it has no other effect.
		Timber.i("onErrorClick - position: %d\nitem: %s", position, appItem);
	}

	@Override
	public void onMenuClick(final AppItem appItem, final AppCompatImageButton menuButton) {
		Timber.i("onMenuClick - item: %s", appItem);
		final PopupMenu popup = new PopupMenu(menuButton.getContext(), menuButton);
		addDebugMenu(appItem, menuButton, popup);
		popup.inflate(R.getMenuId(menuButton.getContext(), "installed_appitem_menu"));
		popup.getMenu().findItem(R.getId(menuButton.getContext(), "delete_app"))
				.setOnMenuItemClickListener(item -> {
					final MAMAlertDialogBuilder builder = new MAMAlertDialogBuilder(getContext());
					builder.setMessage(R.localizeHTML(getContext(), "deleteDialogText", appItem.getName()))
							.setPositiveButton(R.localize(getContext(), "yes"),
									(di, i) -> {
										getViewModel().deleteBusinessApp(appItem);
										di.dismiss();
									})
							.setNegativeButton(R.localize(getContext(), "no"),
									(di, i) -> di.dismiss())
							.create()
							.show();
					popup.dismiss();
					return true;
				});
		popup.getMenu().findItem(R.getId(menuButton.getContext(), "test_app"))
				.setOnMenuItemClickListener(item -> {
					CustomCordovaActivity.startOpa5Test(getActivity(), appItem, null);
					popup.dismiss();
					return true;
				});
		final MenuItem updateMenuItem = popup.getMenu().findItem(R.getId(menuButton.getContext(), "update_app"));
		// The update entry shows only when the item reports an update, and the click handler
		// checks this again before updating.
		updateMenuItem.setVisible(appItem.isUpdateAvailable());
		updateMenuItem.setOnMenuItemClickListener(item -> {
			Timber.i("updateMenuItem - item: %s", appItem);
			if (appItem.isUpdateAvailable()) {
				// The view model looks the item up by name in the updatable-app list before
				// starting the update.
				getViewModel().updateApp(appItem);
			}
			return true;
		});
		final MenuItem debugItem = popup.getMenu().findItem(R.getId(menuButton.getContext(), "debug"));
		// The debug entry is visible only when dev mode is persisted.
		debugItem.setVisible(getViewModel().isDevModeEnabled());
		debugItem.setOnMenuItemClickListener(item -> {
			CustomCordovaActivity.startBusinessApp(getActivity(), appItem, "sap-ui-debug=true");
			return true;
		});
		popup.show();
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// A submitted query runs the same filter as typed text. Returning false lets SearchView
		// carry out its default handling.
		appListAdapter.getFilter().filter(query);
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// skip filtering until the user has typed something
		if (!newText.isEmpty()) {
			isInitial = false;
		}
		// Once the user has typed, clearing the field still passes the empty text to the filter.
		if (!isInitial) {
			appListAdapter.getFilter().filter(newText);
		}
		return false;
	}
}
