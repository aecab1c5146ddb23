package com.miberix.unity_native_notifications;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

public class NotificationServiceExtensions
{
    //Sets the notification's background colour, an ARGB value
    public static void buildWithBackgroundColor(Context context, NotificationCompat.Builder builder, int color)
    {
        builder.setColor(color);
    }
}
