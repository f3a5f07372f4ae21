package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.gsoftteam.solitairemobile.R;

import org.junit.Test;
import org.qtproject.QtTestCase;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class NotificationsTest extends QtTestCase {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void notifySchedulesOneAlarmPerIdAndCancelRemovesIt() {
        MyNotifier.notify(context, 7, "Daily", "First", "Play today", true, 60000);
        long before = System.currentTimeMillis();
        MyNotifier.notify(context, 7, "Daily", "Second", "Play now", false, 120000);
        long after = System.currentTimeMillis();

        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 120000 && alarm.triggerAtTime <= after + 120000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyNotifierReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(7, intent.getIntExtra("notificationId", 0));
        assertEquals("Daily", intent.getStringExtra("channelName"));
        assertEquals("Second", intent.getStringExtra("title"));
        assertEquals("Play now", intent.getStringExtra("message"));
        assertEquals(false, intent.getBooleanExtra("soundOn", true));

        MyNotifier.cancelNotification(context, 7);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    private Notification fire(boolean soundOn) {
        MyNotifier.notify(context, 7, "Daily", "Your game", "Come back", soundOn, 0);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        return shadowOf(notifications).getNotification(0);
    }

    @Test
    public void theAlarmPostsANotificationThatOpensTheApp() {
        Notification notification = fire(true);
        assertEquals("Your game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MySplashScreenActivity.class.getName(), open.getComponent().getClassName());

        NotificationChannel channel = notifications.getNotificationChannel("7");
        assertEquals("Daily", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
    }

    @Test
    public void withoutSoundTheChannelIsQuiet() {
        fire(false);
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel("7").getImportance());
    }
}
