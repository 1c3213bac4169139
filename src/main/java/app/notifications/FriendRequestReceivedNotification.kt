package app.notifications

import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import kotlinx.coroutines.CompletableDeferred
import app.enummap.RelationshipUpdate
import app.enummap.Donations
import app.notification.BoldTypefaceSpan
import app.notification.DonationNames
import app.notification.Outcome
import app.notification.applyFont
import app.notification.applyStyle
import app.notification.subscribeUiWith
import analytics.AnalyticsEvents
import app.ui.setImage
import app.ui.setLocalizedFormat
import app.ui.setLocalizedText
import app.ui.setTimestamp
import com.google.android.play.core.appupdate.b
import com.google.android.play.core.appupdate.appendWithSpans
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.NormalizedError
import kotlinx.android.synthetic.main.dialog_notification_friend_request_received.view.*
import java.lang.ref.WeakReference

class FriendRequestReceivedNotification(
        override val controller: NotificationDialog,
        val request: Donations.DelayedNotification.FriendRequestReceived) :
        NotificationDialog.DialogItem(request), DonationDialog<RelationshipUpdate> {

    val playerName = request.tag ?: DonationNames.nameFor(request.scid) ?: ""

    var accepted = false

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_notification_friend_request_received, container, false)
    }

    override fun onShown() {
        SupercellId.sharedServices.analytics.trackEvent("Friend Request Received Notification", "show")
    }

    override fun bindView(view: View): Unit = with(view) {
        val dialog = findViewById<ConstraintLayout>(R.id.dialogContainer)

        dialog.b()

        gameIconView.setImage("AppIcon_${SupercellId.sharedServices.gameInfo.game}.png", true)
        logoImageView.setImage("AccountIconBig.png", true)

        messageTextView.applyFont(com.sellerex.id.R.font.supercell_text_android_md)
        messageTextView.setLocalizedFormat(
                "ingame_friend_request_received_notification_message",
                arrayOf("player" to SpannableStringBuilder().apply {
                    // Player name in bold and black
                    appendWithSpans(playerName,
                            BoldTypefaceSpan(ResourcesCompat.getFont(context, com.sellerex.id.R.font.supercell_text_android_bd)!!) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                            ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }),
                null)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            messageTextView.textDirection = if (SupercellId.sharedServices.gameInfo.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
        }

        timestampTextView.applyFont(com.sellerex.id.R.font.supercell_text_android_md)
        timestampTextView.setTimestamp(request.issuedAt)

        rejectButton.applyFont(com.sellerex.id.R.font.supercell_text_android_bd)
        rejectButton.setLocalizedText("ingame_friend_request_received_notification_reject_btn", null)
        rejectButton.applyStyle(0, AnalyticsEvents.ButtonType.BUTTON_01.ordinal)
        rejectButton.setOnClickListener {
            rejectButton.isEnabled = false
            acceptButton.isEnabled = false
            SupercellId.sharedServices.analytics.trackEvent("Friend Request Received Notification", "click", "Decline")
            controller.dismiss(this@FriendRequestReceivedNotification)
            SupercellId.sharedServices.donations().cancel(request.scid)
        }

        acceptButton.applyFont(com.sellerex.id.R.font.supercell_text_android_bd)
        acceptButton.setLocalizedText("ingame_friend_request_received_notification_accept_btn", null)
        acceptButton.applyStyle(0, AnalyticsEvents.ButtonType.BUTTON_01.ordinal)
        acceptButton.setOnClickListener {
            rejectButton.isEnabled = false
            acceptButton.isEnabled = false
            SupercellId.sharedServices.analytics.trackEvent("Friend Request Received Notification", "click", "Accept")
            acceptRequest(this@FriendRequestReceivedNotification)
        }

        okButton.applyFont(com.sellerex.id.R.font.supercell_text_android_bd)
        okButton.setLocalizedText("ingame_friend_request_received_notification_ok_btn", null)
        okButton.applyStyle(0, AnalyticsEvents.ButtonType.BUTTON_01.ordinal)
        okButton.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Friend Request Received Notification", "click", "Okay")
            controller.dismiss(this@FriendRequestReceivedNotification)
        }

        request.result?.let { showResult(it) }
    }

    override fun showResult(view: View, outcome: Outcome<RelationshipUpdate, Exception>) = view.showResult(outcome)

    @JvmName("showResultOnView")
    fun View.showResult(result: Outcome<RelationshipUpdate, Exception>) {
        when (result) {
            is Outcome.Success -> {
                messageTextView.setLocalizedFormat(
                        "ingame_friend_request_received_notification_message_accepted",
                        arrayOf("player" to SpannableStringBuilder().apply {
                            appendWithSpans(playerName,
                                    BoldTypefaceSpan(ResourcesCompat.getFont(context, com.sellerex.id.R.font.supercell_text_android_bd)!!) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }),
                        null)
            }
            is Outcome.Failure -> {
                val error = NormalizedError.from(result.error)
                messageTextView.setLocalizedText(error.message, null)
                okButton.setLocalizedText(error.buttonText, null)
            }
        }
        rejectButton.visibility = View.INVISIBLE
        acceptButton.visibility = View.INVISIBLE
        okButton.visibility = View.VISIBLE

        postDelayed(DelayedDismiss(WeakReference(this@FriendRequestReceivedNotification)), 3000)
    }

    override fun openProfile() {
        SupercellId.sharedServices.analytics.trackEvent("Friend Request Received Notification", "click", "Player Profile")
        controller.dismiss(this)
        SupercellId.present(controller.activity, PresentationInfo.PublicProfile(null, request.scid, request.tag, request.image, null))
    }

    private class DelayedDismiss(private val reference: WeakReference<FriendRequestReceivedNotification>) : Runnable {
        override fun run() {
            reference.get()?.let { notification ->
                notification.controller.dismiss(notification)
            }
        }
    }

    companion object {
        private fun acceptRequest(notification: FriendRequestReceivedNotification) {
            notification.accepted = true
            val data = WeakReference(notification)
            val coroutine = CompletableDeferred<Boolean>()
            notification.view?.let { it.postDelayed(CancelAndDismissRunnable(coroutine, data), 1000) }
            val promise = SupercellId.sharedServices.donations().accept(notification.request.scid)
            promise.subscribeUiWith(
                    notification, SuccessCallback(coroutine), ErrorCallback(coroutine))
            promise.subscribeUiWith(
                    notification.controller.activity,
                    SuccessActivityCallback(coroutine, notification.request),
                    ErrorActivityCallback(coroutine, notification.request))
        }
    }

}
