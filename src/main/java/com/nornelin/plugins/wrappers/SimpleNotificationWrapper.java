/*
 * Base notification wrapper. It holds the core fields, converts them to and from JSON for storage,
 * and builds a standard Notification with a tap intent that reopens the app. The manager schedules
 * and stores wrappers through the NotificationWrapper methods, and RichNotificationWrapper extends
 * both the fields and the build step.
 */
package com.nornelin.plugins.wrappers;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;

import com.nornelin.plugins.AndroidNotificationsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleNotificationWrapper implements NotificationWrapper {
    public String channelId;
    public int id;
    public String title;
    public String text;
    /**
     * Epoch milliseconds; left at 0 on the show-immediately path.
     */
    public long fireTime;
    public String payload;
    public String smallIcon;
    public String largeIcon;

    private final static String ID_JSON_KEY = "id";
    private final static String CHANNEL_JSON_KEY = "channel";
    private final static String TITLE_JSON_KEY = "title";
    private final static String TEXT_JSON_KEY = "text";
    private final static String FIRE_TIME_JSON_KEY = "fireTime";
    private final static String PAYLOAD_JSON_KEY = "payload";
    private final static String SMALL_ICON_JSON_KEY = "smallIcon";
    private final static String LARGE_ICON_JSON_KEY = "largeIcon";

    public SimpleNotificationWrapper() { }
    public SimpleNotificationWrapper(JSONObject json) {
        // Absent keys load as 0 or an empty string, never null.
        id = json.optInt(ID_JSON_KEY);
        channelId = json.optString(CHANNEL_JSON_KEY);
        title = json.optString(TITLE_JSON_KEY);
        text = json.optString(TEXT_JSON_KEY);
        fireTime = json.optLong(FIRE_TIME_JSON_KEY);
        payload = json.optString(PAYLOAD_JSON_KEY);
        smallIcon = json.optString(SMALL_ICON_JSON_KEY);
        largeIcon = json.optString(LARGE_ICON_JSON_KEY);
    }

    @Override
    public boolean isExpired() {
        // Strictly earlier than now counts as expired, so a fireTime of 0 is always expired.
        return fireTime < System.currentTimeMillis();
    }

    @Override
    public NotificationType getNotificationType() {
        return NotificationType.SIMPLE;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public long getFireTime() {
        return fireTime;
    }

    @Override
    public String getPayload() {
        return payload;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(ID_JSON_KEY, id);
        // put drops the key when the value is null, and putOpt skips nulls. In both cases a null
        // field is stored as an absent key and reads back as an empty string.
        json.put(CHANNEL_JSON_KEY, channelId);
        json.putOpt(TITLE_JSON_KEY, title);
        json.putOpt(TEXT_JSON_KEY, text);
        json.put(FIRE_TIME_JSON_KEY, fireTime);
        json.putOpt(PAYLOAD_JSON_KEY, payload);
        json.put(SMALL_ICON_JSON_KEY, smallIcon);
        json.putOpt(LARGE_ICON_JSON_KEY, largeIcon);
        return json;
    }

    @Override
    public Notification createNotification(Context context) {
        // The builder ignores channelId below API 26.
        Notification.Builder builder = AndroidNotificationsUtils.createNotificationBuilder(context, channelId);
        builder.setContentTitle(title)
                .setContentText(text)
                .setContentIntent(AndroidNotificationsUtils.createOpenAppIntent(context, this))
                .setAutoCancel(true);

        // The large icon is checked first here, unlike the rich subclass; either icon missing
        // makes the result null.
        int largeIconId = AndroidNotificationsUtils.getDrawableResId(context, largeIcon);
        if(largeIconId == 0) {
            return null;
        }
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));

        int smallIconId = AndroidNotificationsUtils.getDrawableResId(context, smallIcon);
        if(smallIconId == 0) {
            return null;
        }
        builder.setSmallIcon(smallIconId);

        return builder.build();
    }
}
