/*
 * Persists channel and notification wrappers as JSON strings in two private SharedPreferences
 * files, keyed by channel id or by the notification id as a decimal string. Notification writes
 * add a type field so getAllNotifications can rebuild the matching wrapper class. Reads walk every
 * stored entry in no guaranteed order and skip any entry whose JSON does not parse, printing its
 * stack trace. Writes use apply, so they reach memory at once and disk later.
 */
package com.nornelin.plugins;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornelin.plugins.wrappers.NotificationChannelWrapper;
import com.nornelin.plugins.wrappers.NotificationType;
import com.nornelin.plugins.wrappers.NotificationWrapper;
import com.nornelin.plugins.wrappers.RichNotificationWrapper;
import com.nornelin.plugins.wrappers.SimpleNotificationWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps channels and scheduled notifications in the app's SharedPreferences as JSON, one entry
 * per id, so storing an id again replaces it.
 */
public final class AndroidNotificationsStorage {
    /**
     * Separate files let clearNotifications wipe every notification with one clear while channels
     * stay untouched.
     */
    private final static String NOTIFICATIONS_PREFERENCES = "com.nornelin.plugins.notifications";
    private final static String CHANNELS_PREFERENCES = "com.nornelin.plugins.channels";
    private final static String TYPE_JSON_KEY = "type";

    public static void addOrReplaceNotificationChannel(Context context, NotificationChannelWrapper channelWrapper) {
        try {
            // If toJson throws, the trace is printed and nothing is written, so an older entry
            // with the same id survives.
            getPreferences(context, CHANNELS_PREFERENCES).edit().putString(channelWrapper.id, channelWrapper.toJson().toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static List<NotificationChannelWrapper> getNotificationChannels(Context context) {
        List<NotificationChannelWrapper> channels = new ArrayList<>();
        for(Object value : getPreferences(context, CHANNELS_PREFERENCES).getAll().values()) {
            try {
                // The cast assumes each entry was written as a string, as
                // addOrReplaceNotificationChannel does.
                channels.add(new NotificationChannelWrapper(new JSONObject((String) value)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return channels;
    }

    public static void addOrReplaceNotification(Context context, NotificationWrapper notificationWrapper) {
        try {
            JSONObject json = notificationWrapper.toJson();
            // The type picks the wrapper class when the entry is read back.
            json.put(TYPE_JSON_KEY, notificationWrapper.getNotificationType().name());
            // Id 7 is stored under key "7". removeNotification builds its key with the same
            // String.valueOf, so both must stay in step.
            getPreferences(context, NOTIFICATIONS_PREFERENCES).edit().putString(String.valueOf(notificationWrapper.getId()), json.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static List<NotificationWrapper> getAllNotifications(Context context) {
        List<NotificationWrapper> notifications = new ArrayList<>();
        for(Object value : getPreferences(context, NOTIFICATIONS_PREFERENCES).getAll().values()) {
            try {
                JSONObject json = new JSONObject((String) value);
                // optString gives an empty string when type is absent, so an entry without type,
                // or with any value other than RICH, is read back as simple.
                if(NotificationType.RICH.name().equals(json.optString(TYPE_JSON_KEY))) {
                    notifications.add(new RichNotificationWrapper(json));
                }
                else {
                    notifications.add(new SimpleNotificationWrapper(json));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return notifications;
    }

    public static void removeNotification(Context context, int id) {
        // Removing an id that was never stored changes nothing.
        getPreferences(context, NOTIFICATIONS_PREFERENCES).edit().remove(String.valueOf(id)).apply();
    }

    /**
     * Empties the notifications only. Channels stay.
     */
    public static void clearNotifications(Context context) {
        getPreferences(context, NOTIFICATIONS_PREFERENCES).edit().clear().apply();
    }

    private static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private AndroidNotificationsStorage() {}
}
