/*
 * Answers the ID SDK on the game's behalf. Only presentingActivity is written in Java and returns
 * the current GameApp. Every other method is native, so queries such as getConfig and events such
 * as friendsChanged are handled inside the engine.
 */
package com.sellerex.titan;

import android.app.Activity;
import com.sellerex.id.IdConfiguration;
import com.sellerex.id.IdFriend;
import com.sellerex.id.IdIngameFriend;
import com.sellerex.id.IdShopClaimInProgress;
import com.sellerex.id.IdShopDonation;
import com.sellerex.id.IdShopProduct;
import com.sellerex.id.SupercellIdDelegate;

/**
 * The game's delegate of the ID SDK, set up by GameApp: the SDK's questions and news go to the
 * engine through JNI.
 */
public class IdDelegate implements SupercellIdDelegate {
    @Override
    public Activity presentingActivity() {
        // Null before GameApp's onCreate and after its onDestroy, as getInstance is.
        return GameApp.getInstance();
    }

    /**
     * Feature switches that the SDK asks about; the answers come from native code.
     */
    @Override public native boolean isPersonalisedOffersEnabled();
    @Override public native boolean isIngameFriendsEnabled();
    @Override public native boolean isSelfHelpPortalAvailable();
    @Override public native void openSelfHelpPortal();
    /**
     * Account calls pass the SDK's tokens, contact fields and rememberMe flag straight to native
     * code.
     */
    @Override public native void loadAccount(String email, String phone, String scidToken, boolean rememberMe);
    @Override public native void bindAccount(String token, String scidToken, String email, String phone, boolean rememberMe);
    @Override public native boolean consumeLink(String url);
    /**
     * Invite outcomes; the array forms carry several ids at once.
     */
    @Override public native void inviteToPlayAccepted(String inviteType, String inviterId, String inviteeId);
    @Override public native void setNotificationBadge(boolean hide, int badgeCount);
    @Override public native void setProfile(String name, String avatarImage, int level);
    @Override public native void inviteToPlayRejected(String scid);
    @Override public native void inviteToPlayFailed(String[] scids);
    @Override public native void invitedToPlay(String[] scids);
    @Override public native void logOut();
    /**
     * Shop results pass an id or claim token, together with an error string, to native code.
     */
    @Override public native void respondToDonationResult(String id, String error);
    @Override public native void claimShopItemResult(String productId, String claimToken, String error);
    @Override public native void completeClaimShopItemResult(String claimToken, String error);
    @Override public native void friendsFailed();
    @Override public native void friendsChanged();
    @Override public native void friendsReceived(IdFriend[] friends);
    @Override public native void connectedGamesFailed();
    @Override public native void connectedGamesReceived(String[] games);
    @Override public native void purchasesReceivedNotification(IdShopProduct[] products);
    @Override public native void donationReceivedNotification(IdShopDonation donation);
    @Override public native void setShopItems(IdShopProduct[] inventory, IdShopDonation[] donations, IdShopClaimInProgress[] claims);
    @Override public native void imageDataForAvatarString(String avatar, byte[] imageData);
    @Override public native void windowDidDismiss();
    /**
     * Like the boolean queries and consumeLink, these return values that the engine builds for the
     * SDK.
     */
    @Override public native IdIngameFriend[] getIngameFriends();
    @Override public native IdConfiguration getConfig();
}
