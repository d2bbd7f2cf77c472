package com.onesignal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the push SDK's payload: a title, b body, f additional data (or null), g buttons. */
public class ac {
    public String a;
    public String b;
    public JSONObject f;
    JSONArray g;
    final String json;

    ac(String json) {
        this.json = json;
        try {
            JSONObject push = new JSONObject(json);
            a = push.optString("title");
            b = push.optString("body");
            f = push.optJSONObject("data");
            g = push.optJSONArray("buttons");
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not a push payload: " + json, e);
        }
    }
}
