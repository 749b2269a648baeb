/*
 * Checks that the Firebase messaging service turns a received message into a system notification,
 * with a local MockWebServer serving the notification image. message builds the Bundle that a
 * RemoteMessage wraps, and awaitNotifications polls Robolectric's shadow NotificationManager. The
 * single test sends three messages, in order, to one service instance: a data-only message that
 * must post nothing, one whose image loads, and one whose image request fails.
 */
package com.rentaVel.customLauncher.data.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.rentaVel.customLauncher.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessageServiceTest {

    @Rule
    public final AppHost host = new AppHost();

    /**
     * A message as Firebase hands it to the service: the notification block in "gcm.n." keys,
     * the data payload beside it.
     */
    private static RemoteMessage message(String title, String image) {
        Bundle wire = new Bundle();
        // The message id is built from the title, so each message gets its own id; a data-only
        // message gets "0:null".
        wire.putString("google.message_id", "0:" + title);
        // orderId sits outside the notification block, so even the data-only message carries it.
        wire.putString("orderId", "4711");
        // A null title leaves out the whole "gcm.n." block, which makes the message data-only.
        if (title != null) {
            wire.putString("gcm.n.e", "1");
            wire.putString("gcm.n.title", title);
            wire.putString("gcm.n.body", "Your order has shipped");
            if (image != null) wire.putString("gcm.n.image", image);
        }
        return new RemoteMessage(wire);
    }

    /**
     * Polls until at least count notifications are posted, then returns all of them, so callers
     * can index the one they expect.
     */
    private List<Notification> awaitNotifications(int count) {
        NotificationManager manager = host.app().getSystemService(NotificationManager.class);
        // The notification is not expected to be posted by the time onMessageReceived returns, so
        // the condition is polled instead of checked once.
        AppHost.await(count + " notifications", () -> shadowOf(manager).getAllNotifications().size() >= count);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void aMessageBecomesANotificationWithItsImageOrWithoutItWhenTheImageFailsToLoad() throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        try (MockWebServer images = new MockWebServer()) {
            // MockWebServer answers in enqueue order, not by path: the first image request gets
            // the PNG and the second gets 404, so the message order below decides which image
            // fails.
            images.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())).setHeader("Content-Type", "image/png"));
            images.enqueue(new MockResponse().setResponseCode(404));
            FirebaseMessageService service = Robolectric.buildService(FirebaseMessageService.class).create().get();

            service.onMessageReceived(message(null, null));
            AppHost.idle();
            // idle runs pending work first, so zero here means nothing was posted at all, not that
            // posting is still under way.
            assertEquals(0, shadowOf(host.app().getSystemService(NotificationManager.class)).size());

            service.onMessageReceived(message("Shipped", images.url("/parcel.png").toString()));
            Notification shipped = awaitNotifications(1).get(0);
            assertEquals("Shipped", shipped.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Your order has shipped", shipped.extras.getString(Notification.EXTRA_TEXT));
            assertNotNull(shipped.getLargeIcon());
            // The notification's tap intent carries the data payload's orderId.
            assertEquals("4711", shadowOf(shipped.contentIntent).getSavedIntent().getStringExtra("orderId"));

            service.onMessageReceived(message("Delayed", images.url("/missing.png").toString()));
            Notification delayed = awaitNotifications(2).get(1);
            assertEquals("Delayed", delayed.extras.getString(Notification.EXTRA_TITLE));
            // A failed image load still posts the notification, just without a large icon.
            assertNull(delayed.getLargeIcon());
        }
    }
}
