/*
 * Helpers shared by the wrapper classes: the tap action that reopens the app, a version-aware
 * Notification.Builder, and drawable lookup by name.
 */
package com.nornelin.plugins;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.nornelin.plugins.wrappers.NotificationWrapper;

public class AndroidNotificationsUtils {
    public static PendingIntent createOpenAppIntent(Context context, NotificationWrapper notificationWrapper) {
        // Falls back to an intent for the context's own class when the package has no launcher
        // entry.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if(intent == null) {
            intent = new Intent(context, context.getClass());
        }
        // CLEAR_TOP with SINGLE_TOP reuses a running instance of the target activity instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(AndroidNotificationsPublisher.NOTIFICATION_ID, notificationWrapper.getId());
        intent.putExtra(AndroidNotificationsPublisher.NOTIFICATION_PAYLOAD, notificationWrapper.getPayload());
        // Using the id as request code keeps one tap intent per notification. FLAG_UPDATE_CURRENT
        // refreshes its id and payload extras.
        return PendingIntent.getActivity(context, notificationWrapper.getId(),  intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static Notification.Builder createNotificationBuilder(Context context, String channelId) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new Notification.Builder(context);
        }
        else {
            return new Notification.Builder(context, channelId);
        }
    }

    /**
     * Returns 0 for a null or empty name, and getIdentifier also returns 0 when no drawable has
     * that name. Callers treat 0 as "missing".
     */
    public static int getDrawableResId(Context context, String name) {
        if(name == null || name.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private AndroidNotificationsUtils() {}
}
