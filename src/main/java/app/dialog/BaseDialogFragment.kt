/*
 * Builds a confirm-style dialog from string keys in its arguments, and gives all subclasses a
 * dismiss that tolerates saved state.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.util.setTextKey
import com.sellerex.id.R

/**
 * The window's dialogs (shown over MainActivity). Without its own view, a dialog shows the message
 * layout with the texts of the arguments "titleKey", "textKey", "okButtonKey" and "cancelButtonKey";
 * cancel closes it.
 */
open class BaseDialogFragment : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Drops the window title and applies the app's dialog style before the view is created.
        setStyle(STYLE_NO_TITLE, R.style.SupercellIdTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_confirm, container, false)
        // With no arguments, every key reads as null: the text and the cancel button are hidden,
        // and OK gets its fallback key.
        val arguments = arguments ?: Bundle()
        view.findViewById<TextView>(R.id.dialogTitleTextView).setTextKey(arguments.getString("titleKey"))
        view.findViewById<TextView>(R.id.dialogTextTextView).apply {
            setTextKey(arguments.getString("textKey"))
            visibility = if (arguments.getString("textKey") == null) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.okButton).setTextKey(arguments.getString("okButtonKey") ?: "api_error_generic_btn")
        view.findViewById<TextView>(R.id.cancelButton).apply {
            val key = arguments.getString("cancelButtonKey")
            setTextKey(key)
            visibility = if (key == null) View.GONE else View.VISIBLE
            setOnClickListener { dismissDialog() }
        }
        return view
    }

    open fun findCachedViewById(id: Int): View? = view?.findViewById(id)

    open fun onDestroyed() {}

    /** Closes the dialog, also after the window's state was saved. */
    fun dismissDialog() {
        // isAdded skips a dialog that is not attached. dismissAllowingStateLoss does not throw
        // after onSaveInstanceState, but that dismissal is then not part of the saved state.
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }
}
