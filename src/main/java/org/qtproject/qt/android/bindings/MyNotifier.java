/*
 * Schedules and cancels delayed local notifications through AlarmManager. notify stores the
 * notification fields as extras on a broadcast to MyNotifierReceiver and sets a one-shot alarm,
 * and cancelNotification rebuilds the matching PendingIntent to remove that alarm. Both methods
 * build the PendingIntent from the same receiver class and the notificationId request code, and
 * that shared identity is what lets the cancel find the alarm.
 */
package org.qtproject.qt.android.bindings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class MyNotifier
{
    /**
     * No extras are added here because PendingIntent matching ignores extras; the receiver class
     * and the request code alone identify the alarm that notify set. FLAG_IMMUTABLE is added from
     * Android 12 onward, where a mutability flag is required.
     */
    public static void cancelNotification(Context context, int notificationId)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, MyNotifierReceiver.class);

        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        pendingIntent.cancel();
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Scheduling again with the same notificationId replaces the earlier alarm, because the
     * PendingIntent matches and FLAG_UPDATE_CURRENT refreshes its extras. timeUntilMilliSeconds is
     * an int, so the delay tops out near 24.8 days; for example, 3600000 fires one hour from now.
     */
    public static void notify(Context context, int notificationId, String channelName, String title, String message, boolean soundOn, int timeUntilMilliSeconds)
    {
        try {
            Intent intent = new Intent(context, MyNotifierReceiver.class);

            intent.putExtra("notificationId", notificationId);
            intent.putExtra("channelName", channelName);
            intent.putExtra("title", title);
            intent.putExtra("message", message);
            intent.putExtra("soundOn", soundOn);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Log.d("Solitaire Mobile: Android", "MyNotifier-notify-setUpAlarm" + title + " " + message + " " + timeUntilMilliSeconds);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // RTC measures wall-clock time and does not wake a sleeping device, so the
                // one-shot broadcast can arrive after the requested moment.
                alarmManager.set(
                        AlarmManager.RTC,
                        System.currentTimeMillis() + timeUntilMilliSeconds, // Current time plus the delay in milliseconds.
                        PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                );
            }
            else
            {
                alarmManager.set(
                        AlarmManager.RTC,
                        System.currentTimeMillis() + timeUntilMilliSeconds, // Current time plus the delay in milliseconds.
                        PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                );
            }

        }
        catch(Exception e)
        {
            // Failures are only printed; the caller receives no signal.
            e.printStackTrace();
        }
    }

}
