/*
 * A base class for tab screens where a touch on the root view hides the soft keyboard and clears
 * the focused view. On creation the root becomes focusable ahead of its children and asks for
 * focus once the current UI work is done.
 */
package app.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.util.hideKeyboard

abstract class TouchDismissFragment : TabFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    open fun onFocusCleared() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view as? ViewGroup)?.apply {
            // Making the root focusable, and ranking it before its descendants, gives focus a
            // place to land so that no input child holds it by default.
            isFocusable = true
            isFocusableInTouchMode = true
            descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
            setOnTouchListener { _, _ ->
                this@TouchDismissFragment.activity?.let(::hideKeyboard)
                this@TouchDismissFragment.activity?.currentFocus?.clearFocus()
                // Returning false leaves the touch unconsumed, so normal handling of the event
                // continues after the keyboard is hidden.
                false
            }
            // Posted rather than called directly, so the focus request runs on a later pass of the
            // UI thread's queue, after the current setup.
            post(FocusRequester(this))
        }
    }

    /**
     * A Runnable that asks the given group for focus when it runs.
     */
    class FocusRequester(private val group: ViewGroup) : Runnable {
        override fun run() {
            group.requestFocus()
        }
    }
}
