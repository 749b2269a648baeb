package com.rentaVel.customLauncher.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.utils.R;

import timber.log.Timber;

/**
 * Base for fragments bound to a view model. It keeps the activity it is attached to and offers the
 * keyboard and developer menu helpers its subclasses share.
 */
public abstract class BaseFragment<V extends BaseViewModel> extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach.
     */
    protected Activity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Timber.tag(getClass().getSimpleName()).d("onAttach");
        activity = requireActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * Override for setting view model
     *
     * @return the viewModel
     */
    protected abstract V getViewModel();

    protected void closeKeyboard() {
        View view = activity != null ? activity.getCurrentFocus() : null;
        // With no focused view there is no window token, so the keyboard is left as it is.
        if (view == null) {
            Timber.w("error hiding keyboard");
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * In developer mode the app's menu gets a "debug" entry that shows everything known about the
     * app item: checksum, dependencies, paths, install state and the last error.
     */
    protected void addDebugMenu(AppItem appItem, AppCompatImageButton button, PopupMenu popup) {
        if (!getViewModel().getDataManager().isPersistedDevMode()) {
            return;
        }
        Context context = button.getContext();
        popup.getMenu().add(Menu.NONE, Menu.NONE, Menu.CATEGORY_SECONDARY, R.localize(context, "debug"))
                .setOnMenuItemClickListener(item -> {
                    new AlertDialog.Builder(context)
                            .setTitle(appItem.getName())
                            .setMessage(appItem.toString())
                            .setPositiveButton(R.localize(context, "close"), (dialog, which) -> dialog.dismiss())
                            .show();
                    return true;
                });
    }
}
