/*
 * Static entry points that take flat arguments and pack them into wrapper objects. Each wrapper
 * goes to AndroidNotificationsManager, with UnityPlayer.currentActivity as the context. The show
 * and schedule pairs differ only in setting fireTime and in which manager method they call. The
 * two startup getters read the launching activity's intent for the extras that
 * AndroidNotificationsUtils.createOpenAppIntent attaches. That lets a caller learn which
 * notification, if any, opened the app.
 */
package com.nornelin.plugins;

import android.app.Activity;
import android.content.Intent;

import com.nornelin.plugins.wrappers.NotificationChannelWrapper;
import com.nornelin.plugins.wrappers.RichNotificationWrapper;
import com.nornelin.plugins.wrappers.SimpleNotificationWrapper;
import com.unity3d.player.UnityPlayer;

public final class AndroidNotificationsCenter {
    /**
     * importance is passed unchanged to NotificationChannel on API 26+. On older versions the
     * channel is only recorded in storage so restoreNotifications can recreate it later.
     */
    public static void createNotificationsChannel(String id, String name, String description, int importance) {
        NotificationChannelWrapper notificationChannelWrapper = new NotificationChannelWrapper();
        notificationChannelWrapper.id = id;
        notificationChannelWrapper.name = name;
        notificationChannelWrapper.description = description;
        notificationChannelWrapper.importance = importance;
        AndroidNotificationsManager.createNotificationsChannel(notificationChannelWrapper, UnityPlayer.currentActivity);
    }

    /**
     * Posts at once; fireTime stays 0, which is harmless because the show path never checks
     * expiry. Posting again with the same id replaces the earlier notification.
     */
    public static void showSimpleNotification(String channelId, int id, String title, String text, String payload, String smallIcon, String largeIcon) {
        SimpleNotificationWrapper notificationWrapper = new SimpleNotificationWrapper();
        notificationWrapper.channelId = channelId;
        notificationWrapper.id = id;
        notificationWrapper.title = title;
        notificationWrapper.text = text;
        notificationWrapper.payload = payload;
        notificationWrapper.smallIcon = smallIcon;
        notificationWrapper.largeIcon = largeIcon;
        AndroidNotificationsManager.showNotification(notificationWrapper, UnityPlayer.currentActivity);
    }

    /**
     * fireTime is wall-clock epoch milliseconds, compared against System.currentTimeMillis and
     * used with RTC_WAKEUP. A time already in the past makes the manager drop the request
     * silently.
     */
    public static void scheduleSimpleNotification(String channelId, int id, String title, String text, String payload, String smallIcon, String largeIcon, long fireTime) {
        SimpleNotificationWrapper notificationWrapper = new SimpleNotificationWrapper();
        notificationWrapper.channelId = channelId;
        notificationWrapper.id = id;
        notificationWrapper.title = title;
        notificationWrapper.text = text;
        notificationWrapper.payload = payload;
        notificationWrapper.smallIcon = smallIcon;
        notificationWrapper.largeIcon = largeIcon;
        notificationWrapper.fireTime = fireTime;
        AndroidNotificationsManager.scheduleNotification(notificationWrapper, UnityPlayer.currentActivity);
    }

    /**
     * The three colors are packed ARGB ints handed straight to the RemoteViews calls. A null
     * backgroundFillImage makes the layout hide its fill image view.
     */
    public static void showRichNotification(String channelId, int id, String title, String text, String payload, String smallIcon, String largeIcon, String backgroundFillImage, String backgroundRightImage, int backgroundColor, int primaryTextColor, int secondaryTextColor){
        RichNotificationWrapper notificationWrapper = new RichNotificationWrapper();
        notificationWrapper.channelId = channelId;
        notificationWrapper.id = id;
        notificationWrapper.title = title;
        notificationWrapper.text = text;
        notificationWrapper.payload = payload;
        notificationWrapper.smallIcon = smallIcon;
        notificationWrapper.largeIcon = largeIcon;
        notificationWrapper.backgroundFillImage = backgroundFillImage;
        notificationWrapper.backgroundRightImage = backgroundRightImage;
        notificationWrapper.backgroundColor = backgroundColor;
        notificationWrapper.primaryTextColor = primaryTextColor;
        notificationWrapper.secondaryTextColor = secondaryTextColor;
        AndroidNotificationsManager.showNotification(notificationWrapper, UnityPlayer.currentActivity);

    }

    /**
     * Same field packing as showRichNotification, plus fireTime, so the whole rich wrapper is
     * persisted and can be rebuilt by restoreNotifications.
     */
    public static void scheduleRichNotification(String channelId, int id, String title, String text, String payload, String smallIcon, String largeIcon, String backgroundFillImage, String backgroundRightImage, int backgroundColor, int primaryTextColor, int secondaryTextColor, long fireTime){
        RichNotificationWrapper notificationWrapper = new RichNotificationWrapper();
        notificationWrapper.channelId = channelId;
        notificationWrapper.id = id;
        notificationWrapper.title = title;
        notificationWrapper.text = text;
        notificationWrapper.payload = payload;
        notificationWrapper.smallIcon = smallIcon;
        notificationWrapper.largeIcon = largeIcon;
        notificationWrapper.backgroundFillImage = backgroundFillImage;
        notificationWrapper.backgroundRightImage = backgroundRightImage;
        notificationWrapper.backgroundColor = backgroundColor;
        notificationWrapper.primaryTextColor = primaryTextColor;
        notificationWrapper.secondaryTextColor = secondaryTextColor;
        notificationWrapper.fireTime = fireTime;
        AndroidNotificationsManager.scheduleNotification(notificationWrapper, UnityPlayer.currentActivity);

    }

    /**
     * Only notifications recorded in storage are affected: their pending alarms are cancelled and
     * storage is emptied. Notifications already on screen are not touched by this path.
     */
    public static void clearNotifications() {
        AndroidNotificationsManager.cancelNotifications(UnityPlayer.currentActivity);
    }

    /**
     * Cancels the pending alarm for this id and removes its stored record; a notification already
     * posted with this id stays visible.
     */
    public static void clearNotification(int id) {
        AndroidNotificationsManager.cancelNotification(id, UnityPlayer.currentActivity);
    }

    /**
     * -1 serves as the "not opened from a notification" sentinel. A notification whose id is
     * itself -1 therefore also yields null here.
     */
    public static String getStartupNotificationPayload() {
        Activity activity = UnityPlayer.currentActivity;
        if(activity == null) {
            return null;
        }
        Intent intent = activity.getIntent();
        int id = intent.getIntExtra(AndroidNotificationsPublisher.NOTIFICATION_ID, -1);
        if(id == -1) {
            return null;
        }
        else {
            // Set by createOpenAppIntent from the wrapper's payload; may be null if the wrapper
            // had none.
            return intent.getStringExtra(AndroidNotificationsPublisher.NOTIFICATION_PAYLOAD);
        }
    }

    /**
     * Returns -1 both when there is no current activity and when the launch intent carries no
     * notification id.
     */
    public static int getStartupNotificationId() {
        Activity activity = UnityPlayer.currentActivity;
        if(activity == null) {
            return -1;
        }
        return activity.getIntent().getIntExtra(AndroidNotificationsPublisher.NOTIFICATION_ID, -1);
    }

    private AndroidNotificationsCenter() {}
}
