/*
 * Composite view that inflates sim_profile_layout into itself and exposes its profile image and
 * badge view, so callers can set the picture and the badge directly. The constructors follow the
 * same default-mask pattern as the other custom views: mask 4 replaces defStyle with 0, and mask 2
 * replaces attrs with null.
 */
package com.rentaVel.customLauncher.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;

import unnamed.ConstructorMarker;
import unnamed.ResourceUtils;
import unnamed.RuntimeChecks;

public final class ProfileIndicatorView extends ConstraintLayout {
    public final ShapeableImageView profileImage;
    /**
     * The view found under the badge id. It is kept as a plain View, so callers reach only generic
     * View properties such as visibility or background.
     */
    public final View onlineStatusIndicator;

    public ProfileIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    // Substitutes the default for each argument whose bit is set in mask
    public ProfileIndicatorView(Context context, AttributeSet attrs, int defStyle, int mask, ConstructorMarker defConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
    }

    public ProfileIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Must inflate before the lookups below, which search this view's children.
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "sim_profile_layout"), this, true);

        View findViewById = findViewById(ResourceUtils.getViewId(context, "badge"));
        RuntimeChecks.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.onlineStatusIndicator = findViewById;

        View findViewById2 = findViewById(ResourceUtils.getViewId(context, "profile_image"));
        RuntimeChecks.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.profileImage = (ShapeableImageView) findViewById2;
    }

    public final View getOnlineStatusIndicator() {
        return this.onlineStatusIndicator;
    }

    public final ShapeableImageView getProfileImage() {
        return this.profileImage;
    }
}
