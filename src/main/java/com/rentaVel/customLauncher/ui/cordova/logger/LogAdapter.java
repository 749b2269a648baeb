/*
 * Shows JavaScript console messages as a RecyclerView list and opens a detail dialog when a row is
 * tapped. Rows are diffed by equality, each row view is built by onCreateViewHolder and filled by
 * LogViewHolder.setItem, and onBindViewHolder attaches the click listener that builds the dialog
 * from the bound message.
 */
package com.rentaVel.customLauncher.ui.cordova.logger;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.rentaVel.customLauncher.data.model.JSConsoleMessage;
import androidx.recyclerview.widget.ListAdapter;
import com.rentaVel.customLauncher.utils.R;
import com.microsoft.intune.mam.client.app.MAMAlertDialogBuilder;

import java.util.List;

@SuppressWarnings({"NullableProblems"})
public class LogAdapter extends ListAdapter<JSConsoleMessage, LogViewHolder> {

    // Both checks use equals, so a message whose content changed counts as a different item: its
    // old row is removed and a new one inserted rather than rebound in place.
    private static final DiffUtil.ItemCallback<JSConsoleMessage> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<>() {
                @Override
                public boolean areItemsTheSame(
                        @NonNull JSConsoleMessage oldMessage,
                        @NonNull JSConsoleMessage newMessage) {
                    return oldMessage.equals(newMessage);
                }

                @Override
                public boolean areContentsTheSame(
                        @NonNull JSConsoleMessage oldMessage,
                        @NonNull JSConsoleMessage newMessage) {
                    return oldMessage.equals(newMessage);
                }
            };

    public LogAdapter() {
        super(DIFF_CALLBACK);
    }

    @Override
    public void submitList(List<JSConsoleMessage> list) {
        // Only delegates; ListAdapter diffs the new list against the current one off the main
        // thread and then dispatches the row updates.
        super.submitList(list);
    }

    @NonNull
    @Override
    public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for its layout params but not attached (false), because
        // RecyclerView attaches row views itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.getLayout(parent.getContext(), "sim_console_log_item"), parent, false);
        return new LogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {
        // The click listener below captures this message, and since the listener is replaced on
        // every bind, a recycled row opens the dialog for the message it currently shows.
        JSConsoleMessage jsMessage = getItem(position);
        holder.setItem(jsMessage);
        /*
         * Enable onClickListener to show log details.
         */
        holder.getView().setOnClickListener(v -> {
            Context context = v.getContext();

            LayoutInflater inflater = LayoutInflater.from(context);
            // No parent is passed because the dialog supplies its own container once the view is
            // handed to setView.
            @SuppressLint("InflateParams") View logDetailView =
                    inflater.inflate(R.getLayout(context, "sim_alert_log_detail"), null);

            TextView logLevel = logDetailView.findViewById(R.getId(context, "logLevel"));
            TextView logDate = logDetailView.findViewById(R.getId(context, "logDate"));
            TextView logMsg = logDetailView.findViewById(R.getId(context, "logMsg"));
            TextView logSource = logDetailView.findViewById(R.getId(context, "logSource"));
            TextView logLine = logDetailView.findViewById(R.getId(context, "logLine"));

            logLevel.setText(jsMessage.messageLevel().name());
            // The LocalDateTime text carries no zone or offset.
            logDate.setText(jsMessage.messageDate().toLocalDateTime().toString());
            logMsg.setText(jsMessage.message());
            logSource.setText(jsMessage.sourceId(v.getContext()));
            logLine.setText(Integer.toString(jsMessage.lineNumber()));

            // Cancelable, so the back key also dismisses the dialog besides the close button.
            AlertDialog.Builder builder = new MAMAlertDialogBuilder(context);
            builder.setCancelable(true);
            builder.setView(logDetailView);
            builder.setNegativeButton(R.localize(context, "close"), (dialog, id) -> dialog.dismiss());
            builder.create().show();
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
