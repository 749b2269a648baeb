/*
 * Binds installed apps using the base constructor without a diff callback. Every row shows its
 * menu button. Clicks and the row itself are disabled while the app is processing, and a cancel
 * button appears only for processing apps that can be cancelled.
 */
package com.rentaVel.customLauncher.ui.app.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.utils.R;

public class AppListInstalledAdapter extends BaseAppListAdapter<BaseAppListAdapter.AppListHolder> {


    AppListInstalledAdapter(OnItemClickListener listener) {
        super(listener);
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
        // The click listener is set or cleared on every bind because holders are reused, and the
        // lambda captures the position at bind time. Deleted apps lose their click handler but,
        // unlike processing ones, stay enabled.
        if (item.isProcessing() || item.getInstallStatus().equals(AppItem.InstallStatus.DELETE_DONE)) {
            // Disable the onClick as we're processing an app or it has been deleted
            holder.itemView.setOnClickListener(null);
        } else {
            // Restore onClick handler
            holder.itemView.setOnClickListener((view) -> clickListener.onItemClick(item, position));
        }

        holder.setMenuBtnVisibility(View.VISIBLE);

        holder.itemView.setEnabled(!item.isProcessing());
        holder.getCancelProcessingBtn().setVisibility((item.isProcessing() && item.isCancelable()) ? View.VISIBLE : View.GONE);
    }
}
