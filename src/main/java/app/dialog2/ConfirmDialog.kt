/*
 * Shows a modal confirmation with a title, an optional message and OK and cancel buttons, built in
 * a context whose configuration carries the localization service's locale. onCreate builds the
 * whole view, but only if the weakly held activity still exists. Callbacks must be stored through
 * setConfirmCallback or setCancelCallback before a tap to be invoked. A tap on either button
 * disables both buttons, invokes the matching callback, then fades the content out and dismisses
 * when the fade ends. On open, the content fades in over 300 ms while the container springs from
 * 0.8 to full scale.
 */
package app.dialog2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import analytics.AnalyticsEvents.ButtonType
import app.anim.Interpolators
import app.dialog.BaseDialog
import app.util.ButtonStyler
import app.util.setFont
import app.util.setTextKey
import app.util.isFullscreen
import app.util.singletonMapOf
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import java.lang.ref.WeakReference

internal class ConfirmDialog(
    activity: Activity,
    private val title: String,
    private val okText: String,
    private val cancelText: String,
    private val message: String? = null,
    private val titleStyle: Pair<String, String>? = null,
    private val messageStyle: Pair<String, String>? = null,
    private val destructive: Boolean = false
) :
    BaseDialog(activity, R.style.SupercellIdTheme) {

    /**
     * Held weakly so the dialog does not keep the activity alive; if it has been collected by
     * onCreate, no content view is set at all.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(activity)

    /**
     * Null means a tap on that button only disables the buttons and dismisses.
     */
    private var confirmCallback: ((dialog: ConfirmDialog) -> Unit)? = null
    private var cancelCallback: ((dialog: ConfirmDialog) -> Unit)? = null

    /**
     * dismiss runs from onAnimationEnd, so the dialog stays attached for the 150 ms fade after a
     * tap.
     */
    fun animateDismiss(view: View) {
        view.animate().setDuration(150L)
            .setInterpolator(Interpolators.standard)
            .alpha(0f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    dismiss()
                }
            })
            .start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityRef.get()?.let { activity ->
            requestWindowFeature(Window.FEATURE_NO_TITLE)

            window?.run {
                // Clears translucent status so the dialog window does not draw under a translucent
                // status bar on API 21 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                }
                // Mirrors a fullscreen host: FLAG_FULLSCREEN keeps the status bar hidden while the
                // dialog shows, and FLAG_NOT_TOUCH_MODAL lets touches outside the window's bounds
                // go to windows behind it.
                if (activity.isFullscreen) {
                    addFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                                WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                }
            }

            val localeService = SupercellId.getSharedServices().localization
            val locale = localeService.locale

            val activityResourcesOnLocale = activity.resources
            val activityConfigOnLocale = activityResourcesOnLocale.configuration
            // A copy, so setting the locale below leaves the activity's own configuration
            // untouched.
            val localeConf = Configuration(activityConfigOnLocale)

            // API 17 and later get a separate configuration context; older versions push the
            // locale into a themed wrapper's resources through updateConfiguration.
            val context =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    localeConf.setLocale(locale)
                    activity.createConfigurationContext(localeConf)
                } else {
                    localeConf.locale = locale
                    val contextThemeWrapper = ContextThemeWrapper(activity, R.style.SupercellIdTheme)
                    contextThemeWrapper.resources.updateConfiguration(
                        localeConf,
                        activity.resources.displayMetrics
                    )
                    contextThemeWrapper
                }

            // Resolving drawables, colors and integers from this context uses the locale
            // configuration rather than the activity's.
            val resources = context.resources

            val content = LayoutInflater.from(context)
                .inflate(R.layout.dialog_confirm, null, false)

            // Layout direction follows the current locale
            ViewCompat.setLayoutDirection(
                content,
                if (localeService.isRTL) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
            )

            // Must come before any findViewById, since the dialog looks views up in its window
            // content.
            setContentView(content)

            content.run {
                // Starts invisible, then the fade to full opacity runs over 300 ms.
                alpha = 0f
                animate().setDuration(300L)
                    .setInterpolator(Interpolators.standard)
                    .alpha(1f)
                    .start()
            }

            // Destructive dialogs swap the OK button background and add a black text shadow whose
            // dy comes from an integer resource.
            if (destructive) {
                findViewById<WidthAdjustingMultilineButton>(R.id.okButton).background =
                    ResourcesCompat.getDrawable(resources, R.drawable.button_destructive_bg, null)

                findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.setShadowLayer(
                    1.0f,
                    0.0f,
                    resources.getInteger(R.integer.primary_button_shadowDy).toFloat(),
                    ResourcesCompat.getColor(resources, R.color.black, null)
                )
            }

            findViewById<TextView>(R.id.dialogTitleTextView).setFont(R.font.supercell_text_android_md)
            findViewById<TextView>(R.id.dialogTitleTextView).setTextKey(
                title,
                if (titleStyle != null) singletonMapOf(titleStyle) else emptyMap()
            )

            // Text is set only for a non-null message; an empty message still gets set, but the
            // view is hidden just below.
            message?.let {
                findViewById<TextView>(R.id.dialogTextTextView).setTextKey(
                    message,
                    if (messageStyle != null) singletonMapOf(messageStyle) else emptyMap()
                )
            }

            findViewById<TextView>(R.id.dialogTextTextView).setFont(R.font.supercell_text_android_md)
            findViewById<TextView>(R.id.dialogTextTextView).apply {
                // Null or empty message hides the text view with GONE, so it takes no space in the
                // layout.
                visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            findViewById<WidthAdjustingMultilineButton>(R.id.okButton).apply {
                setFont(R.font.supercell_text_android_bd)
                ButtonStyler.style(
                    view = this,
                    cid = 0,
                    analyticsId = ButtonType.BUTTON_01.ordinal
                )

                setTextKey(okText)

                setOnClickListener {
                    // Both buttons are disabled before the callback, so a second tap during the
                    // 150 ms fade cannot fire either callback again.
                    this@ConfirmDialog.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
                    this@ConfirmDialog.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

                    // Runs while the dialog is still showing; the fade and dismiss start only
                    // after the callback returns.
                    confirmCallback?.invoke(this@ConfirmDialog)

                    animateDismiss(content)
                }
            }

            findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).apply {
                setFont(R.font.supercell_text_android_bd)
                ButtonStyler.style(
                    view = this,
                    cid = 0,
                    analyticsId = ButtonType.CANCEL_BUTTON_01.ordinal
                )

                setTextKey(cancelText)

                setOnClickListener {
                    this@ConfirmDialog.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
                    this@ConfirmDialog.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

                    cancelCallback?.invoke(this@ConfirmDialog)

                    animateDismiss(content)
                }
            }

            // Damping 0.3 is below 1, so each axis overshoots past 1 and oscillates before
            // settling at full scale.
            findViewById<LinearLayout>(R.id.dialogContainer).apply {
                scaleX = 0.8f
                scaleY = 0.8f
                // Spring the container from 0.8 up to full scale on both axes
                SpringAnimation(this, DynamicAnimation.SCALE_X, 1f).apply {
                    spring.dampingRatio = 0.3f
                    spring.stiffness = 400f
                    start()
                }
                SpringAnimation(this, DynamicAnimation.SCALE_Y, 1f).apply {
                    spring.dampingRatio = 0.3f
                    spring.stiffness = 400f
                    start()
                }
            }
        }
    }

    /**
     * Replaces any earlier callback; it is read at tap time, so it can be set after show but
     * before the tap.
     */
    fun setConfirmCallback(callback: ((dialog: ConfirmDialog) -> Unit)) {
        confirmCallback = callback
    }

    fun setCancelCallback(callback: ((dialog: ConfirmDialog) -> Unit)) {
        cancelCallback = callback
    }
}
