/*
 * Displays one provider row: its display name, and an icon decoded from a base64 string or data
 * URI, falling back to a bundled drawable when decoding yields nothing. A tap forwards the bound
 * provider to the listener and dismisses the dialog only for OAUTH2 or SAML mechanisms; a tap on
 * any other mechanism does nothing.
 */
package com.rentaVel.customLauncher.ui.authentication.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rentaVel.customLauncher.data.model.rest.IdentityProvider;
import com.rentaVel.customLauncher.utils.R;

import timber.log.Timber;

class AuthProviderViewHolder extends RecyclerView.ViewHolder {
    private final ImageView iconView;
    private final TextView providerNameView;
    private IdentityProvider provider = null;

    AuthProviderViewHolder(final DialogFragment dialogFragment, View itemView, final AuthProviderDialog.AuthProviderClickListener listener) {
        super(itemView);
        Context context = itemView.getContext();
        iconView = itemView.findViewById(R.getId(context, "providerIcon"));
        providerNameView = itemView.findViewById(R.getId(context, "providerName"));
        // The provider field is read at tap time, so a recycled holder reports whichever provider
        // it was last bound to.
        itemView.setOnClickListener(view -> {
            if (provider.getMechanism().equals(IdentityProvider.MechanismType.OAUTH2) || provider.getMechanism().equals(IdentityProvider.MechanismType.SAML)) {
                listener.onAuthProviderSelected(provider);
                dialogFragment.dismiss();
            }
        });
    }

    void setAuthProvider(IdentityProvider provider) {
        // Rebinding a provider equal to the current one is skipped, which avoids decoding the icon
        // again. The argument must not be null.
        if (provider.equals(this.provider)) {
            return;
        }
        this.provider = provider;
        providerNameView.setText(provider.getDisplayName());
        // Selected state is set so the name text can animate when it is too long.
        providerNameView.setSelected(true);

        Bitmap icon = getImageFromDataUri(provider.getIcon());

        if (icon != null) {
            iconView.setImageBitmap(icon);
            Timber.d("Adding icon for provider - %s-", provider.getDisplayName());
        } else {
            iconView.setImageResource(R.getDrawable(iconView.getContext(), "sim_oauth_icon"));
            Timber.w("Image could not be parsed");
        }

    }

    @Nullable
    private Bitmap getImageFromDataUri(String dataUri) {
        if (dataUri == null) {
            return null;
        }
        try {
            // A value starting with "data" is treated as a data URI and only the text after the
            // first comma is decoded, so "data:image/png;base64,XYZ" yields "XYZ". Any other value
            // is decoded whole as base64.
            String imageString = dataUri.startsWith("data") ? dataUri.split(",")[1] : dataUri;
            byte[] imageBytes = Base64.decode(imageString, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image, and setAuthProvider
            // then falls back to the default icon.
            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        } catch (Exception e) {
            // Invalid base64, or a "data" value without a comma, ends up here and also returns
            // null.
            Timber.e(e, "Error parsing icon data to bitmap");
            return null;
        }
    }
}
