/*
 * Turns an alarm broadcast from MyNotifier into a visible notification that opens the app when
 * tapped. It reads the extras that notify stored, creates a notification channel keyed by the
 * notificationId, and posts the notification.
 */
package org.qtproject.qt.android.bindings;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import com.gsoftteam.solitairemobile.R;

public class MyNotifierReceiver extends BroadcastReceiver
{
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            PendingIntent pIntent;
            Notification.Builder nBuilder;
            int iColor = Color.GREEN;

            // If the launch intent cannot be resolved, the dereference on the next line throws,
            // the exception is printed, and no notification appears.
            Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage("com.gsoftteam.solitairemobile");

            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            // Every notification uses request code 0 here, so with FLAG_UPDATE_CURRENT they all
            // share one launch PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            else
                pIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            final NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel nChannel;

            // When the soundOn extra is absent, sound defaults to on.
            boolean playChallengeSound = intent.getBooleanExtra("soundOn", true);

            if(playChallengeSound) {
                // The channel id is the notificationId as text: for example, 7 gives channel "7",
                // and a missing id gives "0". Re-creating an existing channel does not change its
                // importance or sound, so the first soundOn value used for a given id stays in
                // effect.
                nChannel = new NotificationChannel(Integer.toString(intent.getIntExtra("notificationId", 0)), intent.getStringExtra("channelName"), NotificationManager.IMPORTANCE_DEFAULT);

                AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

                nChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), attributes);
            }
            else {
                nChannel = new NotificationChannel(Integer.toString(intent.getIntExtra("notificationId", 0)), intent.getStringExtra("channelName"), NotificationManager.IMPORTANCE_LOW);
            }

            nManager.createNotificationChannel(nChannel);

            nBuilder = new Notification.Builder(context, nChannel.getId());

            // setAutoCancel removes the notification once the user taps it.
            nBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("message"))
                .setColor(iColor)
                .setContentIntent(pIntent)
                .setAutoCancel(true);

            Log.d("Solitaire Mobile: Android", "onReceive() " + intent.getStringExtra("message") + " " + intent.getStringExtra("title"));

            // Posting with the fixed id 0 replaces any notification this receiver showed earlier,
            // whatever its notificationId.
            nManager.notify(0, nBuilder.build());

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
