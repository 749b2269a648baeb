/*
 * Supplies the provider rows of the authentication dialog's list. The dialog passes in the fetched
 * providers, and any provider whose name matches the excluded one is dropped. Each row gets a view
 * holder that carries the dialog and the click listener, so a tap can report the choice and close
 * the dialog. A null provider list is shown as empty.
 */
package com.rentaVel.customLauncher.ui.authentication.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rentaVel.customLauncher.data.model.rest.IdentityProvider;
import com.rentaVel.customLauncher.utils.R;

import java.util.ArrayList;
import java.util.List;

class AuthProviderAdapter extends RecyclerView.Adapter<AuthProviderViewHolder> {

    List<IdentityProvider> identityProviders = new ArrayList<>();
    private final DialogFragment authProviderDialog;
    private final AuthProviderDialog.AuthProviderClickListener listener;
    private final IdentityProvider excludedIdentity;

    AuthProviderAdapter(DialogFragment dialogFragment, AuthProviderDialog.AuthProviderClickListener listener, IdentityProvider excludedIdentity) {
        this.authProviderDialog = dialogFragment;
        this.listener = listener;
        this.excludedIdentity = excludedIdentity;
    }

    /**
     * A null list is replaced by an empty one, so getItemCount and onBindViewHolder never see
     * null. A non-null list is filtered in place with removeIf and then kept as is, so the
     * caller's list is changed and must be mutable. Matching is by name, so if the excluded name
     * is X, every provider named X is removed.
     */
    public void setIdentityProviders(List<IdentityProvider> identityProviders) {
        if (identityProviders == null) {
            this.identityProviders = new ArrayList<>();
        } else {
            if (excludedIdentity != null) {
                identityProviders.removeIf(provider -> provider.getName().equals(excludedIdentity.getName()));
            }
            this.identityProviders = identityProviders;
        }
    }

    @NonNull
    @Override
    public AuthProviderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // The layout is resolved by name at runtime. It is inflated with attachToRoot false
        // because the RecyclerView attaches row views itself.
        View view = LayoutInflater.from(context).inflate(R.getLayout(context, "sim_authprovider_item"), parent, false);
        return new AuthProviderViewHolder(authProviderDialog, view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull AuthProviderViewHolder holder, int position) {
        holder.setAuthProvider(identityProviders.get(position));
    }

    @Override
    public int getItemCount() {
        return identityProviders.size();
    }

    @Override
    public long getItemId(int position) {
        // The ID is simply the row position, so it follows the slot rather than the provider shown
        // in it.
        return position;
    }


}
