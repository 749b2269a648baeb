package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.firebase.messaging.RemoteMessage;
import com.rentaVel.customLauncher.data.AppDataManager;

/**
 * Turns push messages into notifications through the app's NotificationHelper. The server offers
 * no endpoint to register a push token, so a new token is only logged.
 */
public final class PushMessageHandler {

    private static PushMessageHandler instance;

    private final AppDataManager manager;

    private PushMessageHandler(AppDataManager manager) {
        this.manager = manager;
    }

    public static synchronized PushMessageHandler getInstance(AppDataManager manager) {
        if (instance == null) {
            instance = new PushMessageHandler(manager);
        }
        return instance;
    }

    public void updateToken(String token) {
        AppLog.info("push token updated; no server endpoint registers it");
    }

    public void showNotification(RemoteMessage.Notification notification, @Nullable Bitmap image, @Nullable Bundle extras) {
        manager.getNotificationHelper().showPushNotification(notification.getTitle(), notification.getBody(), image, extras);
    }
}
