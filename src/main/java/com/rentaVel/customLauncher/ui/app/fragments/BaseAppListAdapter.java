/*
 * Base adapter for a list of AppItem rows that fills each row's views, forwards clicks to an
 * OnItemClickListener and supports filtering by name. submitList records the full list in
 * originalList; the filter searches a copy of that list and shows matches through
 * submitFilteredList, which leaves originalList alone so each new search starts from the full set.
 * Binding cancels any icon decode still running for a recycled holder before starting one for the
 * new item. The holder's visibility setters rebuild the D-pad focus chain, ordered left to right
 * as row, cancel button, error button, menu button.
 */
package com.rentaVel.customLauncher.ui.app.fragments;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.utils.AppIconDecoder;
import com.rentaVel.customLauncher.utils.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAppListAdapter<VH extends BaseAppListAdapter.AppListHolder> extends ListAdapter<AppItem, VH> implements Filterable {

    /**
     * Rows are matched by name alone, so two items with the same name count as one item when the
     * list is diffed.
     */
    private static final DiffUtil.ItemCallback<AppItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<AppItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull AppItem oldItem, @NonNull AppItem newItem) {
            return oldItem.getName().equals(newItem.getName());
        }

        @Override
        public boolean areContentsTheSame(@NonNull AppItem oldItem, @NonNull AppItem newItem) {
            boolean equals = oldItem.getName().equals(newItem.getName()) &&
                    oldItem.getChecksum().equals(newItem.getChecksum()) &&
                    oldItem.getDescription().equals(newItem.getDescription()) &&
                    oldItem.isSecure() == newItem.isSecure() &&
                    oldItem.getErrorMsg() != null &&
                    oldItem.getErrorMsg().equals(newItem.getErrorMsg()) &&
                    oldItem.isCancelable() == newItem.isCancelable();

            if (!equals) {
                return false;
            }
            if (oldItem.getErrorMsg() != null && newItem.getErrorMsg() != null && !oldItem.getErrorMsg().equals(newItem.getErrorMsg())) {
                return false;
            }
            if ((oldItem.getErrorMsg() != null && newItem.getErrorMsg() == null) ||
                    (oldItem.getErrorMsg() == null && newItem.getErrorMsg() != null)) {
                return false;
            }

            // Exceptions are compared by their toString text, so two distinct exception objects
            // with the same class and message count as equal.
            if (oldItem.getException() == null && newItem.getException() == null) {
                return true;
            } else if (oldItem.getException() != null && newItem.getException() != null) {
                return oldItem.getException().toString().equals(newItem.getException().toString());
            }
            return false;
        }
    };


    /**
     * A single filter instance is returned by every getFilter call.
     */
    private final BaseAppListAdapter<VH>.AppItemFilter filter = new AppItemFilter();
    /**
     * Set only by submitList and never by filtering; while it is null the filter returns no
     * results and the shown list stays as it is.
     */
    private List<AppItem> originalList;
    private PopupMenu popupMenu;

    private final AppIconDecoder appIconDecoder;
    protected final OnItemClickListener clickListener;

    /**
     * Uses the default diff rules defined above.
     */
    protected BaseAppListAdapter(final OnItemClickListener clickListener) {
        super(DIFF_CALLBACK);
        appIconDecoder = AppIconDecoder.getInstance();
        this.clickListener = clickListener;
    }

    /**
     * Lets a subclass supply its own diff rules in place of the default ones.
     */
    protected BaseAppListAdapter(final OnItemClickListener clickListener, DiffUtil.ItemCallback<AppItem> itemItemCallback) {
        super(itemItemCallback);
        appIconDecoder = AppIconDecoder.getInstance();
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(final @NonNull VH holder, final int position) {
        final AppItem appItem = getItem(position);
        holder.getName().setText(appItem.getName());
        setIcon(appItem, holder);
        holder.getDescription().setText(appItem.getDescription());
        holder.getSecureIndicator().setVisibility(appItem.isSecure() ? View.VISIBLE : View.GONE);
        holder.getUpdateIndicator().setVisibility(appItem.isUpdateAvailable() ? View.VISIBLE : View.GONE);
        // The setter also relinks the row's focus chain around the error button.
        holder.setErrorBtnVisibility(appItem.getErrorMsg() != null ? View.VISIBLE : View.GONE);
        // Click handlers report the holder's current adapter position at click time.
        holder.getErrorBtn().setOnClickListener(v -> clickListener.onErrorClick(appItem, holder.getAdapterPosition()));
        // The spinner and the cancel button's enabled state are opposites: a row that can be
        // cancelled shows no spinner and has an active cancel button.
        holder.getProgressSpinner().setVisibility(!appItem.isCancelable() ? View.VISIBLE : View.GONE);
        holder.getCancelProcessingBtn().setEnabled(appItem.isCancelable());
        holder.getMenuBtn().setOnClickListener(v -> clickListener.onMenuClick(appItem, holder.getMenuBtn()));
        holder.getCancelProcessingBtn().setOnClickListener(v -> {
            // A row that is being removed has no position; its list entry is gone.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                clickListener.onAbortClick(appItem, holder.getAdapterPosition());
            }
        });
        // Item and error clicks pass the position unchecked, so a listener can receive
        // RecyclerView.NO_POSITION for a row that is being removed.
        holder.itemView.setOnClickListener(v -> clickListener.onItemClick(appItem, holder.getAdapterPosition()));
        // The row stays visible but cannot be clicked while an install or update is pending or in
        // progress.
        holder.itemView.setEnabled(appItem.getInstallStatus() != AppItem.InstallStatus.INSTALL_PROGRESS &&
                appItem.getInstallStatus() != AppItem.InstallStatus.INSTALL_PENDING &&
                appItem.getInstallStatus() != AppItem.InstallStatus.UPDATE_PROGRESS &&
                appItem.getInstallStatus() != AppItem.InstallStatus.UPDATE_PENDING);
        // INVISIBLE is not GONE, so setMenuBtnVisibility takes its linking branch and the buttons
        // beside the menu button still point their focus at it; setItemViewNextFocusRight checks
        // for VISIBLE, so the row itself does not link to it.
        holder.setMenuBtnVisibility(View.INVISIBLE);
    }

    /**
     * A recycled holder may still have a decode running for its previous item, so that decode is
     * cancelled before a new one is started for the current item and saved on the holder.
     */
    private void setIcon(final AppItem appItem, final VH holder) {
        if (holder.getBitmapDecoder() != null) {
            holder.getBitmapDecoder().cancel(true);
        }
        holder.setBitmapDecoder(appIconDecoder.loadInto(appItem, holder.getIcon()));
    }

    /**
     * Fades the view in from fully transparent to opaque over 100 ms; it is not called in this
     * class, so subclasses in the same package use it.
     */
    void startFadeAnimation(View view) {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(100);
        view.startAnimation(animation);
    }

    /**
     * Each new list replaces the base for later filtering and clears the icon decoder's cache
     * before the diff runs.
     */
    @Override
    public void submitList(List<AppItem> list) {
        originalList = list;
        appIconDecoder.resetCache();
        super.submitList(list);
    }

    // Shows a filtered list while keeping the unfiltered original list
    private void submitFilteredList(List<AppItem> list) {
        super.submitList(list);
    }

    public Filter getFilter() {
        return filter;
    }

    private class AppItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            if (originalList == null) {
                return null;
            }
            final String filterPattern = constraint.toString().trim().toLowerCase();

            // Iterates over a copy, so a later change to the list object held in originalList does
            // not affect a search already in progress.
            final List<AppItem> appItemList = new ArrayList<>(originalList);
            final ArrayList<AppItem> filteredList = new ArrayList<>();

            for (final AppItem appItem : appItemList) {
                if (appItem.getName().toLowerCase().contains(filterPattern)) {
                    filteredList.add(appItem);
                }
            }

            final FilterResults filterResults = new FilterResults();
            filterResults.values = filteredList;
            filterResults.count = filteredList.size();
            return filterResults;
        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults filterResults) {
            if (filterResults != null) {
                submitFilteredList((ArrayList<AppItem>) filterResults.values);
            }
        }
    }

    /**
     * Callbacks for the row's actions; onAbortClick is only called with a valid position.
     */
    public interface OnItemClickListener {

        void onItemClick(final AppItem item, final int pos);

        void onErrorClick(final AppItem item, final int pos);

        void onMenuClick(final AppItem item, final AppCompatImageButton button);

        void onAbortClick(final AppItem item, final int pos);
    }

    public static class AppListHolder extends RecyclerView.ViewHolder {

        /**
         * The icon decode most recently started for this holder, kept so the next bind can cancel
         * it.
         */
        private AppIconDecoder.BitmapDecoder bitmapDecoder;
        private final AppCompatImageView icon, secureIndicator, updateIndicator;
        private final AppCompatTextView name, description;
        private final AppCompatImageButton menuBtn, errorBtn, cancelProcessingBtn;
        private final ProgressBar progressSpinner;

        /**
         * Views are found by resource name through R.getId, so the row layout must define every id
         * named here.
         */
        public AppListHolder(@NonNull View itemView, final Context context) {
            super(itemView);
            icon = itemView.findViewById(R.getId(context, "appIcon"));
            name = itemView.findViewById(R.getId(context, "appName"));
            description = itemView.findViewById(R.getId(context, "appDescription"));
            menuBtn = itemView.findViewById(R.getId(context, "buttonOptions"));
            errorBtn = itemView.findViewById(R.getId(context, "appErrorBtn"));
            cancelProcessingBtn = itemView.findViewById(R.getId(context, "appCancelBtn"));
            progressSpinner = itemView.findViewById(R.getId(context, "progressSpinner"));
            secureIndicator = itemView.findViewById(R.getId(context, "secure_indicator"));
            updateIndicator = itemView.findViewById(R.getId(context, "update_indicator"));

            // Marks the text views as selected, which a TextView needs for marquee scrolling when
            // its layout enables it.
            name.setSelected(true);
            description.setSelected(true);
        }

        public AppCompatImageView getIcon() {
            return icon;
        }

        public AppCompatTextView getName() {
            return name;
        }

        public AppCompatTextView getDescription() {
            return description;
        }

        public AppCompatImageButton getMenuBtn() {
            return menuBtn;
        }

        public AppCompatImageView getSecureIndicator() {
            return secureIndicator;
        }

        public AppCompatImageView getUpdateIndicator() {
            return updateIndicator;
        }

        public AppCompatImageButton getErrorBtn() {
            return errorBtn;
        }

        public AppCompatImageButton getCancelProcessingBtn() {
            return cancelProcessingBtn;
        }

        public ProgressBar getProgressSpinner() {
            return progressSpinner;
        }

        public AppIconDecoder.BitmapDecoder getBitmapDecoder() {
            return bitmapDecoder;
        }

        public void setBitmapDecoder(final AppIconDecoder.BitmapDecoder bitmapDecoder) {
            this.bitmapDecoder = bitmapDecoder;
        }

        /**
         * Keeps the menu button at the right end of the chain. Hiding it with GONE removes the
         * links to it and, when the cancel button is the last visible button, clears that button's
         * right link. Showing it links it to the nearest visible button on its left: the error
         * button, then the cancel button, and otherwise the row.
         */
        public void setMenuBtnVisibility(final int visibility) {
            menuBtn.setVisibility(visibility);
            setItemViewNextFocusRight();

            if (visibility == View.GONE) {
                menuBtn.setNextFocusLeftId(View.NO_ID);
                errorBtn.setNextFocusRightId(View.NO_ID);
                if (cancelProcessingBtn.getVisibility() == View.VISIBLE && errorBtn.getVisibility() != View.VISIBLE) {
                    cancelProcessingBtn.setNextFocusRightId(View.NO_ID);
                }
                return;
            }

            if (errorBtn.getVisibility() == View.VISIBLE) {
                menuBtn.setNextFocusLeftId(errorBtn.getId());
                errorBtn.setNextFocusRightId(menuBtn.getId());
            } else if (cancelProcessingBtn.getVisibility() == View.VISIBLE) {
                menuBtn.setNextFocusLeftId(cancelProcessingBtn.getId());
                cancelProcessingBtn.setNextFocusRightId(menuBtn.getId());
            } else {
                menuBtn.setNextFocusLeftId(itemView.getId());
            }
        }

        /**
         * Example: showing the error button while the cancel button is visible and the menu button
         * is gone sets error left to cancel, cancel right to error, error right to NO_ID, and row
         * right to the cancel button. Hiding it with GONE joins the cancel button and menu button
         * directly when both are visible.
         */
        public void setErrorBtnVisibility(final int visibility) {
            errorBtn.setVisibility(visibility);
            setItemViewNextFocusRight();

            if (visibility == View.GONE) {
                errorBtn.setNextFocusLeftId(View.NO_ID);
                errorBtn.setNextFocusRightId(View.NO_ID);
                if (cancelProcessingBtn.getVisibility() == View.VISIBLE) {
                    cancelProcessingBtn.setNextFocusRightId(menuBtn.getVisibility() == View.VISIBLE ? menuBtn.getId() : View.NO_ID);
                }
                if (menuBtn.getVisibility() == View.VISIBLE) {
                    menuBtn.setNextFocusLeftId(cancelProcessingBtn.getVisibility() == View.VISIBLE ? cancelProcessingBtn.getId() : itemView.getId());
                }
                return;
            }

            if (menuBtn.getVisibility() == View.VISIBLE) {
                errorBtn.setNextFocusRightId(menuBtn.getId());
                menuBtn.setNextFocusLeftId(errorBtn.getId());
            } else {
                errorBtn.setNextFocusRightId(View.NO_ID);
            }
            if (cancelProcessingBtn.getVisibility() == View.VISIBLE) {
                errorBtn.setNextFocusLeftId(cancelProcessingBtn.getId());
                cancelProcessingBtn.setNextFocusRightId(errorBtn.getId());
            } else {
                errorBtn.setNextFocusLeftId(itemView.getId());
            }
        }

        /**
         * When shown, the cancel button always sits just right of the row and links right to the
         * error button if visible, otherwise the menu button, otherwise nothing. When it is hidden
         * with GONE, the next visible button links back to the row.
         */
        public void setCancelBtnVisibility(final int visibility) {
            cancelProcessingBtn.setVisibility(visibility);
            setItemViewNextFocusRight();

            if (visibility == View.GONE) {
                cancelProcessingBtn.setNextFocusLeftId(View.NO_ID);
                cancelProcessingBtn.setNextFocusRightId(View.NO_ID);
                if (errorBtn.getVisibility() == View.VISIBLE) {
                    errorBtn.setNextFocusLeftId(itemView.getId());
                } else if (menuBtn.getVisibility() == View.VISIBLE) {
                    menuBtn.setNextFocusLeftId(itemView.getId());
                }
                return;
            }

            cancelProcessingBtn.setNextFocusLeftId(itemView.getId());
            if (errorBtn.getVisibility() == View.VISIBLE) {
                cancelProcessingBtn.setNextFocusRightId(errorBtn.getId());
                errorBtn.setNextFocusLeftId(cancelProcessingBtn.getId());
                return;
            }
            if (menuBtn.getVisibility() == View.VISIBLE) {
                cancelProcessingBtn.setNextFocusRightId(menuBtn.getId());
                menuBtn.setNextFocusLeftId(cancelProcessingBtn.getId());
                return;
            }
            cancelProcessingBtn.setNextFocusRightId(View.NO_ID);
        }

        /**
         * Points the row's right focus at the first visible button in the order cancel, error,
         * menu, or at nothing when none is visible. Each visibility setter calls this after
         * changing its own button.
         */
        private void setItemViewNextFocusRight() {
            if (cancelProcessingBtn.getVisibility() == View.VISIBLE) {
                itemView.setNextFocusRightId(cancelProcessingBtn.getId());
            } else if (errorBtn.getVisibility() == View.VISIBLE) {
                itemView.setNextFocusRightId(errorBtn.getId());
            } else {
                itemView.setNextFocusRightId(menuBtn.getVisibility() == View.VISIBLE ? menuBtn.getId() : View.NO_ID);
            }
        }
    }
}
