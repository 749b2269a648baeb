/*
 * Completes the collapse of a CustomSearchView. When the animation starts, it tells the visibility
 * listener that closing has begun; when it ends, it restores the closed state and reports that
 * closing is done. CustomSearchView.revealSearchOpen attaches it to the reveal it creates.
 */
package com.rentaVel.customLauncher.ui.custom;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import unnamed.RuntimeChecks;

public final class SearchCloseAnimationListener implements Animator.AnimatorListener {
    public final CustomSearchView searchView;
    /**
     * The animator this listener is registered on, kept so that onAnimationEnd can detach it.
     */
    public final Animator animator;

    public SearchCloseAnimationListener(CustomSearchView searchView, Animator animator) {
        this.searchView = searchView;
        this.animator = animator;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        RuntimeChecks.checkNotNullParameter(animator, "animator");
        CustomSearchView.VisibilityChangeListener listener = CustomSearchView.getOnVisibilityChangeListener(searchView);
        if (listener != null) {
            listener.onSearchClosing(searchView);
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        RuntimeChecks.checkNotNullParameter(animator, "animator");
        CustomSearchView.getSearchOpenView(searchView).setVisibility(View.GONE);
        CustomSearchView.getSearchClosedView(searchView).setVisibility(View.VISIBLE);
        searchView.getSearchInput().setText("");

        this.animator.removeAllListeners();
        CustomSearchView.VisibilityChangeListener listener = CustomSearchView.getOnVisibilityChangeListener(searchView);
        if (listener != null) {
            listener.onSearchClosed(searchView);
        }

        ViewGroup.LayoutParams layoutParams = CustomSearchView.getMainView(searchView).getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        CustomSearchView.getMainView(searchView).setLayoutParams(layoutParams);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        RuntimeChecks.checkNotNullParameter(animator, "animator");
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        RuntimeChecks.checkNotNullParameter(animator, "animator");
    }
}
