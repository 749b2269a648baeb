/*
 * Search bar widget that switches between a collapsed button and an expanded text field using a
 * circular reveal animation. openSearch clears and focuses the input, shows the open panel, widens
 * the container and grows the reveal from the open button's centre. closeSearch hides the keyboard
 * and posts revealSearchOpen, which shrinks the panel; SearchCloseAnimationListener then swaps the
 * panels back and restores the width. Text edits reach OnTextChangeListener only when they differ
 * from the last query seen. VisibilityChangeListener hears the opening, opened, closing and closed
 * stages.
 */
package com.rentaVel.customLauncher.ui.custom;

import android.animation.Animator;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import unnamed.ConstructorMarker;
import unnamed.KeyboardUtils;
import unnamed.ResourceUtils;
import unnamed.RuntimeChecks;

public final class CustomSearchView extends FrameLayout {
    public final AppCompatEditText searchInput;
    public final ConstraintLayout searchOpenView;
    public final ConstraintLayout searchClosedView;
    public final FrameLayout mainView;
    public final AppCompatButton cancelButton;
    public final AppCompatTextView clearSearchButton;
    public final AppCompatTextView openSearchButton;
    /**
     * Both listeners are optional, and each place that calls them checks for null first.
     */
    public OnTextChangeListener onTextChangeListener;
    public VisibilityChangeListener visibilityChangeListener;
    /**
     * Last text forwarded to the text listener, used only to drop repeated notifications. getQuery
     * reads the field's live text instead of this.
     */
    public String query;
    /**
     * Built once in the constructor, so every closeSearch posts the same runnable.
     */
    public final Runnable revealRunnable;

    public CustomSearchView(Context context, AttributeSet attrs) {
        // Mask 4 replaces defStyle with 0 and keeps attrs, which gives the usual two-argument
        // inflation constructor.
        this(context, attrs, 0, 4, null);
    }

    // Substitutes the default for each argument whose bit is set in mask
    public CustomSearchView(Context context, AttributeSet attrs, int defStyle, int mask, ConstructorMarker defConstructorMarker) {
        // For example, mask 6 drops both arguments and calls the three-argument constructor with
        // null attrs and style 0.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.query = "";

        // Inflated with attach set to true, so the findViewById lookups below search the newly
        // added children.
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "sim_search_view"), this, true);

        View findViewById = findViewById(ResourceUtils.getViewId(context, "main"));
        RuntimeChecks.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.mainView = (FrameLayout) findViewById;

        View findViewById2 = findViewById(ResourceUtils.getViewId(context, "search_closed_view"));
        RuntimeChecks.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.searchClosedView = (ConstraintLayout) findViewById2;

        View findViewById3 = findViewById(ResourceUtils.getViewId(context, "search_open_view"));
        RuntimeChecks.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.searchOpenView = (ConstraintLayout) findViewById3;

        View findViewById4 = findViewById(ResourceUtils.getViewId(context, "open_search_button"));
        RuntimeChecks.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
        this.openSearchButton = (AppCompatTextView) findViewById4;

        View findViewById5 = findViewById(ResourceUtils.getViewId(context, "clear_search_button"));
        RuntimeChecks.checkNotNullExpressionValue(findViewById5, "findViewById(...)");
        this.clearSearchButton = (AppCompatTextView) findViewById5;

        View findViewById6 = findViewById(ResourceUtils.getViewId(context, "cancel_button"));
        RuntimeChecks.checkNotNullExpressionValue(findViewById6, "findViewById(...)");
        this.cancelButton = (AppCompatButton) findViewById6;

        View findViewById7 = findViewById(ResourceUtils.getViewId(context, "search_input_text"));
        RuntimeChecks.checkNotNullExpressionValue(findViewById7, "findViewById(...)");
        this.searchInput = (AppCompatEditText) findViewById7;

        this.openSearchButton.setOnClickListener(v -> onOpenSearchClick(this, v));
        this.cancelButton.setOnClickListener(v -> onCancelClick(this, v));
        this.clearSearchButton.setOnClickListener(v -> onClearClick(this, v));

        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                RuntimeChecks.checkNotNullParameter(charSequence, "charSequence");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                RuntimeChecks.checkNotNullParameter(charSequence, "charSequence");
                // Repeated text, such as setText("") on a field that is already empty, stops here
                // without notifying the listener.
                if (RuntimeChecks.areEqual(query, charSequence.toString())) {
                    return;
                }
                query = charSequence.toString();
                OnTextChangeListener listener = onTextChangeListener;
                if (listener != null) {
                    listener.onTextChanged2(CustomSearchView.this, charSequence.toString());
                }
                // The clear button shows only while the field holds at least one character.
                clearSearchButton.setVisibility(charSequence.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                RuntimeChecks.checkNotNullParameter(editable, "editable");
            }
        });

        revealRunnable = () -> revealSearchOpen(CustomSearchView.this);
    }

    /**
     * These static click targets receive the widget explicitly and ignore the clicked View
     * argument.
     */
    public static final void onOpenSearchClick(CustomSearchView this$0, View view) {
        RuntimeChecks.checkNotNullParameter(this$0, "this$0");
        this$0.openSearch();
    }

    public static final void onCancelClick(CustomSearchView this$0, View view) {
        RuntimeChecks.checkNotNullParameter(this$0, "this$0");
        this$0.closeSearch();
    }

    public static final void onClearClick(CustomSearchView this$0, View view) {
        RuntimeChecks.checkNotNullParameter(this$0, "this$0");
        // Clearing goes through setText, so the text watcher fires and notifies the listener just
        // as it does for typed input.
        this$0.searchInput.setText("");
    }

    /**
     * These static accessors give SearchCloseAnimationListener access to the panels, the container
     * and the visibility listener.
     */
    public static final ConstraintLayout getSearchClosedView(CustomSearchView view) {
        return view.searchClosedView;
    }

    public static final FrameLayout getMainView(CustomSearchView view) {
        return view.mainView;
    }

    public static final ConstraintLayout getSearchOpenView(CustomSearchView view) {
        return view.searchOpenView;
    }

    public static final VisibilityChangeListener getOnVisibilityChangeListener(CustomSearchView view) {
        return view.visibilityChangeListener;
    }

    /**
     * Collapse animation on the open panel. It runs from a radius equal to this view's width down
     * to 0, centred on the midpoint of openSearchButton's bounds. For example, left 40, right 80,
     * top 0 and bottom 40 give a centre of (60, 20). The attached SearchCloseAnimationListener
     * swaps the panels and restores the width when the animation ends.
     */
    public static final void revealSearchOpen(CustomSearchView this$0) {
        RuntimeChecks.checkNotNullParameter(this$0, "this$0");
        final Animator circularReveal = ViewAnimationUtils.createCircularReveal(
                this$0.searchOpenView,
                (this$0.openSearchButton.getRight() + this$0.openSearchButton.getLeft()) / 2,
                (this$0.openSearchButton.getTop() + this$0.openSearchButton.getBottom()) / 2,
                this$0.getWidth(),
                0.0f
        );
        // 300 ms, the same duration as the opening reveal.
        circularReveal.setDuration(300L);
        circularReveal.addListener(new SearchCloseAnimationListener(this$0, circularReveal));
        circularReveal.start();
    }

    public final void setOnTextChangeListener(OnTextChangeListener listener) {
        onTextChangeListener = listener;
    }

    public final void setVisibilityChangeListener(VisibilityChangeListener listener) {
        visibilityChangeListener = listener;
    }

    /**
     * Reads the EditText directly and returns an empty string when there is no Editable, so the
     * result matches the field rather than the cached query.
     */
    public final String getQuery() {
        Editable editable = searchInput.getText();
        return (editable != null) ? editable.toString() : "";
    }

    /**
     * Goes through the text watcher, so a changed text notifies the text listener.
     */
    public final void setQuery(String query) {
        RuntimeChecks.checkNotNullParameter(query, "text");
        searchInput.setText(query);
    }

    public final AppCompatEditText getSearchInput() {
        return searchInput;
    }

    /**
     * The keyboard is hidden only when the input has focus. The collapse is posted to the view's
     * message queue, so it runs after this call returns.
     */
    public final void closeSearch() {
        if (searchInput.hasFocus()) {
            searchInput.clearFocus();
            KeyboardUtils.hideKeyboard(searchInput);
        }

        post(revealRunnable);
    }

    /**
     * The open panel is made visible and mainView widened to MATCH_PARENT before the reveal is
     * built, because the reveal animates that panel and its end radius uses this view's current
     * width. Clearing the text first starts each search empty; if text was present, the listener
     * hears the empty query.
     */
    public final void openSearch() {
        searchInput.setText("");
        searchInput.requestFocus();
        KeyboardUtils.showKeyboard(searchInput);

        searchOpenView.setVisibility(View.VISIBLE);
        searchClosedView.setVisibility(View.GONE);

        final ViewGroup.LayoutParams layoutParams = mainView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mainView.setLayoutParams(layoutParams);

        // Grows from radius 0 at the open button's centre out to this view's width, the reverse of
        // revealSearchOpen.
        Animator circularReveal = ViewAnimationUtils.createCircularReveal(
                searchOpenView,
                (openSearchButton.getRight() + openSearchButton.getLeft()) / 2,
                (openSearchButton.getTop() + openSearchButton.getBottom()) / 2,
                0.0f,
                getWidth()
        );
        circularReveal.setDuration(300L);
        circularReveal.addListener(new Animator.AnimatorListener() {
            // Only start and end report to the visibility listener; cancel and repeat do nothing.
            @Override
            public void onAnimationStart(Animator animator) {
                RuntimeChecks.checkNotNullParameter(animator, "animator");
                VisibilityChangeListener listener = visibilityChangeListener;
                if (listener != null) {
                    listener.onSearchOpening(CustomSearchView.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                RuntimeChecks.checkNotNullParameter(animator, "animator");
                VisibilityChangeListener listener = visibilityChangeListener;
                if (listener != null) {
                    listener.onSearchOpened(CustomSearchView.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                RuntimeChecks.checkNotNullParameter(animator, "animator");
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                RuntimeChecks.checkNotNullParameter(animator, "animator");
            }
        });
        circularReveal.start();
    }

    /**
     * Opening and opened come from openSearch's animator, while closing and closed come from
     * SearchCloseAnimationListener.
     */
    public interface VisibilityChangeListener {
        void onSearchOpened(CustomSearchView searchView);

        void onSearchClosed(CustomSearchView searchView);

        void onSearchOpening(CustomSearchView searchView);

        void onSearchClosing(CustomSearchView searchView);
    }

    /**
     * Receives the new text each time it differs from the previous query.
     */
    public interface OnTextChangeListener {
        void onTextChanged2(CustomSearchView searchView, String query);
    }
}
