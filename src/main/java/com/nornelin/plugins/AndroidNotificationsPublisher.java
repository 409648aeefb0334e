/*
 * Receives the alarm broadcast set up by AndroidNotificationsManager and posts the notification
 * that was parcelled into it. Delivery is skipped while the app's main process is in the
 * foreground. In both cases the stored record for that id is removed, so a foreground delivery is
 * lost rather than deferred.
 */
package com.nornelin.plugins;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class AndroidNotificationsPublisher extends BroadcastReceiver {
    /**
     * These keys are shared by the alarm intent and the open-app intent, and are read back by
     * AndroidNotificationsCenter.
     */
    public static String NOTIFICATION_ID = "notification-id" ;
    public static String NOTIFICATION = "notification" ;
    public static String NOTIFICATION_PAYLOAD = "notification-payload" ;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!AndroidNotificationsManager.IsPhoneValidForNotifications()) {
            return;
        }

        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = intent.getParcelableExtra(NOTIFICATION);
            // Defaults to 0 when the extra is absent, so such a broadcast would post and remove id
            // 0.
            int id = intent.getIntExtra(NOTIFICATION_ID, 0);
            if(!isAppInForeground(context, intent)) {
                notificationManager.notify(id, notification);
            }
            // Runs whether or not the notification was posted, because the alarm has fired either
            // way.
            AndroidNotificationsStorage.removeNotification(context, id);
        } catch (Exception e) {
            // Any failure, such as a missing parcel, is only logged so the receiver never crashes.
            e.printStackTrace();
        }
    }

    /**
     * A process counts only if its name equals the package name, which is the app's main process.
     * The intent's component is always set because the alarm intent is built with an explicit
     * class.
     */
    private boolean isAppInForeground(Context context, Intent intent) {
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                boolean isRunning = (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
                boolean isMainProcess = process.processName.equals(intent.getComponent().getPackageName());
                if (isRunning && isMainProcess) {
                    return true;
                }
            }
        }
        return false;
    }
}
