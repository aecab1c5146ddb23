/*
 * Verifies NotificationService's static API and its broadcast receiver under Robolectric by
 * inspecting emulated Android state rather than return values. launchGame runs before each test to
 * start the game activity and fetch the alarm and notification managers. The helpers then read the
 * scheduled alarms, the intents their PendingIntents carry, and the id list kept in default shared
 * preferences. Alarm tests schedule a notification, send its PendingIntent and drain the main
 * looper before checking what was posted.
 */
package com.miberix.unity_native_notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.MessagingUnityPlayerActivity;

import java.lang.reflect.Field;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private Application app;
    private AlarmManager alarmManager;
    private NotificationManager notificationManager;

    @Before
    public void launchGame() {
        // Setup runs onCreate, which sets UnityPlayer.currentActivity before any test body runs.
        Robolectric.buildActivity(MessagingUnityPlayerActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes());
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(alarmManager).getScheduledAlarms();
    }

    private static Intent intentOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /**
     * Null when nothing has been stored, otherwise a bracketed list such as [1,2].
     */
    private String storedIds() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString(app.getPackageName() + ":fgl_alarms", null);
    }

    @Test
    public void createChannelMakesTheGivenChannel() {
        NotificationService.createChannel("news", "News", "Daily news", NotificationManager.IMPORTANCE_HIGH);

        NotificationChannel channel = notificationManager.getNotificationChannel("news");
        assertEquals("News", channel.getName());
        assertEquals("Daily news", channel.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
    }

    @Test
    public void setupNotificationSchedulesDecodedAlarmAndStoresId() throws Exception {
        // Clears the private static channels set through reflection, so entries left by earlier
        // calls cannot affect the fgl_default channel this call is expected to create.
        Field channels = NotificationService.class.getDeclaredField("channels");
        channels.setAccessible(true);
        ((Set<?>) channels.get(null)).clear();
        long now = System.currentTimeMillis();

        NotificationService.setupNotification(7, encode("Title"), encode("Message"), 60);

        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(1, alarms().size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The delay is in seconds: 60 becomes a trigger 60000 ms past now, with 5000 ms of slack
        // for the time spent scheduling.
        assertTrue(Math.abs(alarm.triggerAtTime - now - 60000) < 5000);
        assertEquals("Title", intentOf(alarm).getStringExtra("title"));
        assertEquals("Message", intentOf(alarm).getStringExtra("message"));
        assertEquals("[7]", storedIds());
        // The default channel is expected to take the first notification's title as its name.
        assertEquals("Title", notificationManager.getNotificationChannel("fgl_default").getName());
    }

    @Test
    public void setupNotificationKeepsPlainTextAndOneAlarmPerId() {
        // "Hello" is passed without encoding and is expected back unchanged; scheduling id 7 again
        // at 120 s replaces its alarm, which leaves one alarm and one stored id.
        NotificationService.setupNotification(7, "Hello", encode("Message"), 60);
        NotificationService.setupNotification(7, "Hello", encode("Message"), 120);

        assertEquals(1, alarms().size());
        assertEquals("Hello", intentOf(alarms().get(0)).getStringExtra("title"));
        assertEquals("[7]", storedIds());
    }

    @Test
    public void firedAlarmPostsTheNotification() throws Exception {
        NotificationService.setupNotification(3, encode("Title"), encode("Message"), 0);

        // Sending the PendingIntent queues the broadcast, and idling the main looper delivers it
        // so that the receiver posts under id 3.
        alarms().get(0).operation.send();
        ShadowLooper.idleMainLooper();

        Notification notification = shadowOf(notificationManager).getNotification(3);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Message", notification.extras.getString(Notification.EXTRA_TEXT));
        // The small icon is expected to be the app's notify_icon_small drawable, looked up by
        // name, and the colour 0xffff0000.
        assertEquals(app.getResources().getIdentifier("notify_icon_small", "drawable", app.getPackageName()),
                notification.getSmallIcon().getResId());
        assertEquals(0xffff0000, notification.color);
    }

    @Test
    public void missingSmallIconPostsNothingButMissingLargeIconStillPosts() {
        // Calls onReceive directly with the extras it uses: the target activity, the small and
        // large icon names, and the id.
        Intent intent = new Intent(app, NotificationService.class)
                .putExtra("activity_name", MessagingUnityPlayerActivity.class.getName())
                .putExtra("s_icon", "no_such_icon")
                .putExtra("l_icon", "notify_icon_big")
                .putExtra("id", 5);

        // An unknown small icon name posts nothing; the same intent, with putExtra overwriting
        // only the icons, does post when the small icon exists even though the large one does not.
        new NotificationService().onReceive(app, intent);
        assertEquals(0, shadowOf(notificationManager).size());

        new NotificationService().onReceive(app, intent.putExtra("s_icon", "notify_icon_small").putExtra("l_icon", "no_such_icon"));
        assertEquals(1, shadowOf(notificationManager).size());
    }

    @Test
    public void cancelPendingNotificationRemovesOnlyThatId() {
        NotificationService.setupNotification(1, encode("One"), encode("First"), 60);
        NotificationService.setupNotification(2, encode("Two"), encode("Second"), 60);

        // An id that was never scheduled changes nothing: both alarms and [1,2] remain.
        NotificationService.cancelPendingNotification(99);
        assertEquals(2, alarms().size());
        assertEquals("[1,2]", storedIds());

        // Only id 1's alarm and stored entry go, and the remaining alarm's intent still carries id
        // 2.
        NotificationService.cancelPendingNotification(1);
        assertEquals(1, alarms().size());
        assertEquals(2, intentOf(alarms().get(0)).getIntExtra("id", 0));
        assertEquals("[2]", storedIds());
    }

    @Test
    public void cancelAllLeavesNothingScheduledStoredOrShown() throws Exception {
        NotificationService.setupNotification(1, encode("One"), encode("First"), 0);
        NotificationService.setupNotification(2, encode("Two"), encode("Second"), 60);
        // The first listed alarm is fired so that one notification is showing before cancelAll.
        alarms().get(0).operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(notificationManager).size());

        NotificationService.cancelAll();

        assertTrue(alarms().isEmpty());
        // After cancelAll an empty list, [], is expected to stay stored rather than the key being
        // removed, and the shown notification is expected to be cleared too.
        assertEquals("[]", storedIds());
        assertEquals(0, shadowOf(notificationManager).size());
    }
}
