/*
 * Plays the host's part in one Robolectric run and prints the resulting system state instead of
 * asserting. It publishes an activity as UnityPlayer.currentActivity first, since the center reads
 * it. Then it creates a channel, posts a simple and a rich notification, and schedules one simple
 * notification a minute ahead. Finally it lists channels, posted notifications and alarms from the
 * system services. The test fails only if a call throws.
 */
package com.nornelin.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

/**
 * Does Unity's part: sets the current activity and calls AndroidNotificationsCenter as a game
 * would, then prints what the system holds. Run with mvn test -Dtest=UnityHostExample.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private static final String ICON = "android:drawable/sym_def_app_icon";

    @Test
    public void run() {
        // Must be set before any center call, because the center reads this field.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        AndroidNotificationsCenter.createNotificationsChannel("game", "Game", "Game events", NotificationManager.IMPORTANCE_DEFAULT);
        AndroidNotificationsCenter.showSimpleNotification("game", 1, "Daily reward", "Your reward is waiting", "reward", ICON, ICON);
        // Both background images are null, so the rich post uses only the three colors for its
        // backgrounds and texts.
        AndroidNotificationsCenter.showRichNotification("game", 2, "New match", "A friend invites you", "match", ICON, ICON, null, null, Color.DKGRAY, Color.WHITE, Color.LTGRAY);
        AndroidNotificationsCenter.scheduleSimpleNotification("game", 3, "Come back", "Your turn", "turn", ICON, ICON, System.currentTimeMillis() + 60_000);

        NotificationManager notificationManager = UnityPlayer.currentActivity.getSystemService(NotificationManager.class);
        for(NotificationChannel channel : notificationManager.getNotificationChannels()) {
            System.out.println("channel " + channel.getId() + ": " + channel.getName());
        }
        // Only the two immediate posts appear here. Scheduled id 3 shows up only in the alarm list
        // below.
        for(StatusBarNotification posted : notificationManager.getActiveNotifications()) {
            System.out.println("posted " + posted.getId() + ": " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE));
        }
        for(ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(UnityPlayer.currentActivity.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Date prints the trigger time in the machine's local time zone.
            System.out.println("alarm at " + new Date(alarm.getTriggerAtMs()));
        }
    }
}
