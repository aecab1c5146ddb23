/*
 * Drives the notification code from start to finish under Robolectric, acting as the game, the
 * alarm system and the push service, and prints the emulated Android state after each stage
 * instead of asserting. The one test walks a fixed order: launch the activity, create a channel,
 * schedule two Base64-encoded notifications, fire one alarm, cancel one and then all, and finally
 * feed two push messages to the messaging service.
 */
package com.miberix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.miberix.fglfirebasemessagingservice.FGLFirebaseMessagingService;
import com.miberix.unity_native_notifications.NotificationService;

import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the host's part, as Unity, Android and Firebase would, and prints what Android holds
 * after each step. Run it with: mvn -B test -Dtest=NotificationsExample
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsExample {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Base64 of the platform-default bytes, the form in which setupNotification takes its title
     * and message.
     */
    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes());
    }

    /**
     * Dumps every channel, then every scheduled alarm with the id, title and message extras of its
     * PendingIntent's intent, then the id list stored under the package name plus ":fgl_alarms"
     * ("(none)" if absent), then each active notification with its colour in hex.
     */
    private void print(String step) {
        System.out.println("== " + step);
        for (NotificationChannel channel : notificationManager.getNotificationChannels()) {
            System.out.println("channel " + channel.getId() + ": " + channel.getName() + " / " + channel.getDescription());
        }
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            System.out.println("alarm id " + intent.getIntExtra("id", 0) + " type " + alarm.type + " at " + alarm.triggerAtTime
                    + ": " + intent.getStringExtra("title") + " / " + intent.getStringExtra("message"));
        }
        System.out.println("stored ids " + PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getPackageName() + ":fgl_alarms", "(none)"));
        for (StatusBarNotification shown : notificationManager.getActiveNotifications()) {
            Notification notification = shown.getNotification();
            System.out.println("notification " + shown.getId() + ": " + notification.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getString(Notification.EXTRA_TEXT) + ", colour " + Integer.toHexString(notification.color));
        }
    }

    @Test
    public void run() throws Exception {
        // Setup runs onCreate, which sets UnityPlayer.currentActivity before any call below.
        Robolectric.buildActivity(MessagingUnityPlayerActivity.class).setup();
        print("1. game started");

        NotificationService.createChannel("events", "Events", "Game events", NotificationManager.IMPORTANCE_HIGH);
        // Delays are in seconds: 0 fires at once, and 3600 puts the trigger 3,600,000 ms past now.
        NotificationService.setupNotification(1, encode("Harvest done"), encode("Your spice harvester is full"), 0);
        NotificationService.setupNotification(2, encode("Raid"), encode("Enemies approach your base"), 3600);
        print("2. channel created, two notifications scheduled");

        // Sends only the PendingIntent whose saved intent carries id 1, as that alarm going off
        // would, so id 2 stays scheduled.
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", 0) == 1) {
                alarm.operation.send();
            }
        }
        // The broadcast is delivered on the main looper, so the looper must be drained before step
        // 3 can show the posted notification.
        ShadowLooper.idleMainLooper();
        print("3. alarm of id 1 fired");

        NotificationService.cancelPendingNotification(2);
        print("4a. id 2 cancelled");
        NotificationService.cancelAll();
        print("4b. all cancelled");

        // Each push message carries title and text as data only, and both messages are expected to
        // show as separate notifications at step 5.
        FGLFirebaseMessagingService service = Robolectric.setupService(FGLFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("game@push").addData("title", "Event").addData("text", "Double spice weekend").build());
        service.onMessageReceived(new RemoteMessage.Builder("game@push").addData("title", "Update").addData("text", "New units arrived").build());
        print("5. two push messages received");
    }
}
