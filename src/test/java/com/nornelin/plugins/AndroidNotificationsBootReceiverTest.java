/*
 * Checks under Robolectric that a BOOT_COMPLETED broadcast rebuilds state from storage alone. One
 * channel and two simple notifications are written straight to AndroidNotificationsStorage: one is
 * due in a minute and one is already past. The broadcast is then sent and the main looper drained.
 * The test then requires exactly one alarm at the future time, the channel registered with the
 * system, and only the future entry left in storage.
 */
package com.nornelin.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.nornelin.plugins.wrappers.NotificationChannelWrapper;
import com.nornelin.plugins.wrappers.NotificationWrapper;
import com.nornelin.plugins.wrappers.SimpleNotificationWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidNotificationsBootReceiverTest {
    @Test
    public void bootCompletedRestoresFutureAlarmsAndChannelsAndDropsExpiredEntries() {
        Application context = RuntimeEnvironment.getApplication();
        NotificationChannelWrapper channel = new NotificationChannelWrapper();
        channel.id = "news";
        channel.name = "News";
        channel.importance = NotificationManager.IMPORTANCE_DEFAULT;
        AndroidNotificationsStorage.addOrReplaceNotificationChannel(context, channel);
        long inOneMinute = System.currentTimeMillis() + 60_000;
        AndroidNotificationsStorage.addOrReplaceNotification(context, notification(1, inOneMinute));
        // A fire time one second in the past makes this entry expired, so the assertions expect it
        // to be neither scheduled nor kept.
        AndroidNotificationsStorage.addOrReplaceNotification(context, notification(2, System.currentTimeMillis() - 1000));

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered through the main looper. Without idling it, onReceive has not
        // run and every assertion below would see empty state.
        shadowOf(Looper.getMainLooper()).idle();

        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // The alarm must trigger at exactly the stored fire time, with no offset added.
        assertEquals(inOneMinute, alarms.get(0).getTriggerAtMs());
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel("news"));
        List<NotificationWrapper> stored = AndroidNotificationsStorage.getAllNotifications(context);
        assertEquals(1, stored.size());
        assertEquals(1, stored.get(0).getId());
    }

    private static SimpleNotificationWrapper notification(int id, long fireTime) {
        SimpleNotificationWrapper notification = new SimpleNotificationWrapper();
        notification.channelId = "news";
        notification.id = id;
        notification.title = "Title";
        // Both icons name a framework drawable that resolves, so these wrappers do not hit the
        // missing-icon null return.
        notification.smallIcon = "android:drawable/sym_def_app_icon";
        notification.largeIcon = "android:drawable/sym_def_app_icon";
        notification.fireTime = fireTime;
        return notification;
    }
}
