package com.rentaVel.customLauncher.ui.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Behavior for a view laid out below an AppBarLayout; on each app bar change it sets the child's
 * bottom padding to the part of the app bar's scroll range that is still shown.
 */
public class FixScrollingFooterBehavior extends AppBarLayout.ScrollingViewBehavior {

    private AppBarLayout appBarLayout;

    public FixScrollingFooterBehavior() {
        super();
    }

    public FixScrollingFooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Only the first dependency is kept and later calls reuse it; the cast assumes the
        // dependency is an AppBarLayout.
        if (appBarLayout == null) {
            appBarLayout = (AppBarLayout) dependency;
        }
        boolean result = super.onDependentViewChanged(parent, child, dependency);

        int newBottomPadding = calculateBottomPadding(appBarLayout);
        boolean heightChanged = newBottomPadding != child.getPaddingBottom();
        if (heightChanged) {
            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), newBottomPadding);
            child.requestLayout();
        }

        // True tells CoordinatorLayout that the child's position or size changed.
        return heightChanged || result;
    }

    private int calculateBottomPadding(AppBarLayout appBarLayout) {
        return appBarLayout.getTotalScrollRange() + appBarLayout.getTop();
    }
}
