package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the Play billing library under the names the shell calls (see README). */
public class SkuDetailsParams {
    /** Product type. */
    public String a;
    /** Product ids. */
    public List<String> b;
}
