/*
 * Confirmation dialog for logging out, created through newInstance with its four texts stored in
 * the arguments bundle. The OK button's handler runs the onConfirm callback, logs out and
 * dismisses. findCachedViewById caches view lookups until onDestroyed clears them.
 */
package app.dialog

import android.os.Bundle
import android.view.View
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton

class LogoutConfirmDialog : BaseDialogFragment() {
    var onConfirm: ((LogoutConfirmDialog) -> Unit)? = null
    private var viewCache: HashMap<Int, View?>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (findCachedViewById(R.id.okButton) as WidthAdjustingMultilineButton).setOnClickListener {
            // The layout must contain okButton, because a null lookup fails the cast.
            val okButton = findCachedViewById(R.id.okButton) as WidthAdjustingMultilineButton
            // Disabled first so repeated taps before dismissal cannot run the logout again.
            okButton.isEnabled = false

            // The callback receives the dialog before logout and dismissal run.
            onConfirm?.invoke(this)
            SupercellId.logout()
            dismissDialog()
            SupercellId.dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onDestroyed()
    }

    override fun onDestroyed() {
        viewCache?.clear()
    }

    override fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cached = viewCache!![id]
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById<View>(id)
            viewCache!![id] = cached
        }
        return cached
    }

    companion object {
        @JvmStatic
        fun newInstance(
            titleText: String,
            dialogText: String,
            okButtonText: String,
            cancelButtonText: String
        ): LogoutConfirmDialog {
            return LogoutConfirmDialog().apply {
                // A new instance has no arguments, so a fresh Bundle is created; arguments survive
                // fragment recreation.
                arguments = (arguments ?: Bundle()).apply {
                    putString("titleKey", titleText)
                    putString("textKey", dialogText)
                    putString("okButtonKey", okButtonText)
                    putString("cancelButtonKey", cancelButtonText)
                }
            }
        }
    }
}
