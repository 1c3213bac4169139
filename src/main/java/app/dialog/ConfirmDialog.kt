/*
 * Shows a confirmation message with a single OK button. Tapping the button disables it, passes the
 * dialog to okCallback and then dismisses it. ConfirmBuilder gathers the title, the text, the
 * button labels, optional string pairs and a destructive flag, and writes them into the new
 * dialog's arguments bundle under fixed keys.
 */
package app.dialog

import android.os.Bundle
import android.view.View
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineButton

class ConfirmDialog : MessageDialogFragment() {
    /**
     * Set by the caller after build(). It is not kept in the arguments, so a fragment that the
     * system recreates starts with it null again.
     */
    var okCallback: ((ConfirmDialog) -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            // Disabling the button first stops a quick second tap from running the callback twice
            // before the dismissal takes effect.
            it.isEnabled = false
            okCallback?.invoke(this)
            dismissDialog()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class ConfirmBuilder(
            private val title: String?,
            private val okButtonText: String?,
            private val cancelButtonText: String?) {
        private var text: String? = null
        private var titleStrings: Pair<String, String>? = null
        var textStrings: Pair<String, String>? = null
        var destructive: Boolean = false

        fun setText(text: String?) = this.also { this.text = text }

        fun setTitleStrings(strings: Pair<String, String>?) = this.also { this.titleStrings = strings }

        fun build() = ConfirmDialog().also {
            // A new ConfirmDialog has no arguments yet, so a fresh Bundle is normally created. The
            // elvis operator keeps any bundle that is already there.
            val args = it.arguments ?: Bundle()
            args.putString("titleKey", title)
            args.putString("textKey", text)
            args.putString("okButtonKey", okButtonText)
            args.putString("cancelButtonKey", cancelButtonText)
            // Each pair is stored as a two-element list, first then second, so ("name", "Bob")
            // becomes ["name", "Bob"]. A null pair stores null under the key.
            args.putStringArrayList("titleStringKey", titleStrings?.let { strings -> arrayListOf(strings.first, strings.second) })
            args.putStringArrayList("textStringKey", textStrings?.let { strings -> arrayListOf(strings.first, strings.second) })
            args.putBoolean("destructiveKey", destructive)
            it.arguments = args
        }
    }
}
