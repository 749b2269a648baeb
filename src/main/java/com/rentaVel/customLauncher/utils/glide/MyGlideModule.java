package com.rentaVel.customLauncher.utils.glide;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

/**
 * The app's Glide settings for loading images.
 */
public final class MyGlideModule {

    private MyGlideModule() {
    }

    /**
     * Images are decoded with full colour and scaled to fit the requested size.
     */
    public static RequestOptions getRequestOptions() {
        return new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888).fitCenter();
    }
}
