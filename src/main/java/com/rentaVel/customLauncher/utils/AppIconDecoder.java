/*
 * Loads an app's icon into an image view by one of three routes. A local icon goes through
 * Picasso, a Base64 icon string is decoded on a background thread, and the default logo is used
 * when neither exists. Decoded Base64 icons go into a single in-memory map keyed by the item's
 * hashCode. The decoder task's callback fills the map, and it is read before any new decode
 * starts.
 */
package com.rentaVel.customLauncher.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import androidx.appcompat.widget.AppCompatImageView;

import com.rentaVel.customLauncher.data.model.rest.AppItem;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import timber.log.Timber;

public class AppIconDecoder {
    private static AppIconDecoder appIconDecoder;
    /**
     * Keyed by AppItem.hashCode(), so items with equal hash codes share one entry. Entries stay
     * until resetCache replaces the map.
     */
    private HashMap<Integer, Bitmap> imageCache = new HashMap<>();

    private AppIconDecoder() {
    }

    /**
     * Lazily creates the single instance on the first call.
     */
    public static AppIconDecoder getInstance() {
        if (appIconDecoder == null) {
            appIconDecoder = new AppIconDecoder();
        }
        return appIconDecoder;
    }

    /**
     * Returns the started BitmapDecoder only on the Base64 route, so the caller can cancel it. The
     * local, cached and default routes need no task and return null.
     */
    public BitmapDecoder loadInto(AppItem appItem, AppCompatImageView imageView) {
        if (appItem.getLocalIcon() != null) {
            Picasso.get()
                    .load(appItem.getLocalIcon())
                    .placeholder(R.getDrawable(imageView.getContext(), "sim_logo_default"))
                    .fit()
                    .noFade()
                    .into(imageView);
        } else {
            int appItemHash = appItem.hashCode();
            Bitmap fromCache = getBitmapFromMemCache(appItemHash);
            if (fromCache != null) {
                imageView.setImageBitmap(fromCache);
            } else {
                if (appItem.getAppIcon() != null && !appItem.getAppIcon().isEmpty()) {
                    BitmapDecoder bitmapDecoder = new BitmapDecoder(appItem.getAppIcon(), imageView, (bitmap) -> {
                        addBitmapToMemoryCache(appItemHash, bitmap);
                    });
                    bitmapDecoder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return bitmapDecoder;
                } else {
                    imageView.setImageResource(R.getDrawable(imageView.getContext(), "sim_logo_default"));
                }
            }
        }
        return null;
    }

    /**
     * Swaps in a new map rather than clearing the old one. Decoders still running call
     * addBitmapToMemoryCache on this instance, so their results land in the new map.
     */
    public void resetCache() {
        imageCache = new HashMap<>();
    }

    private void addBitmapToMemoryCache(int appItemHash, Bitmap bitmap) {
        imageCache.put(appItemHash, bitmap);
    }

    private Bitmap getBitmapFromMemCache(int appItemHash) {
        return imageCache.get(appItemHash);
    }

    public static class BitmapDecoder extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Weak, so a pending task does not keep a discarded view alive; onPostExecute checks it
         * again before use.
         */
        private final WeakReference<AppCompatImageView> imageViewReference;
        private final Callback callback;
        private final String base64String;

        public BitmapDecoder(String base64String, AppCompatImageView imageView, Callback callback) {
            this.imageViewReference = new WeakReference<>(imageView);
            this.base64String = base64String;
            this.callback = callback;
        }


        @Override
        protected Bitmap doInBackground(Void... voids) {
            // Cancellation is checked only before decoding starts.
            if (isCancelled()) {
                return null;
            }
            Bitmap base64Bitmap;
            try {
                base64Bitmap = fromBase64ToBitmap(base64String);
            } catch (Exception e) {
                Timber.e(e, "Failed decoding base64 image");
                return null;
            }
            // check if scaling is needed
            if (base64Bitmap != null) {
                // Scales when either side is strictly greater than maxIconSize. A 400 × 100 icon
                // goes to Helper with a 200 × 200 bound, while a 200 × 200 icon is returned
                // unchanged.
                if (base64Bitmap.getWidth() > AppConstants.maxIconSize || base64Bitmap.getHeight() > AppConstants.maxIconSize) {
                    return Helper.scaleBitmapAndKeepRatio(base64Bitmap, AppConstants.maxIconSize, AppConstants.maxIconSize);
                }
            }
            return base64Bitmap;
        }

        /**
         * Caches any non-null bitmap even when the view is gone. A null bitmap with an attached
         * view shows the default logo, and a detached or collected view only logs a warning.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            AppCompatImageView imageView = imageViewReference.get();

            if (bitmap != null) {
                callback.onBitmapDecoded(bitmap);
            }
            if (bitmap != null && imageView != null && imageView.isAttachedToWindow()) {
                imageView.setImageBitmap(bitmap);
                Timber.d("Successfully loaded bitmap into ImageView");
            } else {
                if (imageView != null && imageView.isAttachedToWindow()) {
                    imageView.setImageResource(R.getDrawable(imageView.getContext(), "sim_logo_default"));
                } else {
                    Timber.w("ImageView not available");
                }
            }
        }

        /**
         * Base64.decode throws IllegalArgumentException on malformed input, which doInBackground
         * catches. BitmapFactory returns null for bytes that are not a decodable image, which ends
         * in the default logo.
         */
        private Bitmap fromBase64ToBitmap(String base64string) throws Exception {
            byte[] decodedBytes = Base64.decode(base64string, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        }

    }

    private interface Callback {
        void onBitmapDecoded(Bitmap bitmap);
    }
}
