/*
 * Holds two identical tables that turn an IdRelationshipStatusType ordinal into case numbers 1 to
 * 4, in the order STRANGER, REQUEST_SENT, REQUEST_RECEIVED, FRIEND; any constant not listed keeps
 * the default 0.
 */
package app.enummap;

import com.sellerex.id.model.IdRelationshipStatusType;

/**
 * Ordinal-indexed lookup tables used by switches over {@link IdRelationshipStatusType}.
 */
public final class FriendStatusMap {
    /**
     * Sized to every constant, so any ordinal is a valid index.
     */
    public static final int[] $SwitchMap$com$supercell$id$model$FriendStatus = new int[IdRelationshipStatusType.values().length];
    public static final int[] $SwitchMap$com$supercell$id$model$FriendStatus$;

    static {
        IdRelationshipStatusType stranger = IdRelationshipStatusType.STRANGER;
        $SwitchMap$com$supercell$id$model$FriendStatus[stranger.ordinal()] = 1;
        IdRelationshipStatusType requestSent = IdRelationshipStatusType.REQUEST_SENT;
        $SwitchMap$com$supercell$id$model$FriendStatus[requestSent.ordinal()] = 2;
        IdRelationshipStatusType requestReceived = IdRelationshipStatusType.REQUEST_RECEIVED;
        $SwitchMap$com$supercell$id$model$FriendStatus[requestReceived.ordinal()] = 3;
        IdRelationshipStatusType friend = IdRelationshipStatusType.FRIEND;
        $SwitchMap$com$supercell$id$model$FriendStatus[friend.ordinal()] = 4;
        // Filled from the same locals as the first table, so both give equal results.
        $SwitchMap$com$supercell$id$model$FriendStatus$ = new int[IdRelationshipStatusType.values().length];
        $SwitchMap$com$supercell$id$model$FriendStatus$[stranger.ordinal()] = 1;
        $SwitchMap$com$supercell$id$model$FriendStatus$[requestSent.ordinal()] = 2;
        $SwitchMap$com$supercell$id$model$FriendStatus$[requestReceived.ordinal()] = 3;
        $SwitchMap$com$supercell$id$model$FriendStatus$[friend.ordinal()] = 4;
    }
}
