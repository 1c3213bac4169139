package com.android.billingclient.api;

import android.os.Bundle;

/** Stand-in for the Play billing library under the names the shell calls (see README). */
public final class b_2 {
    private b_2() {
    }

    public static Bundle a(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
