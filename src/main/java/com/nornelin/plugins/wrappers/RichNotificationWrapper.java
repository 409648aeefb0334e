/*
 * Adds a custom collapsed layout with background images, a background color and text colors to the
 * simple notification. On API 24 and above, createNotification fills a RemoteViews from the
 * rich_collapsed layout. Below that, it falls back to the parent's plain notification. The extra
 * fields round-trip through JSON on top of the parent's keys, so stored rich wrappers can be
 * rebuilt.
 */
package com.nornelin.plugins.wrappers;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.nornelin.plugins.AndroidNotificationsUtils;
import com.nornelin.plugins.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RichNotificationWrapper extends SimpleNotificationWrapper {
    public String backgroundFillImage;
    public String backgroundRightImage;
    /**
     * Defaults to 0, which as ARGB is fully transparent.
     */
    public int backgroundColor;
    /**
     * These defaults apply only to the no-argument constructor. The JSON constructor uses optInt
     * with no fallback, so a record without color keys loads with all three colors 0.
     */
    public int primaryTextColor = Color.BLACK;
    public int secondaryTextColor = Color.DKGRAY;

    private final static String BACKGROUND_FILL_IMAGE_JSON_KEY = "backgroundFill";
    private final static String BACKGROUND_RIGHT_IMAGE_JSON_KEY = "backgroundRight";
    private final static String BACKGROUND_COLOR_JSON_KEY = "backgroundColor";
    private final static String PRIMARY_TEXT_COLOR_JSON_KEY = "primaryTextColor";
    private final static String SECONDARY_TEXT_COLOR_JSON_KEY = "secondaryTextColor";

    public RichNotificationWrapper() { }
    public RichNotificationWrapper(JSONObject json) {
        super(json);
        // optString turns an absent key into an empty string, not null. Such a wrapper therefore
        // takes the non-null fill branch in createNotification, finds no resource, and leaves the
        // fill view as the layout defines it.
        backgroundFillImage = json.optString(BACKGROUND_FILL_IMAGE_JSON_KEY);
        backgroundRightImage = json.optString(BACKGROUND_RIGHT_IMAGE_JSON_KEY);
        backgroundColor = json.optInt(BACKGROUND_COLOR_JSON_KEY);
        primaryTextColor = json.optInt(PRIMARY_TEXT_COLOR_JSON_KEY);
        secondaryTextColor = json.optInt(SECONDARY_TEXT_COLOR_JSON_KEY);
    }

    @Override
    public NotificationType getNotificationType() {
        return NotificationType.RICH;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.putOpt(BACKGROUND_FILL_IMAGE_JSON_KEY, backgroundFillImage);
        json.putOpt(BACKGROUND_RIGHT_IMAGE_JSON_KEY, backgroundRightImage);
        json.putOpt(BACKGROUND_COLOR_JSON_KEY, backgroundColor);
        json.putOpt(PRIMARY_TEXT_COLOR_JSON_KEY, primaryTextColor);
        json.putOpt(SECONDARY_TEXT_COLOR_JSON_KEY, secondaryTextColor);
        return json;
    }

    @Override
    public Notification createNotification(Context context) {
        // setCustomContentView requires API 24 (N), hence the fallback.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return super.createNotification(context);
        }
        Notification.Builder builder = AndroidNotificationsUtils.createNotificationBuilder(context, channelId);
        builder.setContentTitle(title)
                .setContentText(text)
                .setContentIntent(AndroidNotificationsUtils.createOpenAppIntent(context, this))
                .setAutoCancel(true);

        // Both icons are required; a missing one makes the whole notification null, and the
        // manager skips it.
        int smallIconId = AndroidNotificationsUtils.getDrawableResId(context, smallIcon);
        if(smallIconId == 0) {
            return null;
        }
        builder.setSmallIcon(smallIconId);

        int largeIconId = AndroidNotificationsUtils.getDrawableResId(context, largeIcon);
        if(largeIconId == 0) {
            return null;
        }
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));

        // The layout's large icon view reuses the same resource as the builder's large icon.
        RemoteViews richNotificationLayout = new RemoteViews(context.getPackageName(), R.layout.rich_collapsed);
        richNotificationLayout.setImageViewResource(RichNotificationIds.LARGE_ICON, largeIconId);

        int backgroundRightId = AndroidNotificationsUtils.getDrawableResId(context, backgroundRightImage);
        // The right-side image is optional; without it the layout's default remains.
        if(backgroundRightId != 0) {
            richNotificationLayout.setImageViewResource(RichNotificationIds.BACKGROUND_RIGHT, backgroundRightId);
        }

        richNotificationLayout.setTextViewText(RichNotificationIds.TITLE_TEXT, title);
        richNotificationLayout.setTextViewText(RichNotificationIds.DESCRIPTION_TEXT, text);
        // RemoteViews invokes setBackgroundColor on the root view by method name with the packed
        // ARGB value.
        richNotificationLayout.setInt(RichNotificationIds.LAYOUT_ROOT, "setBackgroundColor", backgroundColor);
        richNotificationLayout.setTextColor(RichNotificationIds.TITLE_TEXT, primaryTextColor);
        richNotificationLayout.setTextColor(RichNotificationIds.DESCRIPTION_TEXT, secondaryTextColor);

        if(backgroundFillImage != null) {
            int backgroundFillId = AndroidNotificationsUtils.getDrawableResId(context, backgroundFillImage);
            if(backgroundFillId != 0) {
                richNotificationLayout.setImageViewResource(RichNotificationIds.BACKGROUND_FILL, backgroundFillId);
            }
        }
        else {
            // INVISIBLE hides the fill image while keeping its space in the layout.
            richNotificationLayout.setViewVisibility(RichNotificationIds.BACKGROUND_FILL, View.INVISIBLE);
        }

        builder.setCustomContentView(richNotificationLayout);

        return builder.build();
    }
}
