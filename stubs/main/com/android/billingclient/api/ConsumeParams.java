package com.android.billingclient.api;

/** Stand-in for the Play billing library under the names the shell calls (see README). */
public final class ConsumeParams {
    /** Purchase token. */
    public String a;
}
