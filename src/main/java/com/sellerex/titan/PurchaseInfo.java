/*
 * Plain holder of a store purchase's identifiers, raw data, signature and token, with no
 * behaviour.
 */
package com.sellerex.titan;

/** A purchase the store reported, kept until the engine has it consumed. */
public class PurchaseInfo {
    public String transactionId;
    public String productId;
    public String purchaseData;
    public String signature;
    public String purchaseToken;
}
