package app.enummap;

import com.sellerex.id.model.FriendStatus;

/**
 * Ordinal-indexed lookup tables used by switches over {@link FriendStatus}.
 */
public final class FriendStatusMap {
    /**
     * Two tables with identical content, both indexed by ordinal. A constant left unassigned maps
     * to 0 and falls to a switch's default.
     */
    public static final int[] $SwitchMap$com$supercell$id$model$FriendStatus = new int[FriendStatus.values().length];
    public static final int[] $SwitchMap$com$supercell$id$model$FriendStatus$;

    static {
        FriendStatus stranger = FriendStatus.STRANGER;
        $SwitchMap$com$supercell$id$model$FriendStatus[stranger.ordinal()] = 1;
        FriendStatus requestSent = FriendStatus.REQUEST_SENT;
        $SwitchMap$com$supercell$id$model$FriendStatus[requestSent.ordinal()] = 2;
        FriendStatus requestReceived = FriendStatus.REQUEST_RECEIVED;
        $SwitchMap$com$supercell$id$model$FriendStatus[requestReceived.ordinal()] = 3;
        FriendStatus friend = FriendStatus.FRIEND;
        $SwitchMap$com$supercell$id$model$FriendStatus[friend.ordinal()] = 4;
        // The second table is allocated only here, after the first is filled, so it is still null
        // during the steps above.
        $SwitchMap$com$supercell$id$model$FriendStatus$ = new int[FriendStatus.values().length];
        $SwitchMap$com$supercell$id$model$FriendStatus$[stranger.ordinal()] = 1;
        $SwitchMap$com$supercell$id$model$FriendStatus$[requestSent.ordinal()] = 2;
        $SwitchMap$com$supercell$id$model$FriendStatus$[requestReceived.ordinal()] = 3;
        $SwitchMap$com$supercell$id$model$FriendStatus$[friend.ordinal()] = 4;
    }
}
