package app.enummap;

import app.data.Donation.DonationState;

/**
 * Ordinal-indexed lookup table used by switches over {@link DonationState}.
 */
public final class DonationStateMap {
    /**
     * Sized from DonationState.values(), so a new constant never overflows it. Unlisted constants
     * read as 0, the default case.
     */
    public static final int[] $SwitchMap$app$data$Donation$DonationState = new int[DonationState.values().length];

    static {
        $SwitchMap$app$data$Donation$DonationState[DonationState.AVAILABLE.ordinal()] = 1;
        $SwitchMap$app$data$Donation$DonationState[DonationState.DONATION_ACCEPTED.ordinal()] = 2;
        $SwitchMap$app$data$Donation$DonationState[DonationState.DONATION_SENT.ordinal()] = 3;
        $SwitchMap$app$data$Donation$DonationState[DonationState.DONATION_RECEIVED.ordinal()] = 4;
        $SwitchMap$app$data$Donation$DonationState[DonationState.CLAIM_IN_PROGRESS.ordinal()] = 5;
    }
}
