package com.onesignal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the push SDK's payload: title, body, additional data (or null) and buttons. */
public class OSNotificationPayload {
    public String title;
    public String body;
    public JSONObject additionalData;
    JSONArray actionButtons;
    final String rawPayload;

    OSNotificationPayload(String rawPayload) {
        this.rawPayload = rawPayload;
        try {
            JSONObject push = new JSONObject(rawPayload);
            title = push.optString("title");
            body = push.optString("body");
            additionalData = push.optJSONObject("data");
            actionButtons = push.optJSONArray("buttons");
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not a push payload: " + rawPayload, e);
        }
    }
}
