/*
 * Recycler adapter for the apps offered for auto start, built on the shared app list adapter with
 * a diff callback keyed on the app name. Rows use the common app list item layout with the menu
 * button hidden. A tap sends the item and its bound position to the click listener given at
 * construction.
 */
package com.rentaVel.customLauncher.ui.app.fragments.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.rentaVel.customLauncher.ui.app.fragments.BaseAppListAdapter;
import com.rentaVel.customLauncher.utils.R;

public class AutoStartListAdapter extends BaseAppListAdapter<BaseAppListAdapter.AppListHolder> {
    /**
     * Rows count as the same app when their names match, and a row is redrawn only when its name,
     * checksum or description changes. Each of these getters must return non-null, since equals is
     * called on its result.
     */
    private static final DiffUtil.ItemCallback<AppItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<AppItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull AppItem oldItem, @NonNull AppItem newItem) {
            return oldItem.getName().equals(newItem.getName());
        }

        @Override
        public boolean areContentsTheSame(@NonNull AppItem oldItem, @NonNull AppItem newItem) {
            return oldItem.getName().equals(newItem.getName())
                    && oldItem.getChecksum().equals(newItem.getChecksum())
                    && oldItem.getDescription().equals(newItem.getDescription());
        }
    };

    AutoStartListAdapter(BaseAppListAdapter.OnItemClickListener listener) {
        super(listener, DIFF_CALLBACK);
    }

    @NonNull
    @Override
    public AppListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.getLayout(context, "sim_fragment_applist_item"), parent, false);
        return new AppListHolder(itemView, itemView.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull AppListHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        AppItem item = getItem(position);

        // Hidden so that a row offers only the tap that selects it.
        holder.setMenuBtnVisibility(View.GONE);
        // Passes the position from this bind. The dialog tells the none entry by the item.
        holder.itemView.setOnClickListener(view -> clickListener.onItemClick(item, position));
    }
}
