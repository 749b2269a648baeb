/*
 * Binds the list of apps offered for installation. DIFF_CALLBACK lets list updates match rows: an
 * app is identified by its name, and its row is redrawn when any shown field, the error message or
 * the exception text changes. After the base binding, onBindViewHolder shows a cancel button or a
 * spinner while an install is pending or running, and it always hides the update indicator.
 */
package com.rentaVel.customLauncher.ui.app.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.utils.R;

public class AppListBrowseAdapter extends BaseAppListAdapter<AppListBrowseAdapter.AppListHolder> {

    /**
     * Two items are the same app when their names match, so a changed checksum or status updates
     * the row in place instead of replacing it.
     */
    private static final DiffUtil.ItemCallback<AppItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<AppItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull AppItem oldItem, @NonNull AppItem newItem) {
            return oldItem.getName().equals(newItem.getName());
        }

        @Override
        public boolean areContentsTheSame(@NonNull AppItem oldItem, @NonNull AppItem newItem) {
            boolean result = oldItem.getName().equals(newItem.getName())
                    && oldItem.getChecksum().equals(newItem.getChecksum())
                    && oldItem.getDescription().equals(newItem.getDescription())
                    && oldItem.isSecure() == newItem.isSecure()
                    && oldItem.isCancelable() == newItem.isCancelable()
                    && oldItem.getInstallStatus().equals(newItem.getInstallStatus());
            if (!result) {
                return false;
            }
            // Error messages are compared null-safely: both null passes, exactly one null fails,
            // and two non-null strings must be equal.
            if (oldItem.getErrorMsg() != null && newItem.getErrorMsg() != null && !oldItem.getErrorMsg().equals(newItem.getErrorMsg())) {
                return false;
            }
            if ((oldItem.getErrorMsg() != null && newItem.getErrorMsg() == null) || (oldItem.getErrorMsg() == null && newItem.getErrorMsg() != null)) {
                return false;
            }
            // Throwable does not override equals, so exceptions are compared by toString, which
            // holds the class name and message. For example, two IOExceptions with the message
            // "timeout" count as equal.
            if (oldItem.getException() == null && newItem.getException() == null) {
                return true;
            }
            if ((oldItem.getException() != null && newItem.getException() != null)) {
                return oldItem.getException().toString().equals(newItem.getException().toString());
            }
            return false;
        }
    };

    AppListBrowseAdapter(OnItemClickListener listener) {
        super(listener, DIFF_CALLBACK);
    }

    @NonNull
    @Override
    public AppListHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.getLayout(viewGroup.getContext(), "sim_fragment_applist_item"), viewGroup, false);
        return new AppListHolder(itemView, itemView.getContext());
    }

    @Override
    public void onBindViewHolder(AppListHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        AppItem item = getItem(position);
        // Pending and running installs show either a cancel button, when cancelable, or a spinner,
        // never both.
        if (item.getInstallStatus() == AppItem.InstallStatus.INSTALL_PROGRESS || item.getInstallStatus() == AppItem.InstallStatus.INSTALL_PENDING) {
            if (item.isCancelable()) {
                holder.setCancelBtnVisibility(View.VISIBLE);
                holder.getProgressSpinner().setVisibility(View.GONE);
            } else {
                holder.setCancelBtnVisibility(View.GONE);
                holder.getProgressSpinner().setVisibility(View.VISIBLE);
            }
        } else {
            // Both are hidden explicitly because holders are reused and may still show them from
            // an earlier item.
            holder.setCancelBtnVisibility(View.GONE);
            holder.getProgressSpinner().setVisibility(View.GONE);
        }

        // The browse list never shows the update indicator; it is hidden here after the base
        // binding has run.
        holder.getUpdateIndicator().setVisibility(View.GONE);
    }

    static class AppListHolder extends BaseAppListAdapter.AppListHolder {
        AppListHolder(View itemView, Context context) {
            super(itemView, context);
        }
    }
}
