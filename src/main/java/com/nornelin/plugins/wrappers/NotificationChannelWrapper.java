/*
 * Plain data holder for a notification channel, converted to and from JSON so
 * AndroidNotificationsStorage can persist it.
 */
package com.nornelin.plugins.wrappers;

import android.app.NotificationManager;

import androidx.annotation.Keep;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class NotificationChannelWrapper implements Serializable {
    public String id;
    public String name;
    public String description;
    public int importance; // {IMPORTANCE_UNSPECIFIED, IMPORTANCE_NONE, IMPORTANCE_MIN, IMPORTANCE_LOW, IMPORTANCE_DEFAULT, IMPORTANCE_HIGH}

    private final static String ID_JSON_KEY = "id";
    private final static String NAME_JSON_KEY = "name";
    private final static String DESCRIPTION_JSON_KEY = "description";
    private final static String IMPORTANCE_JSON_KEY = "importance";

    public NotificationChannelWrapper() { }
    public NotificationChannelWrapper(JSONObject json) {
        // optString yields an empty string for absent keys, so a loaded wrapper never has null
        // strings.
        id = json.optString(ID_JSON_KEY);
        name = json.optString(NAME_JSON_KEY);
        description = json.optString(DESCRIPTION_JSON_KEY);
        // A record without importance loads as IMPORTANCE_LOW.
        importance = json.optInt(IMPORTANCE_JSON_KEY, NotificationManager.IMPORTANCE_LOW);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(ID_JSON_KEY, id);
        // putOpt skips null values, so a null name or description is written as an absent key and
        // reads back as empty.
        json.putOpt(NAME_JSON_KEY, name);
        json.putOpt(DESCRIPTION_JSON_KEY, description);
        json.put(IMPORTANCE_JSON_KEY, importance);
        return json;
    }
}
