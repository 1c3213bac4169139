/*
 * A plain holder for one failed purchase; its public fields are set and read directly.
 */
package com.sellerex.titan;

/** A purchase that failed, with the store's response code and message. */
public class BillingProductFailed {
    public String productId;
    public String message;
    public int errorCode;
}
