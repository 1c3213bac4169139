/*
 * Shows a promotion notification with an optional game icon, a logo, a message and two buttons,
 * all driven by the promotion data. Images are resolved to a source and set on their views when
 * loading succeeds. Decline and accept each disable both buttons, send an acknowledgment ("cancel"
 * or "link"), log the click and dismiss through the presenter; accept then opens the promotion
 * URL. onDismissed sends a "dismiss" acknowledgment and an analytics event, and onShown logs a
 * show event.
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
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton

import app.util.ButtonStyler
import app.notification.ImageSourceResolver
import app.notification.TextFontStyler
import app.notification.successUiWith

import app.enummap.Donations

import analytics.AnalyticsEvents.ButtonType

import app.util.openUrl

class PromotionNotification(val presenter: NotificationDialog, val promotion: Donations.DelayedNotification.PromotionData) : NotificationDialog.DialogItem(promotion) {

    override fun createView(inflater: LayoutInflater, group: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_notification_promotion, group, false)
    }

    override fun onDismissed() {
        SupercellId.sharedServices.eventClient.acknowledgeNotification("dismiss", promotion.notificationId)
        SupercellId.sharedServices.analytics.trackEvent("Promotion Notification", "dismiss")
    }

    override fun onShown() {
        SupercellId.sharedServices.analytics.trackEvent("Promotion Notification", "show")
    }

    override fun bindView(view: View) {

        view.findViewById<ConstraintLayout>(R.id.dialogContainer).b()

        // No icon request is made when gameIconUrl is null or when the resolver returns no source,
        // and the layout's default image stays in place.
        promotion.gameIconUrl?.let { gameIconUrl ->
            val imageSource = ImageSourceResolver.resolve(gameIconUrl)
            imageSource?.let {
                // Inside the success block the receiver is the view, so findViewById searches the
                // dialog's own view hierarchy.
                it.successUiWith(view) {
                    findViewById<ImageView>(R.id.gameIconView)?.setImageBitmap(it)
                }
            }
        }

        // logoUrl is not null-checked; a blank one resolves to no source.
        promotion.logoUrl.let {
            val imageSource = ImageSourceResolver.resolve(it)
            imageSource?.successUiWith(view) {
                findViewById<ImageView>(R.id.logoImageView)?.setImageBitmap(it)
            }

        }

        with(view.findViewById<TextView>(R.id.messageTextView)) {
            TextFontStyler.applyFont(this, R.font.supercell_text_android_md)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textDirection = if (SupercellId.sharedServices.gameInfo.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            }
        }

        with(view.findViewById<TextView>(R.id.timestampTextView)) {
            // The timestamp view is always cleared, so this dialog never shows a time.
            text = ""
        }

        TextFontStyler.applyFont(view.findViewById(R.id.rejectButton), R.font.supercell_text_android_bd)
        ButtonStyler.applyStyle(view.findViewById(R.id.rejectButton), 0, ButtonType.BUTTON_01.ordinal)

        // An anonymous listener is used here, so the qualified this@PromotionNotification is
        // needed to pass the dialog item rather than the listener.
        view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View?) {
                // Both buttons are disabled so one tap cannot be followed by the other choice and
                // a second acknowledgment.
                view.findViewById<Button>(R.id.rejectButton).isEnabled = false
                view.findViewById<Button>(R.id.acceptButton).isEnabled = false

                SupercellId.sharedServices.eventClient.acknowledgeNotification("cancel", promotion.notificationId)
                SupercellId.sharedServices.analytics.trackEvent("Promotion Notification", "click", "Decline")
                presenter.dismiss(this@PromotionNotification)
            }
        })

        TextFontStyler.applyFont(view.findViewById(R.id.acceptButton), R.font.supercell_text_android_bd)
        ButtonStyler.applyStyle(view.findViewById(R.id.acceptButton), 0, ButtonType.BUTTON_01.ordinal)

        view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View?) {
                view.findViewById<Button>(R.id.rejectButton).isEnabled = false
                view.findViewById<Button>(R.id.acceptButton).isEnabled = false

                SupercellId.sharedServices.eventClient.acknowledgeNotification("link", promotion.notificationId)
                SupercellId.sharedServices.analytics.trackEvent("Promotion Notification", "click", "Accept")
                presenter.dismiss(this@PromotionNotification)

                // The URL is opened from the presenter's activity after dismissal has been
                // requested.
                presenter.activity.openUrl(promotion.url)
            }
        })

        // When localizedMessage is null, the message and both button labels keep whatever text the
        // layout gives them.
        promotion.localizedMessage?.let { localizedMessage ->
            view.findViewById<TextView>(R.id.messageTextView).text = localizedMessage.text("messageKey")
            view.findViewById<Button>(R.id.rejectButton).text = localizedMessage.text("dismissKey")
            view.findViewById<Button>(R.id.acceptButton).text = localizedMessage.text("openKey")
        }
    }
}
