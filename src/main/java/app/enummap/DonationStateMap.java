/*
 * Turns an ItemStatusCode ordinal into case numbers 1 to 5; any constant not listed keeps the
 * default 0.
 */
package app.enummap;

import app.social.ItemStatus.ItemStatusCode;

/**
 * Ordinal-indexed lookup table used by switches over {@link ItemStatusCode}.
 */
public final class DonationStateMap {
    /**
     * Sized to every ItemStatusCode constant, so any ordinal is a valid index.
     */
    public static final int[] $SwitchMap$app$data$Donation$DonationState = new int[ItemStatusCode.values().length];

    static {
        $SwitchMap$app$data$Donation$DonationState[ItemStatusCode.AVAILABLE.ordinal()] = 1;
        $SwitchMap$app$data$Donation$DonationState[ItemStatusCode.DONATION_ACCEPTED.ordinal()] = 2;
        $SwitchMap$app$data$Donation$DonationState[ItemStatusCode.DONATION_SENT.ordinal()] = 3;
        $SwitchMap$app$data$Donation$DonationState[ItemStatusCode.DONATION_RECEIVED.ordinal()] = 4;
        $SwitchMap$app$data$Donation$DonationState[ItemStatusCode.CLAIM_IN_PROGRESS.ordinal()] = 5;
    }
}
