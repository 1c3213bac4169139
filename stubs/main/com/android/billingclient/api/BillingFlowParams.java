package com.android.billingclient.api;

import java.util.ArrayList;

/** Stand-in for the Play billing library under the names the shell calls (see README). */
public class BillingFlowParams {
    /** The first product names a package. */
    public boolean a;
    /** Obfuscated account id. */
    public String b;
    /** Product to replace. */
    public String c;
    /** Purchase token of the product to replace. */
    public String d;
    /** Obfuscated profile id. */
    public String e;
    /** Proration mode. */
    public int f;
    public ArrayList<SkuDetails> g;
    /** VR purchase flow. */
    public boolean h;
}
