/*
 * Schedules local notifications for a Unity game through AlarmManager and posts them when the
 * alarm's broadcast reaches this receiver. setupNotification Base64-decodes the title and message
 * and packs them into a broadcast Intent along with icon names, flags and the current activity's
 * class name. It then sets an RTC_WAKEUP alarm `seconds` ahead and records the id in default
 * SharedPreferences as a JSON array. onReceive later builds the notification on channel
 * fgl_default, and tapping it reopens that activity. cancelPendingNotification and cancelAll
 * rebuild the matching PendingIntent by id to cancel alarms, and remove ids from the stored list.
 */
package com.miberix.unity_native_notifications;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class NotificationService extends BroadcastReceiver
{

	//Create Notification Channel on API >= 26
    private static final String sChannel = "fgl_default";
    /**
     * Channel ids created during this process. The set lives only in memory, so after a restart
     * the first call creates the channel again.
     */
    private static Set<String> channels = new HashSet<String>();
    /**
     * Does nothing below API 26, and then does not record the id either. Channels made here use
     * the default notification sound, green lights and a 1000 ms on/off vibration pattern.
     * importance is a NotificationManager.IMPORTANCE_* value. Requires UnityPlayer.currentActivity
     * to be non-null.
     */
    public static void createChannel(String id, String name, String description, int importance)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Recording the id here means createChannelIfNeeded skips later calls that use the
            // same id.
            channels.add(id);

            NotificationManager nm = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
            notificationChannel.setDescription(description);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{1000, 1000});
            // Once a channel exists, the system keeps its sound, light and vibration settings, so
            // changes to these values only affect new channel ids.
            nm.createNotificationChannel(notificationChannel);
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static void createChannelIfNeeded(String id, String name)
    {
        if (!channels.contains(id))
        {
            channels.add(id);

            // On first use the channel gets this name, and its description is
            // id + " notifications". Later calls with the same id are skipped for the life
            // of the process.
            createChannel(id, name, id + " notifications", NotificationManager.IMPORTANCE_DEFAULT);
        }
    }

    /**
     * id serves as both the alarm's request code and the shown notification's id. Calling again
     * with the same id updates the extras through FLAG_UPDATE_CURRENT, and the alarm is replaced
     * rather than added. For example, id 5 with seconds 3600 posts notification 5 about an hour
     * later.
     */
    public static void setupNotification(int id, String title, String message, int seconds)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The shared channel takes the decoded title of the first notification scheduled in
            // the process as its name.
            createChannelIfNeeded(sChannel, decodeBase64(title));
        }

		//STEP 1: setup alarm manager
        AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        // An explicit intent, so the alarm is delivered only to this receiver's onReceive.
        Intent inte = new Intent(UnityPlayer.currentActivity.getApplication(), NotificationService.class);
        //Messages and titles arrive base 64 encoded, so we decode them
        inte.putExtra("message", decodeBase64(message));
        inte.putExtra("title", decodeBase64(title));
        inte.putExtra("id", id);

        // These three flags are always true here; onReceive reads them with a default of false.
        inte.putExtra("sound", true);
        inte.putExtra("vibrate", true);
        inte.putExtra("lights", true);

        // Icons travel as drawable names and are resolved to resource ids only when the alarm
        // fires.
        inte.putExtra("l_icon", "notify_icon_big");
        inte.putExtra("s_icon", "notify_icon_small");

        //get unity activity name for future intents
        inte.putExtra("activity_name", UnityPlayer.currentActivity.getClass().getName());
		
        // Alarms are told apart by this request code (id); cancelPendingNotification must use the
        // same code to find this PendingIntent again.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, inte, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar cal = Calendar.getInstance();
        // A zero or negative value gives a time that has already passed, and AlarmManager then
        // delivers the alarm right away.
        cal.add(Calendar.SECOND, seconds);

        if (am != null)
        {
            // Since API 19, set() is inexact, so the system may deliver the alarm somewhat later
            // than cal's time.
            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
			
			//here we store IDs to cancel all pending notifications
            storeID(UnityPlayer.currentActivity, id);
        } else
        {
            System.out.println("fgl :: notification service :: error :: alarm manager = null");
        }
    }

    /**
     * A read-modify-write of the stored list that keeps each id at most once, so removeIds has no
     * duplicates to handle.
     */
    private static void storeID(Context _context, int id)
    {
        List<Integer> l_idsAlarms = getIds(_context);
		
        //First, check ID is not in the list
        if (!l_idsAlarms.contains(id))
        {
            l_idsAlarms.add(id);
            saveIdsInPreferences(_context, l_idsAlarms);
        }
    }

    /**
     * Runs when an alarm set by setupNotification fires. It rebuilds the notification entirely
     * from the Intent extras, because no in-memory state from scheduling is available here.
     */
    @Override
    public void onReceive(final Context context, Intent intent)
    {
        System.out.println("fgl :: notification service :: onReceive :: start");
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        String activity_name = intent.getStringExtra("activity_name");
        System.out.println("fgl :: notification service :: onReceive :: activityName = " + activity_name);

        try
        {
            System.out.println("fgl :: notification service :: onReceive :: try");
            // Resolves the activity class recorded by setupNotification; an unknown name ends in
            // the ClassNotFoundException catch.
            Class unityClassActivity = Class.forName(activity_name);

            if(notificationManager != null && unityClassActivity != null)
            {
                System.out.println("fgl :: notification service :: onReceive :: inside");

                //params
                String message = intent.getStringExtra("message");
                String title = intent.getStringExtra("title");
                String s_icon = intent.getStringExtra("s_icon");
                String l_icon = intent.getStringExtra("l_icon");
                Boolean sound = intent.getBooleanExtra("sound", false);
                Boolean vibrate = intent.getBooleanExtra("vibrate", false);
                Boolean lights = intent.getBooleanExtra("lights", false);
                // Defaults to 0 if the extra is missing; the value is reused as the id for notify.
                int id = intent.getIntExtra("id", 0);

                Resources r = context.getResources();
                Intent newIntent = new Intent(context, unityClassActivity);
                // The receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed
                // to start one from the notification.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Every notification shares request code 0. The intent carries no extras, so a tap
                // on any of them opens the same activity.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (contentIntent == null)
                {
                    System.out.println("fgl :: notification service :: error :: failed to get contentIntent");
                } else {
                    // Uses the fgl_default channel created in setupNotification; the channel id is
                    // ignored below API 26.
                    NotificationCompat.Builder n = new NotificationCompat.Builder(context, sChannel);

                    n.setContentIntent(contentIntent)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setContentTitle(title)
                            .setContentText(message);

                    if(message != null && message.length() > 0){
                        n.setTicker(message);
                    }

                    // A result of 0 means no such drawable exists. Without a small icon, nothing
                    // is built or posted, because build and notify sit inside the else branch.
                    int s_icon_resource = r.getIdentifier(s_icon, "drawable", context.getPackageName());

                    //small icon is required. 'setSmallIcon' is required before calling 'build'
                    if (s_icon_resource == 0)
                    {
                        System.out.println("fgl :: notification service :: error :: small icon not found, make sure that you have it in path ../res/drawable/notify_icon_small");
                    }
					else{
                        if(s_icon != null && s_icon.length() > 0)
                            n.setSmallIcon(s_icon_resource);

                        int l_icon_resource = r.getIdentifier(l_icon, "drawable", context.getPackageName());
                        if (l_icon_resource == 0)
                        {
                            System.out.println("fgl :: notification service :: error :: large icon not found, make sure that you have it in path ../res/drawable/notify_icon_big");
                        }else{
                            if(l_icon != null && l_icon.length() > 0)
                                n.setLargeIcon(BitmapFactory.decodeResource(r, l_icon_resource));
                        }

                        // On API 26 and above, the channel's settings decide sound, vibration and
                        // lights, so these three calls only take effect on older versions.
                        if (sound)
                        {
                            n.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        }
                        if (vibrate)
                        {
                            n.setVibrate(new long[]{1000, 1000});
                        }
                        if (lights)
                            n.setLights(Color.GREEN, 3000, 3000);

                        //Call extensions to modify the notification (f.e: setColor)
                        NotificationServiceExtensions.buildWithBackgroundColor(context, n, Color.RED);

                        Notification notification = n.build();
                        // Posting with an id already on screen replaces that notification instead
                        // of adding another.
                        notificationManager.notify(id, notification);

                        System.out.println("fgl :: notification service :: onReceive :: end");
                    }
                }
            }else{
                System.out.println("fgl :: notification service :: error :: notificationManager or unityClassActivity == null");
            }
        } catch (ClassNotFoundException e) {
            // Only a failed class lookup is caught here; in that case no notification is posted.
            e.printStackTrace();
            System.out.println("fgl :: notification service :: error :: catch = " + e.getLocalizedMessage());
        }
    }

    /**
     * Cancels the scheduled alarm for id but does not remove a notification already on screen.
     * Requires UnityPlayer.currentActivity to be non-null.
     */
    public static void cancelPendingNotification(int id)
	{
        System.out.println("fgl :: notification service :: cancelPendingNotification :: id = " + id);
		
        //STEP 1: we need the alarm manager to remove previous pending notifications
        Activity curActivity = UnityPlayer.currentActivity;
		
        AlarmManager alarmManager = (AlarmManager) curActivity.getSystemService(Context.ALARM_SERVICE);
		
        Intent alarmIntent = new Intent(curActivity, NotificationService.class);
		
        //STEP 2: create the same pending intent that we used before in order to cancel it
		//It's important no modifying the first two parameters (context, requestCode)
        PendingIntent pendingIntent = PendingIntent.getBroadcast(curActivity, id, alarmIntent, PendingIntent.FLAG_NO_CREATE);
		
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists; then only the stored
		// id list is updated below.
		if (pendingIntent != null && alarmManager != null)
		{
            // STEP 3: Cancel both the alarm and the pending intent
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();		
		}

        //STEP 4: remove from id list
        NotificationService.removeIds(curActivity, id);
    }

    /**
     * Works from a fresh copy of the stored ids, so the preference rewrites made by each
     * cancelPendingNotification call do not disturb the loop. For example, stored [3, 7] cancels
     * alarms 3 and 7 and leaves []. Afterwards, every notification the app is currently showing is
     * cleared.
     */
    public static void cancelAll()
    {
        List<Integer> lIds = getIds(UnityPlayer.currentActivity);
        for (int id : lIds)
        {
            cancelPendingNotification(id);
        }

        //this is important to clear all notifications which are currently shown in user bar
        NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            notificationManager.cancelAll();
        }
    }

    /**
     * Saves the list even when id is not found, which just writes it back unchanged.
     */
    private static void removeIds(Context context, int id)
    {
        List<Integer> lIds = getIds(context);
		
        for (int i = 0; i < lIds.size(); i++)
        {
            if (lIds.get(i) == id)
                lIds.remove(i);
        }
		
        saveIdsInPreferences(context, lIds);
    }

    /**
     * Returns a new, modifiable list on each call, so callers may edit it before passing it to
     * saveIdsInPreferences.
     */
    private static List<Integer> getIds(Context context)
    {
        List<Integer> alarmIds = new ArrayList<Integer>();
        try
        {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Key is package name plus sTagAlarms, as written in saveIdsInPreferences. A missing
            // key reads as an empty list. On a parse error, the ids read so far are returned.
            JSONArray jsonArray = new JSONArray(sharedPreferences.getString(context.getPackageName() + sTagAlarms, "[]"));
			
            for (int i = 0; i < jsonArray.length(); i++)
            {
                alarmIds.add(jsonArray.getInt(i));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return alarmIds;
    }

    /**
     * Suffix for the preference key, giving "<package name>:fgl_alarms".
     */
    private static final String sTagAlarms = ":fgl_alarms";
    /**
     * Replaces the whole stored list with a JSON array string; for example, ids 3 and 7 become
     * "[3,7]". apply() updates memory at once and writes to disk in the background, so a following
     * getIds call already sees the new list.
     */
    private static void saveIdsInPreferences(Context context, List<Integer> ids)
    {
        // Save to storage
        JSONArray jsonArray = new JSONArray();
        for (int idAlarm : ids)
        {
            jsonArray.put(idAlarm);
        }
		
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(context.getPackageName() + sTagAlarms, jsonArray.toString());
        editor.apply();
    }

    /**
     * Returns null or empty input unchanged. If decoding fails, the exception is printed and the
     * original encoded text is returned as is. Decoded bytes are turned into text with the
     * platform default charset.
     */
    private static String decodeBase64(String content)
    {
        if (content != null && !content.isEmpty())
        {
            try
            {
                content = new String (Base64.decode(content, Base64.DEFAULT));
            }
            catch (Throwable ex)
            {
                ex.printStackTrace();
            }
        }
        return content;
    }
}
