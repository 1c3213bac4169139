/*
 * By default the exit is instant: animateDismiss dismisses at once and getDuration returns 0.
 * onViewDestroyed runs after the base class has destroyed the view.
 */
package app.dialog

/**
 * A dialog that animates itself out: animateDismiss starts the exit, which lasts getDuration()
 * milliseconds; onViewDestroyed follows the view's end.
 */
abstract class AnimatedDialogFragment : BaseDialogFragment() {
    open fun animateDismiss() {
        dismissDialog()
    }

    open fun getDuration(): Long = 0L

    override fun onDestroyView() {
        super.onDestroyView()
        onViewDestroyed()
    }

    open fun onViewDestroyed() {}
}
