/*
 * Feeds data messages to the messaging service and inspects what it posts through the shadow
 * NotificationManager. A message carries a title and a description holding JSON whose
 * "information" field becomes the notification text. A description that isn't JSON, or JSON
 * without that field, posts nothing.
 */
package com.fenvetra.dial4242.owner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Map;

public class MyFirebaseMessagingServiceTest extends AppTestBase {

    /**
     * Builds a data-only message with the two keys the service reads.
     */
    static RemoteMessage message(String title, String description) {
        return new RemoteMessage(Map.of("title", title, "description", description));
    }

    @Test
    public void dataMessagesBecomeNotificationsThatOpenTheSplashScreen() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        ShadowNotificationManager manager = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        // notifyID is static and grows with each posted notification, so ids are taken relative to
        // its value before this test: the two messages land at first and first + 1.
        int first = MyFirebaseMessagingService.notifyID;
        service.onMessageReceived(message("Trip completed", "{\"information\":\"CRN100113 reached the hospital\"}"));
        service.onMessageReceived(message("Policy expiring", "{\"information\":\"MH12AB1011 expires in 5 days\"}"));

        Notification n = manager.getNotification(first);
        assertEquals("my_package_channel_1", n.getChannelId());
        assertEquals("Trip completed", shadowOf(n).getContentTitle().toString());
        assertEquals("CRN100113 reached the hospital", shadowOf(n).getContentText().toString());
        // Tapping the notification opens the splash screen.
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Policy expiring", shadowOf(manager.getNotification(first + 1)).getContentTitle().toString());
    }

    @Test
    public void aMalformedMessageIsDropped() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        ShadowNotificationManager manager = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        service.onMessageReceived(message("Trip completed", "reached the hospital"));
        // Plain text and JSON lacking "information" are both dropped.
        service.onMessageReceived(message("Trip completed", "{\"message\":\"reached the hospital\"}"));
        assertEquals(0, manager.size());
    }
}
