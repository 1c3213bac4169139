/*
 * Shows a NormalizedError that is passed through the fragment arguments. newInstance stores the
 * error under "error", and onViewCreated reads it back to set the title, message and button text
 * by key. It then wires the button to dismiss and springs the container up from 80% scale. On
 * dismissal the main activity, when present, is notified.
 */
package app.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.util.NormalizedError
import android.widget.TextView
import app.util.addParcelableArgument
import app.util.mainActivity
import app.util.setTextKey

open class ErrorDialog : BaseDialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance(error: NormalizedError): ErrorDialog {
            val dialog = ErrorDialog()
            dialog.addParcelableArgument("error", error)
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_error_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The safe call means dismissal proceeds quietly when no main activity is attached.
        mainActivity?.onDialogDismissed(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val errorTitleTextView = view.findViewById<TextView>(R.id.errorTitleTextView)
        val errorTextTextView = view.findViewById<TextView>(R.id.errorTextTextView)
        val errorOkButton = view.findViewById<TextView>(R.id.errorOkButton)
        val errorContainer = view.findViewById<View>(R.id.errorContainer)
        // If the arguments or the error are missing, the text views keep their layout defaults,
        // but the button listener and the animation are still set up.
        arguments?.let {
            val normalizedError = it.getParcelable<NormalizedError>("error")
            normalizedError?.let {
                errorTitleTextView.setTextKey(it.title)
                val textArgument = it.messageArgs
                // messageArgs is a single pair or null. It is wrapped in an array so the spread
                // yields either an empty map or a one-entry map, for example ("count", "3")
                // becomes mapOf("count" to "3").
                val textArguments = if (textArgument != null) arrayOf(textArgument) else arrayOf<Pair<String, String>>()
                errorTextTextView.setTextKey(it.message, mapOf(*textArguments))
                // A blank label, including whitespace only such as "  ", falls back to the generic
                // button key.
                errorOkButton.setTextKey(it.buttonText.takeIf { !it.isBlank() } ?: "api_error_generic_btn")
            }
        }
        errorOkButton.setOnClickListener {
            // Disabling the button guards against repeated taps while the dismissal runs.
            it.isEnabled = false
            dismissDialog()
        }
        errorContainer.apply {
            // The container starts at 80% scale, and two springs bring X and Y back to 1 together.
            scaleX = 0.8f
            scaleY = 0.8f
            SpringAnimation(this, DynamicAnimation.SCALE_X, 1f).apply {
                spring.apply {
                    // A damping ratio below 1 lets the scale overshoot past 1 and bounce before it
                    // settles.
                    dampingRatio = 0.3f
                    stiffness = 400f
                }
                start()
            }
            SpringAnimation(this, DynamicAnimation.SCALE_Y, 1f).apply {
                spring.apply {
                    dampingRatio = 0.3f
                    stiffness = 400f
                }
                start()
            }
        }
    }
}
