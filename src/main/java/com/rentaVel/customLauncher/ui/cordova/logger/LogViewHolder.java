/*
 * Holds one console-log row: it finds the row's icon and message views once in the constructor
 * and, on each bind from the adapter, stores the message and shows a level-specific icon with the
 * message text.
 */
package com.rentaVel.customLauncher.ui.cordova.logger;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.rentaVel.customLauncher.data.model.JSConsoleMessage;
import com.rentaVel.customLauncher.utils.R;

import timber.log.Timber;

public class LogViewHolder extends RecyclerView.ViewHolder {

    private final View mView;
    private Context context;
    private JSConsoleMessage item;
    private final AppCompatImageView logLevelView;
    private final AppCompatTextView logMsgView;

    LogViewHolder(View view) {
        super(view);
        // The context comes from the row view and is used for every resource lookup in setItem.
        this.context = view.getContext();
        mView = view;
        logLevelView = view.findViewById(R.getId(context, "logLevel"));
        logMsgView = view.findViewById(R.getId(context, "logMsg"));
    }

    public View getView() {
        return mView;
    }

    /**
     * Returns the message from the last setItem call, or null before the first bind.
     */
    public JSConsoleMessage getItem() {
        return item;
    }

    void setItem(JSConsoleMessage item) {
        this.item = item;

        int drawable;
        switch (item.messageLevel()) {
            case TIP -> drawable = R.getDrawable(context, "sim_log_tip");
            case LOG -> drawable = R.getDrawable(context, "sim_log_log");
            case WARNING -> drawable = R.getDrawable(context, "sim_log_warning");
            case ERROR -> drawable = R.getDrawable(context, "sim_log_error");
            case DEBUG -> drawable = R.getDrawable(context, "sim_log_debug");
            // Any level not listed falls back to the tip icon after logging a warning, so the row
            // still gets an image.
            default -> {
                Timber.w("Unknown message level %s", item.messageLevel().name());
                drawable = R.getDrawable(context, "sim_log_tip");
            }
        }

        logLevelView.setImageResource(drawable);
        logMsgView.setText(item.message());
    }
}
