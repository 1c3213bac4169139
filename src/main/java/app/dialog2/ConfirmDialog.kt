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
import app.analytics.AnalyticsEvents.ButtonType
import app.animation.Interpolators
import app.dialog.BaseDialog
import app.notification.ButtonStyler
import app.notification.TextFontStyler
import app.text.TextBinder
import app.util.isFullscreen
import app.util.singletonMapOf
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton
import w.e_2
import f0.v_2

/**
 * Two-button confirmation dialog. Title and message may each take one style pair, and destructive
 * changes the OK button's look.
 */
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
     * Held weakly so the dialog does not keep the activity alive; if it is already gone, onCreate
     * sets up no content.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(activity)

    /**
     * Either callback may be unset; tapping its button still disables both buttons and dismisses.
     */
    private var confirmCallback: ((dialog: ConfirmDialog) -> Unit)? = null
    private var cancelCallback: ((dialog: ConfirmDialog) -> Unit)? = null

    /**
     * Fades the view out over 150 ms and dismisses only when the fade ends.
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

            // If there is no window, these flags are skipped.
            window?.run {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                }
                // A fullscreen activity gets a fullscreen dialog window, so showing the dialog
                // keeps the status bar hidden.
                if (activity.isFullscreen) {
                    addFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                                WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                }
            }

            val localeService = SupercellId.getSharedServices().localization
            val locale = localeService.getLocale()

            val activityResourcesOnLocale = activity.resources
            val activityConfigOnLocale = activityResourcesOnLocale.configuration
            // Works on a copy so setting the locale leaves the activity's own configuration
            // untouched.
            val localeConf = Configuration(activityConfigOnLocale)

            // The dialog's strings and layout follow the localization service's locale, not the
            // device locale. API 17+ gets a configuration context; older versions update a themed
            // wrapper's resources in place.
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

            val resources = context.resources

            val content = LayoutInflater.from(context)
                .inflate(R.layout.dialog_confirm, null, false)

            // Layout direction follows the current locale
            v_2.K(
                content,
                if (localeService.isRTL) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
            )

            setContentView(content)

            content.run {
                // Starts fully transparent, then fades in over 300 ms.
                alpha = 0f
                animate().setDuration(300L)
                    .setInterpolator(Interpolators.standard)
                    .alpha(1f)
                    .start()
            }

            // Only a destructive dialog gets the other background and a black shadow offset by
            // primary_button_shadowDy.
            if (destructive) {
                findViewById<WidthAdjustingMultilineButton>(R.id.okButton).background =
                    e_2.b(resources, R.drawable.button_destructive_bg, null)

                findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.setShadowLayer(
                    1.0f,
                    0.0f,
                    resources.getInteger(R.integer.primary_button_shadowDy).toFloat(),
                    e_2.a(resources, R.color.black, null)
                )
            }

            TextFontStyler.setFont(findViewById(R.id.dialogTitleTextView), R.font.supercell_text_android_md)
            TextBinder.bindText(
                findViewById<TextView>(R.id.dialogTitleTextView),
                title,
                if (titleStyle != null) singletonMapOf(titleStyle) else emptyMap(),
                null
            )

            message?.let {
                TextBinder.bindText(
                    findViewById<TextView>(R.id.dialogTextTextView),
                    message,
                    if (messageStyle != null) singletonMapOf(messageStyle) else emptyMap(),
                    null
                )
            }

            TextFontStyler.setFont(findViewById(R.id.dialogTextTextView), R.font.supercell_text_android_md)
            findViewById<TextView>(R.id.dialogTextTextView).apply {
                // An empty message is still bound above but hidden here, the same as a null one.
                visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            findViewById<WidthAdjustingMultilineButton>(R.id.okButton).apply {
                TextFontStyler.setFont(this, R.font.supercell_text_android_bd)
                ButtonStyler.style(
                    view = this,
                    cid = 0,
                    analyticsId = ButtonType.BUTTON_01.ordinal
                )

                TextBinder.bindSimpleText(this, okText)

                // Both buttons are disabled first, so a second tap during the 150 ms fade cannot
                // fire another callback.
                setOnClickListener {
                    this@ConfirmDialog.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
                    this@ConfirmDialog.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

                    // Runs while the dialog is still showing; dismissal waits for the fade to end.
                    confirmCallback?.invoke(this@ConfirmDialog)

                    animateDismiss(content)
                }
            }

            findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).apply {
                TextFontStyler.setFont(this, R.font.supercell_text_android_bd)
                ButtonStyler.style(
                    view = this,
                    cid = 0,
                    analyticsId = ButtonType.CANCEL_BUTTON_01.ordinal
                )

                TextBinder.bindSimpleText(this, cancelText)

                setOnClickListener {
                    // Same guard as OK: disable both buttons before the callback and the fade.
                    this@ConfirmDialog.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
                    this@ConfirmDialog.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

                    cancelCallback?.invoke(this@ConfirmDialog)

                    animateDismiss(content)
                }
            }

            findViewById<LinearLayout>(R.id.dialogContainer).apply {
                scaleX = 0.8f
                scaleY = 0.8f
                // Spring the container from 0.8 up to full scale on both axes
                l0.d_2(this, l0.b_2.k, 1f).apply {
                    q.a(0.3f)
                    q.b(400f)
                    e()
                }
                l0.d_2(this, l0.b_2.l, 1f).apply {
                    q.a(0.3f)
                    q.b(400f)
                    e()
                }
            }
        }
    }

    /**
     * Holds one callback; setting it again replaces the previous one.
     */
    fun setConfirmCallback(callback: ((dialog: ConfirmDialog) -> Unit)) {
        confirmCallback = callback
    }

    fun setCancelCallback(callback: ((dialog: ConfirmDialog) -> Unit)) {
        cancelCallback = callback
    }
}
