package com.nornelin.plugins.wrappers;

import android.app.Notification;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What AndroidNotificationsManager shows, schedules and stores. createNotification returns null
 * when a required icon is not found.
 */
public interface NotificationWrapper {
    boolean isExpired();
    NotificationType getNotificationType();
    int getId();
    long getFireTime();
    String getPayload();
    JSONObject toJson() throws JSONException;
    Notification createNotification(Context context);
}
