package app.dialog

import android.view.View

class FunctionClickListener(private val callback: (View) -> Unit, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        var currentKind = this.kind
        // Both branches invoke callback exactly once, so kind never changes the outcome.
        if (currentKind == 0) {
            this.callback(view)
            return
        }

        this.callback(view)
    }
}
