/*
 * Calls callback with the clicked view once per click; both branches do the same, whatever kind
 * holds.
 */
package app.dialog

import android.view.View

class FunctionClickListener(private val callback: (View) -> Unit, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (kind == 0) {
            this.callback(view)
            return
        }

        this.callback(view)
    }
}
