/*
 * Shows a card for a received donation that lets the player accept it, decline it or open
 * messages. bindView styles the card and wires its buttons. accept races the shop request against
 * a one-second timeout through one shared CompletableDeferred. If the reply comes first, the
 * card-bound callbacks show it in this card. If the timeout comes first, the card is dismissed and
 * the activity-bound callbacks re-post the outcome as a deferred notification. showResult swaps
 * the action buttons for OK and dismisses the card after three seconds.
 */
package app.notifications

import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.dialog2.ConfirmDialog
import app.dispatch.ImageLoader
import app.enummap.Donations
import app.notification.BoldTypefaceSpan
import app.notification.DonationNames
import app.notification.Outcome
import app.notification.TextFontStyler
import app.util.ButtonStyler
import app.notification.subscribeUiWith
import analytics.AnalyticsEvents
import app.state.StateHelpers
import com.google.android.play.core.appupdate.b
import com.google.android.play.core.appupdate.appendWithSpans
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdShopItemStatus
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference
import java.util.Locale
import kotlinx.coroutines.CompletableDeferred

/**
 * The donation's shopItem drives the icon, the message keys and the accept and decline requests.
 */
class DonationReceivedNotification(
    val presenter: NotificationDialog,
    val donation: Donations.DelayedNotification.DonationReceivedState
) : NotificationDialog.DialogItem(donation), DonationDialog<IdShopItem> {
    /**
     * Lets CancelAndDismissRunnable dismiss this card through the same presenter when the accept
     * timeout fires.
     */
    override val controller get() = presenter


    override fun onMessagesClick() {
        SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification", "click", "Messages")
        presenter.dismiss(this)
        SupercellId.present(presenter.activity, PresentationInfo.Messages)
    }

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?): View = inflater.inflate(R.layout.dialog_notification_donation_received, parent, false)

    var accepting = false

    /**
     * Empty when the item's status is not DonationReceived. Otherwise it is the status name, or a
     * name derived from fromScid when that name is null.
     */
    val senderName = (donation.shopItem.status as? IdShopItemStatus.DonationReceived)?.let { status ->
        status.name ?: DonationNames.fromScid(status.fromScid)
    } ?: ""

    override fun onShown() {
        SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification", "show")
        SupercellId.sharedServices.analytics.log("show", donation.tag)
    }

    /**
     * Used in the icon file name and the message keys. For example, gameId "abc" with type value
     * "Coin" gives AppIcon_abc.png and the key ending "_abc_coin".
     */
    val gameId = StateHelpers.appName(donation.shopItem.applications)

    override fun bindView(view: View) {
        view.findViewById<ConstraintLayout>(R.id.dialogContainer).b()

        view.findViewById<ImageView>(R.id.gameIconView).apply {
            ImageLoader.loadImage(this, "AppIcon_$gameId.png", useCache = true)
        }

        view.findViewById<ImageView>(R.id.logoImageView).apply {
            ImageLoader.loadImage(this, "AccountIconBig.png", useCache = true)
        }

        // lowercase(Locale.ENGLISH) keeps the key identical on devices whose default locale
        // changes letter case differently, such as Turkish.
        view.findViewById<TextView>(R.id.messageTextView).apply {
            TextFontStyler.style(this, R.font.supercell_text_android_md)
            // The sender's name and every other highlighted part are shown bold and black
            ImageLoader.setSpannedText(this, "ingame_donation_received_notification_message_${gameId}_${donation.shopItem.type.value.lowercase(Locale.ENGLISH)}", "player" to SpannableStringBuilder().also {
                // Supplies the sender name, already styled, as the "player" argument of the
                // localized text.
                it.appendWithSpans(senderName, BoldTypefaceSpan(ResourcesCompat.getFont(view.context, R.font.supercell_text_android_bd)!!) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }) { text ->
                SpannableStringBuilder().also {
                    it.appendWithSpans(text, BoldTypefaceSpan(ResourcesCompat.getFont(view.context, R.font.supercell_text_android_bd)!!) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            // textDirection exists only from API 17 (JELLY_BEAN_MR1), so older devices keep the
            // layout's default direction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textDirection = if (SupercellId.sharedServices.localization.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            }
        }

        view.findViewById<TextView>(R.id.timestampTextView).apply {
            TextFontStyler.style(this, R.font.supercell_text_android_md)
            ImageLoader.setTimestamp(this, donation.issuedAt)
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).apply {
            TextFontStyler.style(this, R.font.supercell_text_android_bd)
            ImageLoader.setButtonText(this, "ingame_donation_received_notification_reject_btn", null)
            ButtonStyler.style(this, 0, AnalyticsEvents.ButtonType.BUTTON_01.ordinal)
            setOnClickListener {
                // Both buttons are disabled so no second accept or decline can start while the
                // confirmation is open. Only the cancel path enables them again.
                view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).isEnabled = false
                view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).isEnabled = false

                SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification", "click", "Decline")

                ConfirmDialog(presenter.activity, "account_received_donation_confirm_decline_heading", "account_received_donation_confirm_decline_btn_confirm", "account_received_donation_confirm_decline_btn_cancel", "account_received_donation_confirm_decline_description").let { dialog ->
                    dialog.setConfirmCallback {
                        SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification - Confirm Decline", "click", "Confirm")
                        // The card is dismissed before the reject request is sent, and the
                        // request's return value is not observed here.
                        presenter.dismiss(this@DonationReceivedNotification)
                        SupercellId.sharedServices.shopItems().rejectDonation(donation.shopItem)
                    }
                    dialog.setCancelCallback {
                        SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification - Confirm Decline", "click", "Cancel")
                        view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).isEnabled = true
                        view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).isEnabled = true
                    }
                    dialog.show()
                }
            }
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).apply {
            TextFontStyler.style(this, R.font.supercell_text_android_bd)
            ImageLoader.setButtonText(this, "ingame_donation_received_notification_accept_btn", null)
            ButtonStyler.style(this, 0, AnalyticsEvents.ButtonType.BUTTON_01.ordinal)
            setOnClickListener {
                // The buttons stay disabled from here on. showResult hides them, or the timeout
                // dismisses the card.
                view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).isEnabled = false
                view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).isEnabled = false

                SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification", "click", "Accept")

                accept()
            }
        }

        // showResult makes this button visible. Tapping it dismisses the card before the
        // three-second auto-dismiss.
        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).apply {
            TextFontStyler.style(this, R.font.supercell_text_android_bd)
            ImageLoader.setButtonText(this, "ingame_donation_received_notification_ok_btn", null)
            ButtonStyler.style(this, 0, AnalyticsEvents.ButtonType.BUTTON_01.ordinal)
            setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Donation Received Notification", "click", "Okay")
                presenter.dismiss(this@DonationReceivedNotification)
            }
        }

        // A donation that already carries a result skips the accept step and shows that result at
        // once.
        donation.result?.let { showResult(view, it) }
    }

    /**
     * Timing example: a reply after 400 ms completes the deferred in SuccessCallback or
     * ErrorCallback, so the 1000 ms runnable's completeExceptionally returns false and the card
     * stays. A reply after 1500 ms finds the deferred cancelled and the card dismissed, so only
     * the activity callbacks act.
     */
    fun accept() {
        accepting = true

        val weakThis = WeakReference(this)

        val deferred = CompletableDeferred<Boolean>()
        // If the card has no view, no timeout is posted, and only the card callbacks can settle
        // the deferred.
        view?.postDelayed(CancelAndDismissRunnable(deferred, weakThis), 1000)
        val acceptance = SupercellId.sharedServices.shopItems().acceptDonation(donation.shopItem)
        // Bound to this card. Each callback updates the card only if it is the first to settle the
        // deferred.
        acceptance.subscribeUiWith(
            this,
            SuccessCallback(deferred),
            ErrorCallback(deferred)
        )

        // Bound to the activity, so the outcome can still be shown after this card was dismissed.
        // These callbacks act only once the timeout has cancelled the deferred.
        acceptance.subscribeUiWith(
            presenter.activity,
            SuccessActivityCallback(deferred, donation),
            ErrorActivityCallback(deferred, donation)
        )
    }

    /**
     * Called from bindView for a stored result, and from SuccessCallback or ErrorCallback when the
     * reply beats the timeout.
     */
    override fun showResult(view: View, result: Outcome<IdShopItem, Exception>) {
        when (result) {
            is Outcome.Success -> view.findViewById<TextView>(R.id.messageTextView).apply {
                // This key takes its app name and type from the returned item, not from the
                // donation's original shopItem.
                ImageLoader.setSpannedText(this, "ingame_donation_received_notification_message_accepted_${StateHelpers.appName(result.value.applications)}_${result.value.type.value.lowercase(Locale.ENGLISH)}") { text ->
                    SpannableStringBuilder().also {
                        it.appendWithSpans(text, BoldTypefaceSpan(ResourcesCompat.getFont(view.context, R.font.supercell_text_android_bd)!!) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
            is Outcome.Failure -> {
                val error = NormalizedError.from(result.error)
                view.findViewById<TextView>(R.id.messageTextView).let { ImageLoader.setButtonText(it, error.message, null) }
                view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).let { ImageLoader.setButtonText(it, error.buttonText, null) }
            }
        }
        // INVISIBLE, unlike GONE, keeps the space these buttons take in the layout.
        view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).visibility = View.INVISIBLE
        view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).visibility = View.INVISIBLE
        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).visibility = View.VISIBLE

        // Held weakly, so if the card is collected within the 3000 ms, the posted dismiss does
        // nothing.
        val weakThis = WeakReference(this)
        view.postDelayed({
            weakThis.get()?.let { it.presenter.dismiss(it) }
        }, 3000)
    }

}
