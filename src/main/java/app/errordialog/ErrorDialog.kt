/*
 * Shows an error dialog built from a NormalizedError, with a title, a message with optional
 * arguments and one button. onCreate does all the work in order: it replaces any earlier error
 * dialog tracked in the shared companion reference, then sets the window flags. It then builds a
 * context in the localization service's locale, inflates and fills the layout, and starts a
 * fade-in and a spring scale-in. Tapping the button fades the content out, and
 * DismissAnimatorListener dismisses the dialog when that fade ends.
 */
package app.errordialog

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import analytics.AnalyticsEvents
import app.anim.Interpolators
import app.dialog.BaseDialog
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import app.util.ButtonStyler
import app.util.setAssetImage
import app.util.setFont
import app.util.setLayoutDirectionOf
import app.util.setTextKey
import app.util.isFullscreen
import app.util.singletonMapOf
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference

internal class ErrorDialog(
    activity: Activity,
    private val error: NormalizedError
) : BaseDialog(activity, R.style.SupercellIdTheme) {
    /**
     * Held weakly so the dialog does not keep the activity reachable; if the activity is gone by
     * onCreate, the method returns before any content is set.
     */
    private val activityRef = WeakReference(activity)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity = activityRef.get() ?: return

        // Dismiss previous error dialog
        currentDialog?.get()?.let {
            // Skips the case where the tracked dialog is this same instance, so creating it again
            // does not dismiss itself.
            if (it == this) return@let
            it.dismiss()
        }
        // Records this dialog as the one the next error dialog will dismiss; the reference is
        // weak, so a closed dialog can still be collected.
        currentDialog = WeakReference(this)

        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
            // A fullscreen activity gets a fullscreen dialog window, and the window is made not
            // touch modal, so touches outside it go to windows behind.
            if (activity.isFullscreen) {
                it.addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN or
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                )
            }
        }

        val services = SupercellId.getSharedServices()

        // Set up localization
        val locale = services.localization.locale
        var context: Context = activity
        val activityConfig = context.resources.configuration
        val overrideConfiguration = Configuration(activityConfig)
        // On API 17 and up, a separate configuration context carries the locale; older versions
        // wrap the activity in the theme and update the resources reached through that wrapper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            overrideConfiguration.setLocale(locale)
            context = context.createConfigurationContext(overrideConfiguration)
        } else {
            overrideConfiguration.locale = locale
            context = ContextThemeWrapper(context, R.style.SupercellIdTheme)
            context.resources.updateConfiguration(overrideConfiguration, activity.resources.displayMetrics)
        }

        // Inflate layout
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_error, null, false)
        // Layout direction comes from the localization service's RTL flag, not from the locale set
        // on the configuration.
        contentView.setLayoutDirectionOf(
            (if (services.localization.isRTL) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR)
        )

        setContentView(contentView)

        // Animate appearance
        contentView.alpha = 0f
        // Fades in from alpha 0 to 1 over 300 ms.
        contentView.animate()
            .setDuration(300L)
            .setInterpolator(Interpolators.decelerate)
            .alpha(1f)
            .start()

        // Set up views
        val logoView = findViewById<ImageView>(R.id.logoImageView)
        logoView.setAssetImage("AccountIconBig.png")

        val titleView = findViewById<TextView>(R.id.errorTitleTextView)
        titleView.setFont(R.font.supercell_text_android_md)
        titleView.setTextKey(error.title)

        val messageText = findViewById<TextView>(R.id.errorTextTextView)
        messageText.setFont(R.font.supercell_text_android_md)
        // When messageArgs is present, it is turned into a one-entry map by singletonMapOf;
        // without it, the message gets an empty argument map.
        messageText.setTextKey(
            error.message,
            error.messageArgs?.let { singletonMapOf(it) } ?: emptyMap()
        )

        val errorOkButton = findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton)
        errorOkButton.setFont(R.font.supercell_text_android_bd)
        ButtonStyler.style(errorOkButton, 0, AnalyticsEvents.ButtonType.BUTTON_01.ordinal)
        // A null or blank button text falls back to the generic button key.
        errorOkButton.setTextKey(
            error.buttonText?.takeUnless(String::isBlank) ?: "api_error_generic_btn"
        )

        errorOkButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Fades out over 150 ms, half the fade-in time; the dialog is dismissed only from
                // the listener, once this fade ends.
                contentView.animate()
                    .setDuration(150L)
                    .setInterpolator(Interpolators.decelerate)
                    .alpha(0f)
                    .setListener(DismissAnimatorListener(this@ErrorDialog))
                    .start()
            }
        })

        // Animate dialog
        val errorContainer = findViewById<LinearLayout>(R.id.errorContainer)
        // Starts at 80% scale; the springs below pull it to 1, and a damping ratio of 0.3 lets it
        // overshoot and bounce before it settles.
        errorContainer.scaleX = 0.8f
        errorContainer.scaleY = 0.8f

        val springAnimatorX = SpringAnimation(errorContainer, DynamicAnimation.SCALE_X, 1f)
        springAnimatorX.spring.setDampingRatio(0.3f)
        springAnimatorX.spring.setStiffness(400f)
        springAnimatorX.start()

        // Uses the same spring as X, so both axes scale together.
        val springAnimatorY = SpringAnimation(errorContainer, DynamicAnimation.SCALE_Y, 1f)
        springAnimatorY.spring.setDampingRatio(0.3f)
        springAnimatorY.spring.setStiffness(400f)
        springAnimatorY.start()
    }

    companion object {
        /**
         * Shared by every instance and written only in onCreate, so after a dismissal it can still
         * point at that dialog until it is collected.
         */
        var currentDialog: WeakReference<ErrorDialog>? = null
    }
}
