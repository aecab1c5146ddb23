/*
 * Checks that the messaging service turns each push message's data into a notification of its own.
 * Two messages are passed straight to onMessageReceived on a Robolectric-built service, and the
 * shadow notification manager then lists what was posted, in posting order.
 */
package com.miberix.fglfirebasemessagingservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FGLFirebaseMessagingServiceTest {
    /**
     * Only the data payload is set, and title and text are the keys the service is expected to
     * read.
     */
    private static RemoteMessage message(String title, String text) {
        return new RemoteMessage.Builder("game@push").addData("title", title).addData("text", text).build();
    }

    @Test
    public void eachMessageIsPostedUnderItsOwnId() {
        FGLFirebaseMessagingService service = Robolectric.setupService(FGLFirebaseMessagingService.class);

        service.onMessageReceived(message("Raid", "Your base is under attack"));
        service.onMessageReceived(message("Harvest", "Spice is ready"));

        List<Notification> shown = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Two entries mean that the second message did not replace the first, so each one was
        // posted under a different id.
        assertEquals(2, shown.size());
        assertEquals("Raid", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your base is under attack", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Spice is ready", shown.get(1).extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification should open the game: the content intent's component names
        // MessagingUnityPlayerActivity.
        assertEquals(MessagingUnityPlayerActivity.class.getName(),
                shadowOf(shown.get(1).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
