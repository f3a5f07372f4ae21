/*
 * Posts a notification built from the broadcast's extras "title", "message", "channelName",
 * "notificationId" and "soundOn". Tapping the notification opens the app's launcher activity.
 */
package org.qtproject.qt5.android.bindings;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import com.gsoftteam.solitairemobile.R;

public class MyNotifierReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.gsoftteam.solitairemobile");
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent contentIntent;

        // With request code 0 and FLAG_UPDATE_CURRENT, every broadcast reuses one PendingIntent
        // and replaces its extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // на Android 12 задан режим неподвижности - надо уточнить что нужен флаг
            contentIntent = PendingIntent.getActivity(
                    context, 0,
                    launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        } else {
            // старый вариант обычный
            contentIntent = PendingIntent.getActivity(
                    context, 0,
                    launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder notification;
        // Sound stays on when the extra is absent.
        boolean soundOn = intent.getBooleanExtra("soundOn", true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel id is the notificationId extra as text, "0" when the extra is missing.
            // Muted requests get low importance, but an existing channel keeps the importance it
            // was created with.
            NotificationChannel channel = new NotificationChannel(Integer.toString(intent.getIntExtra("notificationId", 0)),
                    intent.getStringExtra("channelName"), soundOn ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(channel);
            notification = new Notification.Builder(context, channel.getId());
        }
        else{
            // Before API 26 there are no channels, so sound is controlled only through setSound
            // below.
            notification = new Notification.Builder(context);
        }

        notification
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon  ))

                .setSmallIcon(R.mipmap.notification_small_icon )

                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("message"))

                .setColor(0xFF444444)

                .setContentIntent(contentIntent)
                .setAutoCancel(true)  // clears the event on touch
        ;
        if(soundOn){
            // On API 26 and above the channel's importance decides whether a sound plays.
            notification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        // A fixed id of 0 makes each notification replace the previous one, whatever the
        // notificationId extra says.
        int notificationId = 0;
        mNotificationManager.notify(notificationId, notification.build());
    }
}
