/*
 * A two-button version of the message dialog. Each button disables itself, passes the dialog to
 * choiceCallback with NEGATIVE for cancel or POSITIVE for OK, and then dismisses.
 */
package app.dialog

import android.os.Bundle
import android.view.View
import com.sellerex.id.R
import com.sellerex.id.ui.ButtonType
import com.sellerex.id.view.WidthAdjustingMultilineButton

class DecisionDialog : MessageDialogFragment() {
    /**
     * Can be null; the buttons still dismiss the dialog, but no choice is reported.
     */
    var choiceCallback: ((DecisionDialog, ButtonType) -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            it.isEnabled = false
            choiceCallback?.invoke(this, ButtonType.NEGATIVE)
            dismissDialog()
        }
        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            it.isEnabled = false
            choiceCallback?.invoke(this, ButtonType.POSITIVE)
            dismissDialog()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
