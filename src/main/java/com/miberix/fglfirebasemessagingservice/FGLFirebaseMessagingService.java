/*
 * Turns each incoming Firebase data message into a status-bar notification that opens
 * MessagingUnityPlayerActivity when tapped. The title and text come from the message's "title" and
 * "text" data keys. The drawables notify_icon_small and notify_icon_big are looked up by name at
 * run time. NotificationID hands out a number that serves as both the notification id and the
 * PendingIntent request code, so each message posts its own entry instead of replacing the
 * previous one.
 */
package com.miberix.fglfirebasemessagingservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Intercepts Firebase messages and shows them as UI notifications
 * with a title, text, a large image and a small image.
 */
public class FGLFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        Log.d(TAG, "onMessageReceived: +++");

        Intent i = new Intent(getApplicationContext(), MessagingUnityPlayerActivity.class);
        Resources r = getApplicationContext().getResources();

        // A missing data key yields null; a null text is passed to the builder as is and only
        // skips the ticker below.
        String msg = message.getData().get("text");
        String title = message.getData().get("title");

        String s_icon = "notify_icon_small";
        String l_icon = "notify_icon_big";

        // Each call gets a new request code, so every notification keeps its own PendingIntent
        // instead of one shared intent being updated by FLAG_UPDATE_CURRENT.
        int notificationID = NotificationID.getID();

        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationID, i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getApplicationContext())
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true)

                        //Sets a bigger content for this notification
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))

                        .setContentIntent(pendingIntent);

        if(msg != null && msg.length() > 0){
            builder.setTicker(msg);
        }


        // getIdentifier returns 0 when the app package has no drawable of that name. In that case
        // nothing is posted at all, because building and notifying only happen in the else branch.
        int s_icon_resource = r.getIdentifier(s_icon, "drawable", getApplicationContext().getPackageName());
        if (s_icon_resource == 0) {
            System.out.println("fgl :: notification service :: error :: small icon not found, make sure that you have it in path ../res/drawable/notify_icon_small");
        } else {
            builder.setSmallIcon(s_icon_resource);
            int l_icon_resource = r.getIdentifier(l_icon, "drawable", getApplicationContext().getPackageName());

            // The large icon is optional; a missing one is only logged and the notification is
            // still posted.
            if (l_icon_resource == 0) {
                System.out.println("fgl :: notification service :: error :: large icon not found, make sure that you have it in path ../res/drawable/notify_icon_big");
            } else {
                builder.setLargeIcon(BitmapFactory.decodeResource(r, l_icon_resource));
            }

            builder.setVibrate(new long[]{100, 100});

            NotificationManager mNotificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

            if (mNotificationManager != null) {
                Notification notification = builder.build();
                mNotificationManager.notify(notificationID, notification);
            }
        }
    }

    /**
     * A process-wide counter that starts at 0 whenever the process starts, so ids can repeat
     * across restarts.
     */
    public static class NotificationID {
        private final static AtomicInteger counter = new AtomicInteger(0);

        public static int getID() {
            // incrementAndGet is atomic, so concurrent messages get distinct ids; the first id is
            // 1, then 2, and so on.
            return counter.incrementAndGet();
        }
    }
}
