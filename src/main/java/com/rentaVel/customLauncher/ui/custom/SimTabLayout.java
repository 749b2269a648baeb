/*
 * Three-tab bar for the apps, workflow and dev tabs, with separate methods for showing a selection
 * and for reporting a click. A click only logs and forwards the tab type to OnTabSelectListener.
 * The highlight changes only when a caller then calls setSelected, which the constructor does once
 * for APPS. The workflow and dev tabs can be shown or hidden on their own; the apps tab has no
 * visibility setter.
 */
package com.rentaVel.customLauncher.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import unnamed.AppLog;
import unnamed.ArrayUtils;
import unnamed.ConstructorMarker;
import unnamed.ResourceUtils;
import unnamed.RuntimeChecks;

public final class SimTabLayout extends ConstraintLayout {
    public final LinearLayoutCompat appsTab;
    public final LinearLayoutCompat workflowTab;
    public final LinearLayoutCompat devTab;
    /**
     * Optional; while it is null, clicks are logged and then dropped.
     */
    public OnTabSelectListener onTabSelectListener;

    public SimTabLayout(Context context, AttributeSet attrs) {
        // Mask 4 replaces defStyle with 0 and keeps attrs.
        this(context, attrs, 0, 4, null);
    }

    // Substitutes the default for each argument whose bit is set in mask
    public SimTabLayout(Context context, AttributeSet attrs, int defStyle, int mask, ConstructorMarker defConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
    }

    public SimTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "sim_tab_layout"), this, true);

        View findViewById = findViewById(ResourceUtils.getViewId(context, "apps_tab"));
        RuntimeChecks.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.appsTab = (LinearLayoutCompat) findViewById;

        View findViewById2 = findViewById(ResourceUtils.getViewId(context, "workflow_tab"));
        RuntimeChecks.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.workflowTab = (LinearLayoutCompat) findViewById2;

        View findViewById3 = findViewById(ResourceUtils.getViewId(context, "dev_tab"));
        RuntimeChecks.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.devTab = (LinearLayoutCompat) findViewById3;

        this.appsTab.setOnClickListener(v -> onAppsTabClick(this, v));
        this.workflowTab.setOnClickListener(v -> onWorkflowTabClick(this, v));
        this.devTab.setOnClickListener(v -> onDevTabClick(this, v));

        // Starts with the apps tab highlighted. No listener is set yet, so nothing is notified.
        setSelected(com.rentaVel.customLauncher.ui.app.AppTabs.TabType.APPS);
    }

    /**
     * Each static click handler maps its tab to a TabType and routes it through notifyTabSelected;
     * the clicked View is unused.
     */
    public static final void onAppsTabClick(SimTabLayout this$0, View view) {
        RuntimeChecks.checkNotNullParameter(this$0, "this$0");
        this$0.notifyTabSelected(com.rentaVel.customLauncher.ui.app.AppTabs.TabType.APPS);
    }

    public static final void onWorkflowTabClick(SimTabLayout this$0, View view) {
        RuntimeChecks.checkNotNullParameter(this$0, "this$0");
        this$0.notifyTabSelected(com.rentaVel.customLauncher.ui.app.AppTabs.TabType.WORKFLOW);
    }

    public static final void onDevTabClick(SimTabLayout this$0, View view) {
        RuntimeChecks.checkNotNullParameter(this$0, "this$0");
        this$0.notifyTabSelected(com.rentaVel.customLauncher.ui.app.AppTabs.TabType.DEV);
    }

    public final OnTabSelectListener getOnTabSelectListener() {
        return this.onTabSelectListener;
    }

    public final void setOnTabSelectListener(OnTabSelectListener listener) {
        this.onTabSelectListener = listener;
    }

    /**
     * Maps a type to its tab view. Any constant other than these three yields null, which
     * setSelected skips.
     */
    public final LinearLayoutCompat getTabView(com.rentaVel.customLauncher.ui.app.AppTabs.TabType type) {
        switch (type) {
            case APPS:
                return this.appsTab;
            case WORKFLOW:
                return this.workflowTab;
            case DEV:
                return this.devTab;
        }

        return null;
    }

    /**
     * Walks every TabType and sets both selected and activated, true only on the matching tab, so
     * exactly one of the three shows as chosen. For example, setSelected(DEV) leaves apps and
     * workflow false and sets dev to true. selectedTab must not be null.
     */
    public final void setSelected(com.rentaVel.customLauncher.ui.app.AppTabs.TabType selectedTab) {
        RuntimeChecks.checkNotNullParameter(selectedTab, "type");
        for (com.rentaVel.customLauncher.ui.app.AppTabs.TabType tabType : (List<com.rentaVel.customLauncher.ui.app.AppTabs.TabType>) ArrayUtils.asList(com.rentaVel.customLauncher.ui.app.AppTabs.TabType.values())) {
            LinearLayoutCompat tabView = getTabView(tabType);
            boolean isSelected = tabType == selectedTab;

            if (tabView != null) {
                tabView.setSelected(isSelected);
            }

            if (tabView == null) continue;

            tabView.setActivated(isSelected);
        }
    }

    /**
     * Logs the tab with a %s format, then notifies the listener if one is set. It does not call
     * setSelected, so the listener decides whether the highlight moves.
     */
    public final void notifyTabSelected(com.rentaVel.customLauncher.ui.app.AppTabs.TabType currentTab) {
        AppLog.logger.log("onClicked | current tab: %s", currentTab);
        OnTabSelectListener listener = this.onTabSelectListener;
        if (listener != null) {
            listener.onTabSelected(currentTab);
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE. Hiding a tab does not
     * change which tab is selected.
     */
    public final void setDevTabTabVisibility(int visibility) {
        devTab.setVisibility(visibility);
    }

    public final void setWorkflowTabVisibility(int visibility) {
        workflowTab.setVisibility(visibility);
    }

    public interface OnTabSelectListener {
        void onTabSelected(com.rentaVel.customLauncher.ui.app.AppTabs.TabType tab);
    }
}
