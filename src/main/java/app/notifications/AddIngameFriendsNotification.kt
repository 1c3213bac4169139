/*
 * Builds a notification dialog item that invites the player to add in-game friends, with an "add"
 * variant for logged-in players and a "connect" variant for logged-out ones, plus
 * Facebook-specific wording when relevant. Login state and the Facebook flag are both computed
 * once when the item is constructed. createView picks the layout from them, bindView fills in the
 * texts, fonts and button, and onShown logs a show event. The button handler acknowledges the
 * notification, logs the click, opens the friends or connect screen through the presenter's
 * activity, and then dismisses the item.
 */
package app.notifications

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.play.core.appupdate.b
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.JsonKey
import com.sellerex.id.view.WidthAdjustingMultilineButton

import app.util.ButtonStyler
import app.notification.TextFontStyler

import app.enummap.Donations.DelayedNotification.AddIngameFriendsPromotion

import app.dispatch.ImageLoader

import analytics.AnalyticsEvents.ButtonType

/**
 * The presenter supplies the host activity for navigation and performs the dismissal;
 * addIngameFriends supplies the notificationId sent with the acknowledgment.
 */
class AddIngameFriendsNotification(val presenter: NotificationDialog, val addIngameFriends: AddIngameFriendsPromotion) : NotificationDialog.DialogItem(addIngameFriends) {
    /**
     * Read once at construction, so a later login or logout does not change this item's layout,
     * texts or click action.
     */
    val loggedIn = SupercellId.sharedServices.isLoggedIn
    // True when the Facebook notice is enabled and some in-game Facebook friend is not yet reachable through Supercell ID
    val hasFacebookFriends: Boolean = if (SupercellId.getRemoteConfiguration().isEnabled(JsonKey.SHOW_NOTIFICATION_FACEBOOK_WILL_BE_REMOVED)) {
        val friendsState = SupercellId.sharedServices.friendsService.state
        if (loggedIn && friendsState != null) {
            // The two lists hold the Supercell IDs of accepted friends and of pending invites; an
            // in-game friend found in either is already reachable.
            val supercellFriends = friendsState.friendEntries.mapTo(mutableListOf()) { it.supercellId }
            val invitedFriends = friendsState.pendingEntries.mapTo(mutableListOf()) { it.supercellId }
            // App accounts that are already friends inside the current app also count as
            // reachable, even when no Supercell ID is known.
            val supercellIdAppAccounts = friendsState.appFriendEntries.filter { it.app == SupercellId.sharedServices.appInfo.app }.map { it.account }
            // For example, a Facebook friend whose supercellId is in pendingEntries is skipped,
            // while one with a null supercellId whose appAccount is absent from
            // supercellIdAppAccounts makes the result true.
            SupercellId.ingameFriends
                    .any { ingameFriend ->
                        ingameFriend.isFacebookFriend
                                && !supercellIdAppAccounts.contains(ingameFriend.appAccount)
                                && (ingameFriend.supercellId == null
                                || (!supercellFriends.contains(ingameFriend.supercellId)
                                && !invitedFriends.contains(ingameFriend.supercellId)))
                    }
        } else {
            // Without a login or a friends state nothing can be ruled out, so any Facebook friend
            // is enough.
            SupercellId.ingameFriends.any { ingameFriend -> ingameFriend.isFacebookFriend }
        }
    } else {
        false
    }

    override fun createView(inflater: LayoutInflater, group: ViewGroup?): View {
        // Only a logged-out player with no Facebook friends gets
        // dialog_notification_add_ingame_friends; every other combination inflates the logged_in
        // layout.
        val layout = if (loggedIn) {
            if (hasFacebookFriends) R.layout.dialog_notification_add_ingame_friends_logged_in else R.layout.dialog_notification_add_ingame_friends_logged_in

        } else {
            if (hasFacebookFriends) R.layout.dialog_notification_add_ingame_friends_logged_in else R.layout.dialog_notification_add_ingame_friends

        }

        return inflater.inflate(layout, group, false)
    }

    override fun onShown() {
        SupercellId.sharedServices.analytics.trackEvent("Add In-game Friends Notification", "show")
    }

    override fun bindView(view: View) {
        view.findViewById<ConstraintLayout>(R.id.dialogContainer).b()

        ImageLoader.loadImage(view.findViewById<ImageView>(R.id.gameIconView), "id_logo_big.png", true)
        ImageLoader.loadImage(view.findViewById<ImageView>(R.id.logoImageView), "add_friends_deco.png", true)

        val game = SupercellId.sharedServices.gameInfo.game

        // The "add" key prefix follows login and the "_fb" suffix follows hasFacebookFriends,
        // which gives four heading and message pairs.
        val (headingKey, messageKey) = if (hasFacebookFriends) {
            if (loggedIn) {
                Pair("ingame_add_ingame_friends_notification_add_heading_fb", "ingame_add_ingame_friends_notification_add_message_fb")
            } else {
                Pair("ingame_add_ingame_friends_notification_connect_heading_fb", "ingame_add_ingame_friends_notification_connect_message_fb")
            }
        } else {
            if (loggedIn) {
                Pair("ingame_add_ingame_friends_notification_add_heading", "ingame_add_ingame_friends_notification_add_message")
            } else {
                Pair("ingame_add_ingame_friends_notification_connect_heading", "ingame_add_ingame_friends_notification_connect_message")
            }
        }

        with(view.findViewById(R.id.titleTextView) as TextView) {
            ImageLoader.setLocalizedText(this, headingKey, null)
            // textDirection exists only from API level 17, so older devices keep the default
            // direction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textDirection = if (SupercellId.sharedServices.gameInfo.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            }
        }

        with(view.findViewById(R.id.messageTextView) as TextView) {
            ImageLoader.setLocalizedText(this, messageKey, null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textDirection = if (SupercellId.sharedServices.gameInfo.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            }
        }

        (view.findViewById(R.id.warningTextView) as TextView?)?.let { warningTextView ->
            ImageLoader.setLocalizedText(warningTextView, "ingame_add_ingame_friends_notification_warning_fb_$game", null)
            // The warning view is looked up as nullable, so layouts without it skip this whole
            // block; its key ends in the current game value.
            warningTextView.visibility = if (hasFacebookFriends) View.VISIBLE else View.GONE

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                warningTextView.textDirection = if (SupercellId.sharedServices.gameInfo.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            }

            TextFontStyler.applyFont(warningTextView, R.font.supercell_text_android_md)
        }

        TextFontStyler.applyFont(view.findViewById(R.id.button), R.font.supercell_text_android_bd)

        // Logged-in players see the message in the bold font, logged-out players in the medium
        // one; the button label matches the action sent on click.
        if (loggedIn) {
            val bd = R.font.supercell_text_android_bd
            TextFontStyler.applyFont(view.findViewById(R.id.titleTextView), bd)
            TextFontStyler.applyFont(view.findViewById(R.id.messageTextView), bd)
            ImageLoader.setLocalizedText(view.findViewById(R.id.button), "ingame_add_ingame_friends_notification_add_btn", null)
        } else {
            TextFontStyler.applyFont(view.findViewById(R.id.titleTextView), R.font.supercell_text_android_bd)
            TextFontStyler.applyFont(view.findViewById(R.id.messageTextView), R.font.supercell_text_android_md)
            ImageLoader.setLocalizedText(view.findViewById(R.id.button), "ingame_add_ingame_friends_notification_connect_btn", null)
        }

        ButtonStyler.applyStyle(view.findViewById(R.id.button), 0, ButtonType.BUTTON_01.ordinal)

        view.findViewById<WidthAdjustingMultilineButton>(R.id.button).setOnClickListener {

            // Disabling the button first keeps a second tap from sending another acknowledgment
            // and opening a second screen.
            view.findViewById<Button>(R.id.button).isEnabled = false

            // The action string, "add" or "connect", follows the same login flag that chose the
            // label and the destination below.
            SupercellId.sharedServices.eventClient.acknowledgeNotification(if (loggedIn) "add" else "connect", addIngameFriends.notificationId)
            SupercellId.sharedServices.analytics.trackEvent("Add In-game Friends Notification", "click", if (loggedIn) "Add" else "Connect")

            if (loggedIn) {
                SupercellId.present(presenter.activity, PresentationInfo.IngameFriends)
            } else {
                SupercellId.present(presenter.activity, PresentationInfo.Connect)
            }

            // Dismissal comes after the presentation call, so the next screen is requested while
            // this item is still attached.
            presenter.dismiss(this)
        }

    }
}
