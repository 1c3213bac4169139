/*
 * Models each kind of push notification as a subclass with its own fields plus a shared
 * NotificationData, whose game account and dates every kind exposes through the base class.
 * DelayedNotification kinds add the rules that decide when a banner may show: muting, showing
 * while the SDK is active and needing the social feature, each overridden per kind. Deferrable
 * kinds return a copy that carries the outcome of their action. The direct subclasses hold only an
 * id or an item and carry no banner rules.
 */
package app.enummap

import app.notification.Outcome
import app.util.localizedText
import com.sellerex.id.IdFriend
import com.sellerex.id.model.IdShopItem
import data.GameInfo
import java.util.Date
import org.json.JSONObject

/**
 * A notification from a push token: its kind with its data, and for which game account and when
 * it is due (NotificationData). The delayed kinds are shown as banners; the others only act.
 */
sealed class Donations {
    abstract val data: NotificationData
    /**
     * All five accessors read through data, so each kind only has to supply that one object.
     */
    val gamePid: String? get() = data.gamePid
    val gamePt: String? get() = data.gamePt
    val issuedAt: Date get() = data.issuedAt
    val expiresAt: Date get() = data.expiresAt
    val showAt: Date get() = data.showAt

    /** The token or name that analytics name the notification by. */
    open val tag: String? get() = null

    /** The token's game account (pid, pt), when it was issued, until when it holds, not before when it shows. */
    data class NotificationData(val gamePid: String?, val gamePt: String?, val issuedAt: Date, val expiresAt: Date, val showAt: Date)

    /** Kinds that are shown as a banner. */
    sealed class DelayedNotification : Donations() {
        /** Waits while the user has muted the invites. */
        open fun isSubjectToMute() = true

        /** Shows while the SDK's window is open. */
        open fun isAllowedWhileActive() = false

        /**
         * The friend kinds keep this default of true; the promotion, custom and personalised offer
         * kinds set it to false.
         */
        open val requiresSocialFeature: Boolean get() = true

        /** A kind whose accept answers later: defer gives the notification again, carrying how it ended. */
        interface Deferrable<T> {
            fun defer(outcome: Outcome<T, Exception>): DelayedNotification
        }

        data class FriendRequestsPending(val count: Int, val onlyNewRequests: Boolean, val token: String?, override val data: NotificationData) : DelayedNotification() {
            override val tag get() = token

            companion object {
                /**
                 * Missing fields take JSON defaults: count is 0, onlyNewRequests is false, and a
                 * token that is absent or not a string becomes null.
                 */
                fun fromJson(json: JSONObject, data: NotificationData) =
                    FriendRequestsPending(json.optInt("count"), json.optBoolean("onlyNewRequests"), json.opt("token") as? String, data)
            }
        }

        /** A friend request received from scid. */
        data class FriendRequestReceived(
            val scid: String, override val tag: String?, val image: AvatarImage, override val data: NotificationData,
            val result: Outcome<RelationshipUpdate, Exception>? = null
        ) : DelayedNotification(), Deferrable<RelationshipUpdate> {
            /**
             * It is declared in the body, so it is outside equals and hashCode and copy doesn't
             * carry it. That is why defer sets it on the copy after copying.
             */
            var shownAt: Date? = null

            /** Shown already: its side effects don't run again. */
            override fun defer(outcome: Outcome<RelationshipUpdate, Exception>) = copy(result = outcome).also { it.shownAt = Date() }

            override fun isAllowedWhileActive() = true
        }

        data class FriendConnectedNotification(val entries: Map<String, String>, override val tag: String?, override val data: NotificationData) : DelayedNotification()

        data class InviteToPlay(
            val inviterAccountId: String, val inviterName: String?, val inviterImage: AvatarImage, val link: String,
            val game: GameInfo, val messageKey: String, val buttonKey: String, val token: String, override val data: NotificationData
        ) : DelayedNotification() {
            override val tag get() = token
        }

        data class DonationReceivedState(
            val shopItem: IdShopItem, override val tag: String, override val data: NotificationData, val result: Outcome<IdShopItem, Exception>?
        ) : DelayedNotification(), Deferrable<IdShopItem> {
            /**
             * Unlike FriendRequestReceived, this copy gets no shown time; only result changes.
             */
            override fun defer(outcome: Outcome<IdShopItem, Exception>) = copy(result = outcome)

            override fun isAllowedWhileActive() = true
        }

        data class PromotionData(
            val url: String, val openKey: String, val dismissKey: String, val notificationId: String, val messageKey: String,
            val imageKey: String, val targetApplication: String, val fallbackImageKey: String?, override val data: NotificationData
        ) : DelayedNotification() {
            override val tag get() = notificationId
            override fun isSubjectToMute() = false
            override val requiresSocialFeature get() = false

            /** The banner's images: the icon key its logo, the fallback image its game icon. */
            val logoUrl: String get() = imageKey
            /**
             * Null when the notification carries no fallback image key.
             */
            val gameIconUrl: String? get() = fallbackImageKey

            /** The banner's texts, by the name of their key. */
            val localizedMessage: LocalizedMessage get() = LocalizedMessage(mapOf("messageKey" to messageKey, "dismissKey" to dismissKey, "openKey" to openKey))
        }

        class LocalizedMessage(private val keys: Map<String, String>) {
            /**
             * An unknown name gives an empty string. A known one is localized at call time, so
             * text("openKey") localizes the openKey value the promotion was built with.
             */
            fun text(name: String): String = keys[name]?.let { localizedText(it) } ?: ""
        }

        data class PromotionV1(
            val link: String, val token: String, val localizationsUrl: String, val iconUrl: String, val bgImageUrl: String?,
            override val data: NotificationData
        ) : DelayedNotification() {
            override val tag get() = token
            override fun isSubjectToMute() = false
            override val requiresSocialFeature get() = false
        }

        data class PersonalisedOfferNotification(override val tag: String?, override val data: NotificationData) : DelayedNotification() {
            override fun isSubjectToMute() = false
            override val requiresSocialFeature get() = false
        }

        /**
         * Like the promotions, this kind is exempt from the mute and from the social feature, and
         * its tag stays null.
         */
        data class Custom(
            val messageKey: String, val buttonKey: String?, val link: String, val logoImageKey: String, val gameIconKey: String?,
            override val data: NotificationData
        ) : DelayedNotification() {
            override fun isSubjectToMute() = false
            override val requiresSocialFeature get() = false
        }

        /**
         * Exempt from the mute but, unlike the other promotions, it still needs the social feature
         * through the default.
         */
        data class AddIngameFriendsPromotion(val notificationId: String, override val data: NotificationData) : DelayedNotification() {
            override val tag get() = notificationId
            override fun isSubjectToMute() = false
        }
    }

    /** My friend request was rejected. */
    data class FriendRequestSentNotification(val scid: String, override val data: NotificationData) : Donations()
    /** A request to me was cancelled. */
    data class StrangerNotification(val scid: String, override val data: NotificationData) : Donations()
    /**
     * These kinds are not DelayedNotification, so they carry no banner rules and keep the null
     * tag.
     */
    data class FriendAddedNotification(val friend: IdFriend, override val data: NotificationData) : Donations()
    data class FriendRemovedNotification(val scid: String, override val data: NotificationData) : Donations()
    data class InviteDeclinedNotification(val inviteId: String, override val data: NotificationData) : Donations()
    data class InviteAcceptedNotification(val inviteId: String, override val data: NotificationData) : Donations()
    data class InviteNotification(val inviteId: String, override val data: NotificationData) : Donations()
    /**
     * The only direct kind with a tag of its own.
     */
    data class PurchasesNotification(val shopItems: List<IdShopItem>, override val tag: String?, override val data: NotificationData) : Donations()
}
