package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Play billing library under the names the shell calls (see README). */
public class Purchase {
    /** The store's JSON. */
    public final String a;
    /** Signature. */
    public final String b;
    public final JSONObject c;

    public Purchase(String json, String signature) throws JSONException {
        a = json;
        b = signature;
        c = new JSONObject(json);
    }

    /** Purchase token. */
    public String a() {
        return c.optString("token", c.optString("purchaseToken"));
    }
}
