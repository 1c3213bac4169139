/*
 * Splits into questions the SDK asks the game and results it reports back. The questions cover
 * feature flags, the activity to present from, the in-game friends and the configuration. The
 * results cover account load and bind, donation, shop-claim and invite outcomes, friend and
 * connected-game lists, badge and profile updates, avatar image data, window dismissal and log
 * out.
 */
package com.sellerex.id

import android.app.Activity

/** The game's side of the SDK: what it answers and what it is told. Set with setupWithDelegate. */
interface SupercellIdDelegate {
    fun isPersonalisedOffersEnabled(): Boolean
    fun isIngameFriendsEnabled(): Boolean
    fun isSelfHelpPortalAvailable(): Boolean
    fun openSelfHelpPortal()
    /**
     * Nullable, so the game may report no activity to present from.
     */
    fun presentingActivity(): Activity?
    fun loadAccount(email: String?, phone: String?, scidToken: String, rememberMe: Boolean)
    fun bindAccount(token: String, scidToken: String, email: String?, phone: String?, rememberMe: Boolean)
    fun consumeLink(url: String): Boolean
    fun inviteToPlayAccepted(inviteType: String, inviterId: String, inviteeId: String)
    fun setNotificationBadge(hide: Boolean, badgeCount: Int)
    fun setProfile(name: String?, avatarImage: String?, level: Int)
    fun inviteToPlayRejected(scid: String)
    fun inviteToPlayFailed(scids: Array<String>)
    fun invitedToPlay(scids: Array<String>)
    fun logOut()
    fun respondToDonationResult(id: String, error: String?)
    fun claimShopItemResult(productId: String, claimToken: String?, error: String?)
    fun completeClaimShopItemResult(claimToken: String, error: String?)
    fun friendsFailed()
    fun friendsChanged()
    fun friendsReceived(friends: Array<IdFriend>)
    fun connectedGamesFailed()
    fun connectedGamesReceived(games: Array<String>)
    fun purchasesReceivedNotification(products: Array<IdShopProduct>)
    fun donationReceivedNotification(donation: IdShopDonation)
    fun setShopItems(inventory: Array<IdShopProduct>, donations: Array<IdShopDonation>, claims: Array<IdShopClaimInProgress>)
    fun imageDataForAvatarString(avatar: String?, imageData: ByteArray?)
    fun windowDidDismiss()
    fun getIngameFriends(): Array<IdIngameFriend>?
    fun getConfig(): IdConfiguration?
}
