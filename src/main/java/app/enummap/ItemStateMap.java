/*
 * Holds two identical tables that turn an IdShopItemStatusType ordinal into case numbers 1 to 5,
 * in the order AVAILABLE, RECEIVE_COMPLETE, DONATE_PENDING, RECEIVE_PENDING, CLAIM_IN_PROGRESS;
 * any constant not listed keeps the default 0.
 */
package app.enummap;

import com.sellerex.id.model.IdShopItemStatus.IdShopItemStatusType;

/**
 * Ordinal-indexed lookup tables used by switches over {@link IdShopItemStatusType}.
 */
public final class ItemStateMap {
    /**
     * Sized to every constant, so any ordinal is a valid index, even where the value stays 0.
     */
    public static final int[] $SwitchMap$com$supercell$id$model$Item$ItemState = new int[IdShopItemStatusType.values().length];
    public static final int[] $SwitchMap$com$supercell$id$model$Item$ItemState$;

    static {
        IdShopItemStatusType available = IdShopItemStatusType.AVAILABLE;
        $SwitchMap$com$supercell$id$model$Item$ItemState[available.ordinal()] = 1;
        IdShopItemStatusType receiveComplete = IdShopItemStatusType.RECEIVE_COMPLETE;
        $SwitchMap$com$supercell$id$model$Item$ItemState[receiveComplete.ordinal()] = 2;
        IdShopItemStatusType donatePending = IdShopItemStatusType.DONATE_PENDING;
        $SwitchMap$com$supercell$id$model$Item$ItemState[donatePending.ordinal()] = 3;
        IdShopItemStatusType receivePending = IdShopItemStatusType.RECEIVE_PENDING;
        $SwitchMap$com$supercell$id$model$Item$ItemState[receivePending.ordinal()] = 4;
        IdShopItemStatusType claimInProgress = IdShopItemStatusType.CLAIM_IN_PROGRESS;
        $SwitchMap$com$supercell$id$model$Item$ItemState[claimInProgress.ordinal()] = 5;
        // Built from the same locals as the first table, so the two never disagree.
        $SwitchMap$com$supercell$id$model$Item$ItemState$ = new int[IdShopItemStatusType.values().length];
        $SwitchMap$com$supercell$id$model$Item$ItemState$[available.ordinal()] = 1;
        $SwitchMap$com$supercell$id$model$Item$ItemState$[receiveComplete.ordinal()] = 2;
        $SwitchMap$com$supercell$id$model$Item$ItemState$[donatePending.ordinal()] = 3;
        $SwitchMap$com$supercell$id$model$Item$ItemState$[receivePending.ordinal()] = 4;
        $SwitchMap$com$supercell$id$model$Item$ItemState$[claimInProgress.ordinal()] = 5;
    }
}
