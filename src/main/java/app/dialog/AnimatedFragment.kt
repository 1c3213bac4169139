/*
 * Fades a set of registered views between opacities and remembers the last alpha applied, so each
 * new fade starts where the last one stopped. animateExit runs a 350 ms ValueAnimator: its update
 * listener drives applyAlpha and its result listener completes the caller's deferred. animateIn
 * cancels any running fade, then either sets full opacity or hands off to ShowViewRunnable.
 */
package app.dialog

import android.animation.ValueAnimator
import android.view.View
import app.anim.Interpolators
import app.util.doWhenReady
import kotlinx.coroutines.CompletableDeferred
import app.util.isTablet
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.BaseFragment.AnimationType
import com.sellerex.id.ui.BaseFragment.ExitAnimation

abstract class AnimatedFragment : BaseFragment() {
    /**
     * The next animateIn takes and clears this, then either completes it with true or passes it
     * on.
     */
    var pendingResult: CompletableDeferred<Boolean>? = null
    private var currentAnimator: ValueAnimator? = null
    /**
     * Only applyAlpha sets this. It starts at 0, and every exit fade begins from it.
     */
    var currentAlpha: Float = 0f
        private set
    /**
     * applyAlpha keeps views with these ids at 1 whenever its hidden argument is false.
     */
    var keepVisibleIds = setOf<Int>()
    /**
     * The JVM setter is renamed because setAnimatedViews below has the same JVM signature and
     * would clash with it.
     */
    @set:JvmName("assignAnimatedViews")
    var animatedViews: Collection<View> = listOf()
        protected set

    open fun onEnterTransitionEnd(view: View) {

    }

    override fun animateExit(
        view: View,
        animation: ExitAnimation,
        hidden: Boolean,
        result: CompletableDeferred<Boolean>
    ) {
        // Cancel any running fade first; its listener reports the cancel through completeExceptionally before
        // the new fade starts.
        currentAnimator?.cancel()
        currentAnimator = null
        when (animation) {
            ExitAnimation.EXIT -> this.animateOut(view)

            else -> {
                // Passed on as showing, which applyAlpha receives as hidden, so a hidden exit
                // leaves keepVisibleIds views opaque.
                val visible = !hidden
                if (visible) {
                    view.bringToFront()
                }

                // Starting from currentAlpha rather than 1 stops an interrupted fade from jumping;
                // from 0.4, the views fall to 0 over 350 ms.
                val startAlpha = this.currentAlpha
                val endAlpha = 0f

                val animator = ValueAnimator.ofFloat(0f, 1f)
                animator.duration = 350
                animator.interpolator = Interpolators.standard
                animator.addUpdateListener(
                    AlphaUpdateListener(
                        animator,
                        startAlpha,
                        endAlpha,
                        this,
                        visible,
                        result
                    )
                )
                animator.addListener(
                    ResultAnimatorListener(
                        startAlpha,
                        endAlpha,
                        this,
                        visible,
                        result
                    )
                )
                animator.start()

                currentAnimator = animator
            }
        }
    }

    override fun animateIn(view: View, animation: AnimationType, hidden: Boolean) {
        // Cleared right away so a later animateIn does not receive the same result.
        val result = this.pendingResult
        this.pendingResult = null

        currentAnimator?.cancel()
        currentAnimator = null
        view.alpha = 1f
        when (animation) {
            AnimationType.NONE, AnimationType.PAGE_CHANGED -> {
                this.applyAlpha(1f, true)
                result?.complete(true)
            }
            AnimationType.SLIDE_IN, AnimationType.FADE_IN -> {
                // Reapplies the last alpha now; ShowViewRunnable, which gets the result, runs once
                // the view is ready.
                this.applyAlpha(this.currentAlpha, hidden)
                view.doWhenReady(ShowViewRunnable(view, this, hidden, result))
            }
            AnimationType.ENTER -> {
                this.applyAlpha(1f, true)
                result?.complete(true)
                onEnterTransitionEnd(view)
            }
            else -> {
            }
        }
    }

    fun applyAlpha(alpha: Float, hidden: Boolean) {
        currentAlpha = alpha
        for (view in animatedViews) {
            view.alpha = if (!hidden && keepVisibleIds.contains(view.id)) {
                1f
            } else {
                alpha
            }
        }
    }

    fun setAnimatedViews(views: Collection<View>) {
        this.animatedViews = views
    }

    open fun animateOut(view: View) {
        // Only tablets animate the close button; otherwise, or with no button, nothing happens.
        val closeButton = if (view.resources.isTablet) this.closeButton else null
        if (closeButton != null) {
            closeButton.animate()?.apply {
                alpha(0f)
                scaleX(0f)
                scaleY(0f)
                duration = 300L
                interpolator = Interpolators.exit
            }?.start()
        }
    }

    override fun onDestroyView() {
        // Dropped before super so no destroyed views are kept or faded afterwards.
        this.animatedViews = listOf()
        super.onDestroyView()
        this.onDestroyed()
    }

    override fun onDestroyed() {
    }

    companion object {
        const val DEFAULT_FLAG: Int = 0x0
    }
}
