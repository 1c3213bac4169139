/*
 * Shows a localized dialog that offers a list of mute durations and fades itself in and out.
 * onCreate builds a context with the chosen locale, inflates the layout, and sets up the close
 * button plus one select button per row. Each select button gets a MuteHoursClickListener that
 * holds that row's hour count. On click, the listener logs an analytics event, stores an unmute
 * time on the shared notifications service, passes an UnmuteDataSaver to task, and then calls
 * fadeOutAndDismiss.
 */
package app.invites

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.anim.Interpolators
import app.dialog.BaseDialog
import analytics.AnalyticsEvents
import app.notification.UnmuteDataSaver
import app.notification.task
import app.util.ButtonStyler
import app.util.isFullscreen
import app.util.setAssetImage
import app.util.setLayoutDirectionOf
import app.util.setTextKey
import app.util.setFont as setTypeFaceAndStyle
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference
import java.util.Date
import java.util.Objects

internal class MuteInvitesDialog(activity: Activity) : BaseDialog(activity, R.style.SupercellIdTheme) {

    /**
     * Held weakly so the dialog does not keep the activity alive; if it has been cleared, onCreate
     * returns early and never sets a content view.
     */
    private val activityRef = WeakReference(activity)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity = activityRef.get() ?: return

        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
            if (activity.isFullscreen) {
                // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it
                // while the host is fullscreen.
                it.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            }
        }

        val sharedServices = SupercellId.sharedServices
        val locale = sharedServices.localization.locale
        val resources = activity.resources
        // Copied so that setting the locale does not change the activity's own configuration
        // object.
        val overrideConfiguration = Configuration(resources.configuration)

        val layoutContext: Context
        // createConfigurationContext needs API 17, so older devices push the locale into the
        // wrapper's resources instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            overrideConfiguration.apply { this.locale = locale }
            layoutContext = ContextThemeWrapper(activity, R.style.SupercellIdTheme).apply {
                this.resources.updateConfiguration(overrideConfiguration, activity.resources.displayMetrics)
            }
        } else {
            overrideConfiguration.setLocale(locale)
            layoutContext = activity.createConfigurationContext(overrideConfiguration)
        }

        val layout = LayoutInflater.from(layoutContext).inflate(R.layout.dialog_mute_invites, null, false)

        layout.setLayoutDirectionOf(if (sharedServices.localization.isRTL) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR)

        this.setContentView(layout)
        // Starts invisible and fades to full opacity over 300 ms.
        layout.alpha = 0f
        layout.animate()
                .setDuration(300).setInterpolator(Interpolators.fade).alpha(1f).start()

        val logo = findViewById<ImageView>(R.id.logoImageView)
        logo.setAssetImage("id_logo_black.png")

        val titleTextView = findViewById<TextView>(R.id.title)
        titleTextView.setTypeFaceAndStyle(R.font.supercell_text_android_bd)
        titleTextView.setTextKey("ingame_mute_invites_title")

        // Close Button
        findViewById<ImageButton>(R.id.closeButton).apply {
            setImageResource(R.drawable.id_close)
            ButtonStyler.style(this, -1, AnalyticsEvents.ButtonType.BUTTON_01.ordinal)
            setOnClickListener { fadeOutAndDismiss(layout) }
        }

        findViewById<LinearLayout>(R.id.rowsContainer).also {
            // Throws a NullPointerException if the inflated layout has no rows container.
            Objects.requireNonNull(it)
        }.let { rows ->
            (0 until rows.childCount).mapNotNull { rows.getChildAt(it) }
        }.filterIsInstance<ViewGroup>().forEachIndexed { i, viewGroup ->
            // First row mutes for 1 hour, second for 8, the rest for whole days
            val hours = if (i == 0) 1L else if (i == 1) 8L else 24L * (i - 1L)

            // Title
            viewGroup.findViewById<TextView>(R.id.titleTextView).apply {
                setTypeFaceAndStyle(R.font.supercell_text_android_md)
                // Only ViewGroup children are counted, so the third such row gets 24 × (2 − 1) =
                // 24 hours and the fourth gets 24 × 2 = 48. That number fills the hours
                // placeholder.
                setTextKey("ingame_mute_invites_hours", mapOf("hours" to hours.toString()))
            }

            // Select Button
            viewGroup.findViewById<WidthAdjustingMultilineButton>(R.id.selectButton).apply {
                setTypeFaceAndStyle(R.font.supercell_text_android_bd)
                ButtonStyler.style(this, 0, AnalyticsEvents.ButtonType.BUTTON_01.ordinal)
                setTextKey("ingame_mute_invites_select_btn")
                // The listener keeps this row's hour count and the root layout, so it fades the
                // same view that the close button fades.
                setOnClickListener(MuteHoursClickListener(hours, this@MuteInvitesDialog, layout))
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Logged on every start, so showing the dialog again logs another view.
        SupercellId.sharedServices.analytics.trackView("Mute Invites")
    }

    /**
     * Fades the given view to transparent over 150 ms and dismisses only in onAnimationEnd, so the
     * dialog stays up while the fade runs.
     */
    fun fadeOutAndDismiss(contentView: View) {
        contentView.animate().setDuration(150)
                .setInterpolator(Interpolators.fade).alpha(0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animator: Animator) {
                        dismiss()
                    }
                }).start()
    }

    private class MuteHoursClickListener(
        private val hours: Long,
        private val dialog: MuteInvitesDialog,
        private val anchorView: View
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            val services = SupercellId.sharedServices
            services.analytics.trackEvent("Mute Invites", "click", "$hours hours")

            with(services.notifications) {

                // Converts hours to seconds, then to milliseconds, and adds the current time: 8
                // hours gives 28,800 s, which is 28,800,000 ms from now.
                unmuteDate = hours?.times(3600)?.let { Date(it * 1000 + Date().time) }

                // Runs after unmuteDate is assigned, with the notifications service as the saver's
                // argument.
                task(UnmuteDataSaver(this))
            }
            dialog.fadeOutAndDismiss(anchorView)
        }
    }
}
