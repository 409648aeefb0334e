/*
 * Turns notification wrappers into system notifications, either posted immediately or delivered
 * later through an AlarmManager broadcast to AndroidNotificationsPublisher. Scheduled wrappers and
 * all channels are mirrored in AndroidNotificationsStorage. That lets restoreNotifications
 * recreate channels first and then re-arm every unexpired alarm. Showing and scheduling both
 * require API 28+ through IsPhoneValidForNotifications.
 */
package com.nornelin.plugins;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.nornelin.plugins.wrappers.NotificationChannelWrapper;
import com.nornelin.plugins.wrappers.NotificationWrapper;

import java.util.List;

public class AndroidNotificationsManager {

    public static void createNotificationsChannel(NotificationChannelWrapper channelWrapper, Context context) {
        // Notification channels exist only from API 26; below that the wrapper is still stored.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelWrapper.id, channelWrapper.name, channelWrapper.importance);
            channel.setDescription(channelWrapper.description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        AndroidNotificationsStorage.addOrReplaceNotificationChannel(context, channelWrapper);
    }

    public static void showNotification(NotificationWrapper wrapper, Context context) {
        if (!IsPhoneValidForNotifications()) {
            return;
        }

        // createNotification returns null when a required icon resource is missing, and the
        // request is then dropped without error.
        Notification notification = wrapper.createNotification(context);
        if(notification != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(wrapper.getId(), notification);
        }
    }

    public static void scheduleNotification(NotificationWrapper wrapper, Context context) {
        // Checked before the API gate, so an expired wrapper returns early on every version.
        if(wrapper.isExpired()) {
            return;
        }

        if (!IsPhoneValidForNotifications()) {
            return;
        }

        // The notification is built now and parcelled into the alarm intent, so its content is
        // fixed at scheduling time.
        Notification notification = wrapper.createNotification(context);
        if(notification != null) {
            scheduleNotification(notification, wrapper.getId(), wrapper.getFireTime(), context);
            // Stored only after the alarm is set, so storage never lists a wrapper whose
            // notification failed to build.
            AndroidNotificationsStorage.addOrReplaceNotification(context, wrapper);
        }
    }

    /**
     * The notification id doubles as the PendingIntent request code, giving each id its own alarm.
     * With FLAG_UPDATE_CURRENT, rescheduling an id replaces the previous alarm's extras instead of
     * adding a second alarm.
     */
    private static void scheduleNotification(Notification notification, int id, long timeInMs, Context context) {
        Intent notificationIntent = new Intent(context, AndroidNotificationsPublisher.class);
        notificationIntent.putExtra(AndroidNotificationsPublisher.NOTIFICATION_ID, id);
        notificationIntent.putExtra(AndroidNotificationsPublisher.NOTIFICATION, notification);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP reads timeInMs as epoch wall-clock time and wakes the device. set() is
        // inexact on modern Android, so delivery may be delayed.
        manager.set(AlarmManager.RTC_WAKEUP, timeInMs, alarmIntent);
    }

    public static void cancelNotifications(Context context) {
        List<NotificationWrapper> notifications = AndroidNotificationsStorage.getAllNotifications(context);
        // Each cancelNotification call also removes that id from storage; the final clear still
        // empties anything left over.
        for(NotificationWrapper notification : notifications) {
            cancelNotification(notification.getId(), context);
        }
        AndroidNotificationsStorage.clearNotifications(context);
    }

    public static void cancelNotification(int id, Context context) {
        Intent notificationIntent = new Intent(context, AndroidNotificationsPublisher.class);
        // This intent has no extras but still matches the scheduled one. PendingIntent matching
        // ignores extras, so only the component, request code and flags must agree.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Cancels the alarm but does not remove a notification that has already been posted.
        manager.cancel(alarmIntent);

        AndroidNotificationsStorage.removeNotification(context, id);
    }

    /**
     * Channels are recreated before notifications so that scheduled notifications find their
     * channel on API 26+.
     */
    public static void restoreNotifications(Context context) {
        List<NotificationChannelWrapper> channels = AndroidNotificationsStorage.getNotificationChannels(context);
        for(NotificationChannelWrapper channel : channels) {
            createNotificationsChannel(channel, context);
        }
        List<NotificationWrapper> notifications = AndroidNotificationsStorage.getAllNotifications(context);
        for(NotificationWrapper notification : notifications) {
            // Expired entries are discarded rather than fired late.
            if(notification.isExpired()) {
                AndroidNotificationsStorage.removeNotification(context, notification.getId());
            }
            else {
                // Re-scheduling goes through the public overload, which rebuilds the Notification
                // and re-stores the wrapper via addOrReplace.
                scheduleNotification(notification, context);
            }
        }
    }

    /**
     * Requires API 28 (P); the show, schedule and publisher paths all return early below it.
     */
    public static boolean IsPhoneValidForNotifications() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    private AndroidNotificationsManager() {}
}
