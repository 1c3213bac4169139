package data

import app.enummap.AvatarImage
import com.sellerex.id.IdFriend
import com.sellerex.id.model.IdShopItem
import java.util.Date
import org.json.JSONObject

/** A notification from a push token: its kind with its data, and when it is due (meta). */
sealed class NotificationModel {
    abstract val meta: Meta

    /** Token id, account id, issued at, expires at, not before. */
    data class Meta(val pid: String?, val aid: String?, val iat: Date, val exp: Date, val nbf: Date)

    /** Kinds that are shown as a banner. */
    sealed class Displayable : NotificationModel() {
        data class FriendRequestsPending(val count: Int, val onlyNewRequests: Boolean, val token: String?, override val meta: Meta) : Displayable() {
            companion object {
                fun fromJson(data: JSONObject, meta: Meta) =
                    FriendRequestsPending(data.optInt("count"), data.optBoolean("onlyNewRequests"), data.opt("token") as? String, meta)
            }
        }

        data class Friend(val scid: String, val name: String?, val image: AvatarImage, override val meta: Meta) : Displayable()
        data class InviteToPlay(
            val inviterAccountId: String, val inviterName: String?, val inviterImage: AvatarImage, val link: String,
            val game: GameInfo, val messageKey: String, val buttonKey: String, val token: String, override val meta: Meta
        ) : Displayable()
        data class DonationReceivedV1(val item: IdShopItem, val token: String, override val meta: Meta, val donation: Any?) : Displayable()
        data class Promotion(
            val link: String, val openKey: String, val dismissKey: String, val token: String, val messageKey: String,
            val iconKey: String, val targetApplication: String, val bgImageKey: String?, override val meta: Meta
        ) : Displayable()
        data class PromotionV1(
            val link: String, val token: String, val localizationsUrl: String, val iconUrl: String, val bgImageUrl: String?,
            override val meta: Meta
        ) : Displayable()
        data class Custom(
            val messageKey: String, val buttonKey: String?, val link: String, val logoImageKey: String, val gameIconKey: String?,
            override val meta: Meta
        ) : Displayable()
        data class AddInGameFriends(val token: String, override val meta: Meta) : Displayable()
    }

    data class RejectedFriend(val scid: String, override val meta: Meta) : NotificationModel()
    data class CancelledFriend(val scid: String, override val meta: Meta) : NotificationModel()
    data class AcceptedFriend(val friend: IdFriend, override val meta: Meta) : NotificationModel()
    data class RemovedFriend(val scid: String, override val meta: Meta) : NotificationModel()
    data class RejectedInviteToPlay(val inviteeAccountId: String, override val meta: Meta) : NotificationModel()
    data class AcceptedDonation(val id: String, override val meta: Meta) : NotificationModel()
    data class RejectedDonation(val id: String, override val meta: Meta) : NotificationModel()
    data class ItemsAddedV1(val items: List<IdShopItem>, val token: String, override val meta: Meta) : NotificationModel()
}
