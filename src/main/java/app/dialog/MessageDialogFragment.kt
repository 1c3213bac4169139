/*
 * After the base class builds the view, fills title and text from argument keys with at most one
 * placeholder pair each, may give OK the destructive background, and makes cancel run
 * cancelCallback and then dismiss.
 */
package app.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.util.setTextKey
import com.sellerex.id.R

/**
 * A message dialog with OK and cancel: texts from the arguments of BaseDialogFragment, with a
 * placeholder of the title or text from "titleStringKey"/"textStringKey" (name, value) and the
 * OK button in the destructive style when "destructiveKey" is set. cancelCallback runs on cancel.
 */
open class MessageDialogFragment : BaseDialogFragment() {
    var cancelCallback: ((MessageDialogFragment) -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments, nothing is filled and the cancel button gets no listener here.
        val arguments = arguments ?: return
        // Only the first two list entries are used, as one name-to-value pair: ["count", "3"]
        // gives {count=3}. A missing list gives an empty map.
        fun placeholder(key: String) = arguments.getStringArrayList(key)?.let { mapOf(it[0] to it[1]) } ?: emptyMap()
        arguments.getString("titleKey")?.let {
            view.findViewById<TextView>(R.id.dialogTitleTextView).setTextKey(it, placeholder("titleStringKey"))
        }
        arguments.getString("textKey")?.let {
            view.findViewById<TextView>(R.id.dialogTextTextView).setTextKey(it, placeholder("textStringKey"))
        }
        if (arguments.getBoolean("destructiveKey")) {
            view.findViewById<View>(R.id.okButton).setBackgroundResource(R.drawable.button_destructive_bg)
        }
        view.findViewById<View>(R.id.cancelButton).setOnClickListener {
            // Disabling the button stops a second tap from running cancelCallback again before the
            // dialog is dismissed.
            it.isEnabled = false
            cancelCallback?.invoke(this)
            dismissDialog()
        }
    }
}
