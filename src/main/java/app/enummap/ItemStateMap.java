package app.enummap;

import com.sellerex.id.model.Item.ItemState;

/**
 * Ordinal-indexed lookup tables used by switches over {@link ItemState}.
 */
public final class ItemStateMap {
    /**
     * Indexed by ordinal. Values 1..5 are case numbers in assignment order, and any ItemState not
     * listed keeps 0.
     */
    public static final int[] $SwitchMap$com$supercell$id$model$Item$ItemState = new int[ItemState.values().length];
    public static final int[] $SwitchMap$com$supercell$id$model$Item$ItemState$;

    static {
        ItemState available = ItemState.AVAILABLE;
        $SwitchMap$com$supercell$id$model$Item$ItemState[available.ordinal()] = 1;
        ItemState receiveComplete = ItemState.RECEIVE_COMPLETE;
        $SwitchMap$com$supercell$id$model$Item$ItemState[receiveComplete.ordinal()] = 2;
        ItemState donatePending = ItemState.DONATE_PENDING;
        $SwitchMap$com$supercell$id$model$Item$ItemState[donatePending.ordinal()] = 3;
        ItemState receivePending = ItemState.RECEIVE_PENDING;
        $SwitchMap$com$supercell$id$model$Item$ItemState[receivePending.ordinal()] = 4;
        ItemState claimInProgress = ItemState.CLAIM_IN_PROGRESS;
        $SwitchMap$com$supercell$id$model$Item$ItemState[claimInProgress.ordinal()] = 5;
        // Filled with the same five numbers as the first table, reusing the constants held in the
        // locals above.
        $SwitchMap$com$supercell$id$model$Item$ItemState$ = new int[ItemState.values().length];
        $SwitchMap$com$supercell$id$model$Item$ItemState$[available.ordinal()] = 1;
        $SwitchMap$com$supercell$id$model$Item$ItemState$[receiveComplete.ordinal()] = 2;
        $SwitchMap$com$supercell$id$model$Item$ItemState$[donatePending.ordinal()] = 3;
        $SwitchMap$com$supercell$id$model$Item$ItemState$[receivePending.ordinal()] = 4;
        $SwitchMap$com$supercell$id$model$Item$ItemState$[claimInProgress.ordinal()] = 5;
    }
}
