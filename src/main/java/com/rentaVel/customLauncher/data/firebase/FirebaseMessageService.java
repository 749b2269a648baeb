/*
 * Receives Firebase Cloud Messaging callbacks and forwards them to a shared PushMessageHandler
 * obtained in onCreate. For a message with a notification payload, its data map is copied into a
 * Bundle of string extras. If the notification names an image, Glide fetches it at the system
 * large-icon size and passes it on as a Bitmap; otherwise the handler is called with no bitmap.
 * New registration tokens go to the same handler.
 */
package com.rentaVel.customLauncher.data.firebase;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.rentaVel.customLauncher.SimplifierApplication;
import com.rentaVel.customLauncher.utils.glide.MyGlideModule;

import java.util.Map;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import unnamed.AppLog;
import unnamed.PushMessageHandler;

public class FirebaseMessageService extends FirebaseMessagingService {
	public PushMessageHandler messageHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		// The application object must be a SimplifierApplication or the cast throws
		// ClassCastException; setting the handler here lets both the message and token callbacks
		// use it.
		messageHandler = PushMessageHandler.getInstance(((SimplifierApplication) getApplication()).getManager());
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
        AppLog.debug("onMessageReceived. Type: %s | ID: %s | Data: %s | SenderID: %s", remoteMessage.getMessageType(), remoteMessage.getMessageId(), remoteMessage.getData(), remoteMessage.getSenderId());
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages, with no notification block, are logged and dropped, so their data is
        // never shown.
        if (notification == null) {
            AppLog.warn("message without notification");
            return;
        }
        // Stays null when the data map is empty; for data {"a": "1"} it becomes a Bundle holding a
        // = "1".
        Bundle extras = null;
        if (!remoteMessage.getData().isEmpty()) {
            Map<String, String> payload = remoteMessage.getData();
            if (!payload.isEmpty()) {
                extras = new Bundle();
                for (String key : payload.keySet()) {
                    String value = payload.get(key);
                    AppLog.debug("Key: " + key + " Value: " + value);
                    // String.valueOf turns a null value into the text "null" rather than storing a
                    // null.
                    extras.putString(key, String.valueOf(value));
                }
            }
        }
		Uri notificationImageUrl = notification.getImageUrl();
		if (notificationImageUrl != null) {
			showNotificationWithImage(notification, notificationImageUrl, extras);
		} else {
			showNotification(notification, extras);
		}
	}

	@Override
	public void onNewToken(String token) {
		AppLog.debug("onNewToken %s", token);
		messageHandler.updateToken(token);
	}

	public final void showNotification(RemoteMessage.Notification notification, @Nullable Bundle extras) {
		AppLog.debug("Short lived task is done.");
		messageHandler.showNotification(notification, null, extras);
	}

	public final void showNotificationWithImage(final RemoteMessage.Notification notification, @NonNull Uri notificationImageUrl, @Nullable final Bundle extras) {
		Resources resources = this.getResources();
		int height = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
		int width = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
		AppLog.info("rendering %s", notificationImageUrl);
		// Loads straight into a bitmap sized to the large notification icon, and with disk and
		// memory caching turned off each message fetches the image afresh. Both listener callbacks
		// show the notification, so a failed load still produces one, just without an image.
		Glide
				.with(this.getApplicationContext())
				.asBitmap()
				.load(notificationImageUrl)
				.apply(MyGlideModule.getRequestOptions())
				.listener(new RequestListener<Bitmap>() {
					@Override
					public boolean onResourceReady(Bitmap resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
						AppLog.info("done rendering %d bytes", resource.getByteCount());
						messageHandler.showNotification(notification, resource, extras);
						// Returning false lets Glide go on to deliver the bitmap to the submitted
						// target as usual.
						return false;
					}

					@Override
					public boolean onLoadFailed(GlideException exception, Object model, Target target, boolean isFirstResource) {
						AppLog.error(exception, "error resolving notification image");
						messageHandler.showNotification(notification, null, extras);
						return false;
					}
				})
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.skipMemoryCache(true)
				.submit(width, height);
	}
}
