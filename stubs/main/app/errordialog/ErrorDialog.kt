// Interim stand-in for app/errordialog/ErrorDialog.kt (not built yet): the members that the ID
// SDK's entry object calls, as a plain dialog. Delete this file when app/errordialog is built.
package app.errordialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.sellerex.id.SupercellId
import com.sellerex.id.util.NormalizedError
import java.lang.ref.WeakReference

/** Shows one NormalizedError; a newly shown dialog dismisses the one recorded in currentDialog. */
internal class ErrorDialog(activity: Activity, private val shownError: NormalizedError) : Dialog(activity) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentDialog?.get()?.takeIf { it != this }?.dismiss()
        currentDialog = WeakReference(this)
        val texts = SupercellId.getSharedServices().localization
        fun localized(key: String) = texts.getString(key) ?: key
        val message = shownError.messageArgs?.let { (name, value) -> localized(shownError.message).replace("{$name}", value) } ?: localized(shownError.message)
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = localized(shownError.title) })
            addView(TextView(context).apply { text = message })
            addView(Button(context).apply {
                text = localized(shownError.buttonText)
                setOnClickListener { dismiss() }
            })
        })
    }

    companion object {
        var currentDialog: WeakReference<Dialog>? = null
    }
}
