package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Play billing library under the names the shell calls (see README). */
public class SkuDetails {
    /** The store's JSON. */
    public final String a;
    public final JSONObject b;

    public SkuDetails(String json) throws JSONException {
        a = json;
        // Accepts an empty productId; the library's SkuDetails throws IllegalArgumentException
        // then.
        b = new JSONObject(json);
    }

    /** Product id. */
    public String a() {
        return b.optString("productId");
    }

    /** Product type. */
    public String b() {
        return b.optString("type");
    }

    /** Package name, or "". */
    public String c() {
        return b.optString("packageName");
    }
}
