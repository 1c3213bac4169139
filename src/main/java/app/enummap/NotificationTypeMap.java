/*
 * Turns a NotificationType ordinal into case numbers 1 to 16, in the order they are assigned
 * below; any constant not listed keeps the default 0, so switches using it fall to their default
 * branch.
 */
package app.enummap;

import app.social.TokenEnvelope.NotificationType;

/**
 * Ordinal-indexed lookup table used by switches over {@link NotificationType}.
 */
public final class NotificationTypeMap {
    /**
     * Sized to every NotificationType constant, so any ordinal is a valid index.
     */
    public static final int[] $SwitchMap$app$data$Notification$NotificationType = new int[NotificationType.values().length];

    static {
        $SwitchMap$app$data$Notification$NotificationType[NotificationType.INVITE_TO_PLAY.ordinal()] = 1;
        $SwitchMap$app$data$Notification$NotificationType[NotificationType.FRIEND_REQUEST_CREATED.ordinal()] = 2;
        $SwitchMap$app$data$Notification$NotificationType[NotificationType.FRIEND_REQUEST_ACCEPTED.ordinal()] = 3;
        $SwitchMap$app$data$Notification$NotificationType[NotificationType.FRIEND_REQUEST_REJECTED.ordinal()] = 4;
        $SwitchMap$app$data$Notification$NotificationType[NotificationType.FRIEND_REQUEST_CANCELLED.ordinal()] = 5;
        $SwitchMap$app$data$Notification$NotificationType[NotificationType.FRIEND_REMOVED.ordinal()] = 6;
        $SwitchMap$app$data$Notification$NotificationType[NotificationType.FRIEND_REQUESTS_PENDING.ordinal()] = 7;
        $SwitchMap$app$data$Notification$NotificationType[NotificationType.ADD_IN_GAME_FRIENDS.ordinal()] = 8;
        // PROMOTION and PROMOTION_V1 get separate numbers, 9 and 10, so a switch can handle them
        // apart.
        $SwitchMap$app$data$Notification$NotificationType[NotificationType.PROMOTION.ordinal()] = 9;
        $SwitchMap$app$data$Notification$NotificationType[NotificationType.PROMOTION_V1.ordinal()] = 10;
        $SwitchMap$app$data$Notification$NotificationType[NotificationType.DONATION_ACCEPTED.ordinal()] = 11;
        $SwitchMap$app$data$Notification$NotificationType[NotificationType.DONATION_REJECTED.ordinal()] = 12;
        $SwitchMap$app$data$Notification$NotificationType[NotificationType.DONATION_RECEIVED_V1.ordinal()] = 13;
        $SwitchMap$app$data$Notification$NotificationType[NotificationType.ITEMS_ADDED_V1.ordinal()] = 14;
        $SwitchMap$app$data$Notification$NotificationType[NotificationType.CUSTOM.ordinal()] = 15;
        // The last listed constant takes the highest number, 16.
        $SwitchMap$app$data$Notification$NotificationType[NotificationType.INVITE_TO_PLAY_REJECTED.ordinal()] = 16;
    }
}
