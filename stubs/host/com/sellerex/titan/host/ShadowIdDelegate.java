/*
 * Replaces IdDelegate's methods with Robolectric shadows that pass each call to Engine.receive,
 * with its arguments rendered as text (arrays listed, byte arrays as their length). Queries answer
 * from static settings that tests change through the synchronized setters and clear with reset.
 * getConfig starts IdBackend and points the configuration at its address.
 */
package com.sellerex.titan.host;

import com.sellerex.id.IdConfiguration;
import com.sellerex.id.IdFriend;
import com.sellerex.id.IdIngameFriend;
import com.sellerex.id.IdShopClaimInProgress;
import com.sellerex.id.IdShopDonation;
import com.sellerex.id.IdShopProduct;
import com.sellerex.titan.IdDelegate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's side of the ID SDK's delegate (a stand-in: see Engine): every callback is printed
 * and kept; the answers are the game's settings below, pointing the SDK at IdBackend.
 */
@Implements(IdDelegate.class)
public class ShadowIdDelegate {
    private static final List<IdIngameFriend> ingameFriends = new ArrayList<>();
    private static String playerRegion;
    private static boolean personalisedOffers;

    /** A friend of the player in the game, connected to an ID account when scid is not empty. */
    public static synchronized void addIngameFriend(String appAccount, String scid, String username) {
        ingameFriends.add(new IdIngameFriend(appAccount, scid, username, "", "", false));
    }

    public static synchronized void setPlayerRegion(String region) {
        playerRegion = region;
    }

    /** Whether the player allows personalised offers (the game's setting). */
    public static synchronized void setPersonalisedOffers(boolean allowed) {
        personalisedOffers = allowed;
    }

    public static synchronized void reset() {
        ingameFriends.clear();
        playerRegion = null;
        personalisedOffers = false;
    }

    private static void receive(String name, Object... args) {
        StringBuilder call = new StringBuilder("IdDelegate.").append(name).append('(');
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            call.append(i > 0 ? ", " : "").append(arg instanceof Object[] ? Arrays.toString((Object[]) arg)
                    : arg instanceof byte[] ? ((byte[]) arg).length + " bytes" : String.valueOf(arg));
        }
        Engine.receive(call.append(')').toString());
    }

    @Implementation protected boolean isPersonalisedOffersEnabled() { receive("isPersonalisedOffersEnabled"); return personalisedOffers; }
    @Implementation protected boolean isIngameFriendsEnabled() { receive("isIngameFriendsEnabled"); return true; }
    @Implementation protected boolean isSelfHelpPortalAvailable() {
        receive("isSelfHelpPortalAvailable");
        return com.helpshift.support.Support.isInstalled();
    }

    // the game opens the support conversation
    @Implementation protected void openSelfHelpPortal() {
        receive("openSelfHelpPortal");
        Engine.support("conversation");
    }
    @Implementation protected void loadAccount(String email, String phone, String scidToken, boolean rememberMe) { receive("loadAccount", email, phone, scidToken, rememberMe); }
    @Implementation protected void bindAccount(String token, String scidToken, String email, String phone, boolean rememberMe) { receive("bindAccount", token, scidToken, email, phone, rememberMe); }
    @Implementation protected boolean consumeLink(String url) { receive("consumeLink", url); return false; }
    @Implementation protected void inviteToPlayAccepted(String inviteType, String inviterId, String inviteeId) { receive("inviteToPlayAccepted", inviteType, inviterId, inviteeId); }
    @Implementation protected void setNotificationBadge(boolean hide, int badgeCount) { receive("setNotificationBadge", hide, badgeCount); }
    @Implementation protected void setProfile(String name, String avatarImage, int level) { receive("setProfile", name, avatarImage, level); }
    @Implementation protected void inviteToPlayRejected(String scid) { receive("inviteToPlayRejected", scid); }
    @Implementation protected void inviteToPlayFailed(String[] scids) { receive("inviteToPlayFailed", (Object) scids); }
    @Implementation protected void invitedToPlay(String[] scids) { receive("invitedToPlay", (Object) scids); }
    @Implementation protected void logOut() { receive("logOut"); }
    @Implementation protected void respondToDonationResult(String id, String error) { receive("respondToDonationResult", id, error); }
    @Implementation protected void claimShopItemResult(String productId, String claimToken, String error) { receive("claimShopItemResult", productId, claimToken, error); }
    @Implementation protected void completeClaimShopItemResult(String claimToken, String error) { receive("completeClaimShopItemResult", claimToken, error); }
    @Implementation protected void friendsFailed() { receive("friendsFailed"); }
    @Implementation protected void friendsChanged() { receive("friendsChanged"); }
    @Implementation protected void friendsReceived(IdFriend[] friends) { receive("friendsReceived", (Object) friends); }
    @Implementation protected void connectedGamesFailed() { receive("connectedGamesFailed"); }
    @Implementation protected void connectedGamesReceived(String[] games) { receive("connectedGamesReceived", (Object) games); }
    @Implementation protected void purchasesReceivedNotification(IdShopProduct[] products) { receive("purchasesReceivedNotification", (Object) products); }
    @Implementation protected void donationReceivedNotification(IdShopDonation donation) { receive("donationReceivedNotification", donation); }
    @Implementation protected void setShopItems(IdShopProduct[] inventory, IdShopDonation[] donations, IdShopClaimInProgress[] claims) { receive("setShopItems", inventory, donations, claims); }
    @Implementation protected void imageDataForAvatarString(String avatar, byte[] imageData) { receive("imageDataForAvatarString", avatar, imageData); }
    @Implementation protected void windowDidDismiss() { receive("windowDidDismiss"); }

    @Implementation
    protected synchronized IdIngameFriend[] getIngameFriends() {
        receive("getIngameFriends");
        synchronized (ShadowIdDelegate.class) {
            return ingameFriends.toArray(new IdIngameFriend[0]);
        }
    }

    @Implementation
    protected IdConfiguration getConfig() {
        receive("getConfig");
        String url = IdBackend.start();
        synchronized (ShadowIdDelegate.class) {
            return new IdConfiguration("titan", url, url + "/assets", "player-1", "game-token-1", playerRegion, false, true);
        }
    }
}
