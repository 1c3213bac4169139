/*
 * A base Fragment that ties a toolbar's vertical offset, and the alpha of a set of views, to the
 * scroll position of an optional NestedScrollView or RecyclerView, and runs enter and exit
 * animations during navigation. Subclasses override the open properties to supply their views.
 * Scroll callbacks, animateToolbarBack and save/restore all read and write the shared
 * toolbarTranslationY and alpha fields. Enter and exit animations wait on a coordinator's
 * Deferred. An enter requested before the view exists is stored and run from onViewCreated.
 */
package com.sellerex.id.ui

import android.animation.ValueAnimator
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.anim.Interpolators
import app.notification.onSuccessUi
import app.util.doWhenReady
import app.util.verticalOffset
import app.dialog.CompletionAnimatorListener
import app.dialog.ContinuationAnimatorListener
import app.dialog.ElevationUpdateListener
import app.dialog.HidePanelListener
import app.dialog.ShowPanelAction
import app.dialog.ShowViewAction
import app.dialog.SlideInAction
import app.util.getMainActivity
import app.util.roundToInt
import com.sellerex.id.SupercellId
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlin.math.min

abstract class BaseFragment : Fragment() {

    /**
     * Completed with true once the view is ready while the fragment is added, and with false in
     * onDestroyView, which then swaps in a fresh instance. Anyone holding the old reference sees
     * false after the view is destroyed.
     */
    var attachedSignal: CompletableDeferred<Boolean> = CompletableDeferred()

    private var toolbarTranslationY = 0F
    private var alpha = 1F
    /**
     * Set by animateEnter only when there is no view yet, and consumed once in onViewCreated.
     */
    private var pendingTransition: DelayedEnterTransition? = null
    private var translationAnimator: ValueAnimator? = null

    protected open val nestedScrollView: NestedScrollView? get() = null
    protected open val recyclerView: RecyclerView? get() = null
    protected open val toolbar: View? get() = null
    protected open val backButton: View? get() = null
    protected open val closeButton: View? get() = null
    protected open val alphaViews: List<View> get() = emptyList()
    /**
     * Divisor in clampProgress. With 100, an offset of 50 and a translation of -20 give (50 - 20)
     * / 100 = 0.3. The default of 1 makes alpha jump to 1 after a single pixel.
     */
    protected open val transitionDistance: Float get() = 1F
    protected open fun onDestroyed() {}

    /**
     * Does nothing when there is no toolbar. If both a NestedScrollView and a RecyclerView are
     * supplied, both are wired to the same toolbar.
     */
    fun attachScrollListeners(attemptToAnimate: Boolean = true) {
        val toolbar = toolbar ?: return

        nestedScrollView?.let { scrollView ->
            scrollView.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
                onScrolled(toolbar, scrollY, scrollY - oldScrollY)
            }

            if (attemptToAnimate) {
                animateToolbarBack(toolbar, scrollView.scrollY)
            }
        }

        recyclerView?.let { recyclerView ->
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                    // The offset comes from verticalOffset rather than from the dy sum, so the
                    // alpha follows the list's reported position.
                    onScrolled(toolbar, recyclerView.verticalOffset(transitionDistance.roundToInt()), dy)
                }
            })

            if (attemptToAnimate) {
                animateToolbarBack(toolbar, recyclerView.verticalOffset(transitionDistance.roundToInt()))
            }
        }
    }

    /**
     * Slides the toolbar back to rest over 200 ms while moving alpha toward the value the current
     * scroll offset implies.
     */
    internal fun animateToolbarBack(toolbar: View, offset: Int) {
        val translationAnimator = translationAnimator
        // A running return animation is left alone. Only an animator that is no longer started
        // gets cancelled and replaced.
        if (translationAnimator != null && translationAnimator.isStarted) return
        this.translationAnimator?.cancel()
        this.translationAnimator = null

        val startAlpha = alpha
        // The toolbar ends at translation 0, so the target alpha depends on the offset alone.
        val endAlpha = clampProgress(offset.toFloat() + 0f)

        ValueAnimator.ofFloat(toolbar.translationY, 0f).apply {
            duration = 200L
            interpolator = Interpolators.standard
            addUpdateListener {
                toolbarTranslationY = it.animatedValue as Float
                toolbar.translationY = toolbarTranslationY
                // Alpha moves linearly between its start and end values by the animator's
                // fraction, in step with the translation.
                applyAlpha((endAlpha - startAlpha) * it.animatedFraction + startAlpha)
            }
            start()
        }.also {
            this.translationAnimator = it
        }
    }

    private fun onScrolled(toolbar: View, offset: Int, dy: Int) {
        val translationAnimator = translationAnimator
        // Any return animation is cancelled so that the user's scroll takes over the toolbar at
        // once.
        translationAnimator?.cancel()
        this@BaseFragment.translationAnimator = null

        // Before layout the height is unknown, so the limit is the amount already hidden, which
        // keeps the toolbar from moving further up.
        val scrollCapacity = if (ViewCompat.isLaidOut(toolbar)) toolbar.height else -toolbarTranslationY.roundToInt()
        // Keep the toolbar between fully scrolled away and its resting position
        val minTranslationY = -min(offset, scrollCapacity).toFloat()
        var newTranslationY = toolbarTranslationY - dy
        // Example: with height 56, offset 30, translation -10 and dy 40, the limit is -30 and -50
        // is clamped to -30. Alpha becomes clamp(30 - 30) = 0.
        if (newTranslationY < minTranslationY) {
            newTranslationY = minTranslationY
        } else if (newTranslationY > 0f) {
            newTranslationY = 0f
        }
        toolbarTranslationY = newTranslationY
        toolbar.translationY = toolbarTranslationY

        // Alpha reaches 0 when the toolbar is hidden by the full scroll offset, and grows as the
        // toolbar comes back or the content scrolls further.
        applyAlpha(clampProgress(offset.toFloat() + (toolbarTranslationY)))
    }

    private fun clampProgress(progress: Float) = (progress / transitionDistance).coerceIn(0F, 1F)

    private fun applyAlpha(alpha: Float) {
        this.alpha = alpha
        alphaViews.forEach { it.alpha = alpha }
    }

    override fun onDestroyView() {
        // Waiters are released with false before the deferred is replaced, so they are not left
        // hanging on a view that is gone.
        attachedSignal.complete(false)
        attachedSignal = CompletableDeferred()
        super.onDestroyView()

        onDestroyed()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A zero translation is not saved, because restore falls back to 0 when the key is
        // missing.
        if (toolbarTranslationY != 0f) {
            outState.putFloat("toolbarTranslationY", toolbarTranslationY)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        backButton?.let { backButton ->
            backButton.visibility = if ((getMainActivity()?.backStackSize() ?: 0) > 1) View.VISIBLE else View.INVISIBLE
        }

        backButton?.setOnClickListener(this::handleBackAction)
        closeButton?.setOnClickListener(this::handleCloseAction)

        // Starts hidden. animateIn makes it visible again.
        view.alpha = 0f
        view.doWhenReady {
            // The signal is completed only if the fragment is still added by the time the view is
            // ready.
            if (isAdded) {
                attachedSignal.complete(true)
            }
        }

        val pendingTransition = pendingTransition
        if (pendingTransition != null) {
            // A transition requested before the view existed now waits for its Deferred. The view
            // is looked up again afterwards because it may have been destroyed in the meantime.
            val (animation, pushOperation, startTransition) = pendingTransition
            startTransition.onSuccessUi(this) {
                this.view?.let { animateIn(it, animation, pushOperation) }
            }
        } else {
            // Without a pending transition, NONE makes the view visible right away.
            animateIn(view, AnimationType.NONE, true)
        }
        this.pendingTransition = null

        // false here avoids animating the toolbar on creation. onViewStateRestored then sets its
        // restored position directly.
        attachScrollListeners(false)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        toolbar?.let {
            // A null bundle keeps the current value. A bundle without the key yields 0.
            toolbarTranslationY = savedInstanceState?.getFloat("toolbarTranslationY", 0f) ?: toolbarTranslationY
            it.translationY = toolbarTranslationY

            // Uses the same formula as onScrolled, with the scroll view's offset taking precedence
            // over the list's and 0 used when neither exists.
            applyAlpha(clampProgress(
                    (nestedScrollView?.scrollY
                            ?: recyclerView?.verticalOffset(transitionDistance.roundToInt())
                            ?: 0).toFloat() + (it.translationY)
            ))
        }
    }

    open fun handleBackAction(view: View) {
        getMainActivity()?.navigateBack()
    }

    private fun handleCloseAction(view: View) {
        SupercellId.dismiss()
    }

    /**
     * The caller's pushOperation arrives as attemptToAnimate. For SLIDE_IN, true selects
     * ShowPanelAction and false selects SlideInAction.
     */
    open fun animateIn(view: View, animationType: AnimationType, attemptToAnimate: Boolean) {
        when (animationType) {
            AnimationType.SLIDE_IN -> when (attemptToAnimate) {
                true -> view.doWhenReady(ShowPanelAction(view, this))
                else -> view.doWhenReady(SlideInAction(view, this))
            }
            AnimationType.FADE_IN -> view.doWhenReady(ShowViewAction(view, this))
            // These types skip animation and just undo the alpha of 0 that onViewCreated set.
            AnimationType.PAGE_CHANGED,
            AnimationType.ENTER,
            AnimationType.NONE -> view.alpha = 1f
        }
    }

    enum class AnimationType { NONE, SLIDE_IN, FADE_IN, ENTER, PAGE_CHANGED }

    /**
     * Runs the enter once the coordinator's transition succeeds, or defers it until onViewCreated
     * when there is no view yet.
     */
    fun animateEnter(animationType: AnimationType, pushOperation: Boolean, transitionCoordinator: TransitionCoordinator) {
        if (view != null) {
            transitionCoordinator.getTransition().onSuccessUi(this) {
                this.view?.let { animateIn(it, animationType, pushOperation) }
            }
        } else {
            pendingTransition = DelayedEnterTransition(animationType, pushOperation, transitionCoordinator.getTransition())
        }
    }

    data class DelayedEnterTransition(val animation: AnimationType, val pushOperation: Boolean, val startTransition: Deferred<*>)

    /**
     * The returned Deferred is passed to the exit animation's listener, or fails with
     * NoViewException if the view is gone by the time the transition succeeds.
     */
    fun animateExit(exitAnimation: ExitAnimation, pushOperation: Boolean, transitionCoordinator: TransitionCoordinator): Deferred<Boolean> {
        val token = CompletableDeferred<Boolean>()

        transitionCoordinator.getTransition().onSuccessUi(this) {
            val view = this.view
            if (view != null) {
                animateExit(view, exitAnimation, pushOperation, token)
            } else {
                token.completeExceptionally(NoViewException())
            }
        }

        return token
    }

    class NoViewException : Exception()

    /**
     * Slides or fades the view out and hands finished to the animator's listener. EXIT and any
     * other value do nothing here.
     */
    open fun animateExit(view: View, exitAnimation: ExitAnimation, pushOperation: Boolean, finished: CompletableDeferred<Boolean>) {
        when (exitAnimation) {
            ExitAnimation.SLIDE_OUT -> {
                // In right-to-left layouts the direction is -1, so the view slides the opposite
                // way.
                val direction = if (ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL) -1F else 1F

                when (pushOperation) {
                    true -> {
                        // On a push, the old page moves half its width toward the leading edge.
                        val animator = view.animate()
                                .setStartDelay(0L)
                                .setDuration(350L)
                                .setInterpolator(Interpolators.standard)
                                .translationX(direction * -0.5F * view.width)
                                .setListener(ContinuationAnimatorListener(finished))
                        // View.animate() returns the same animator for each call on a view, so a
                        // listener left from an earlier pop is cleared here.
                        if (Build.VERSION.SDK_INT >= 21) {
                            animator.setUpdateListener(null)
                        }
                        animator.start()
                    }
                    else -> {
                        // On a pop, the overlay is shown at full alpha and fades out during the
                        // 350 ms slide.
                        val dimBackground = getMainActivity()?.transitionOverlay()

                        dimBackground?.let {
                            it.visibility = View.VISIBLE
                            it.bringToFront()

                            if (it.alpha == 0f) {
                                it.alpha = 1f
                            }

                            it.animate()
                                    .setStartDelay(0L)
                                    .setDuration(350L)
                                    .setInterpolator(Interpolators.standard)
                                    .alpha(0f)
                        }

                        // Brought to the front after the overlay, so the leaving page is drawn
                        // above it.
                        view.bringToFront()

                        // A zero elevation is raised to 8 so the page is given elevation while it
                        // slides off by its full width.
                        if (Build.VERSION.SDK_INT >= 21 && view.elevation == 0f) {
                            view.elevation = 8f
                        }

                        val animator = view.animate()
                                .setStartDelay(0L)
                                .setDuration(350L)
                                .setInterpolator(Interpolators.standard)
                                .translationX(direction * view.width)
                                .setListener(HidePanelListener(view, this, finished))
                        if (Build.VERSION.SDK_INT >= 21) {
                            animator.setUpdateListener(ElevationUpdateListener(view))
                        }
                        animator.start()
                    }
                }
            }
            ExitAnimation.FADE_OUT -> {
                // A faster 175 ms fade. Its update listener is cleared for the same reason as in
                // the push case.
                val animator = view.animate()
                        .setStartDelay(0L)
                        .setDuration(175L)
                        .setInterpolator(Interpolators.exit)
                        .alpha(0f)
                        .setListener(CompletionAnimatorListener(finished))
                if (Build.VERSION.SDK_INT >= 21) {
                    animator.setUpdateListener(null)
                }
                animator.start()
            }
            else -> Unit
        }
    }

    /**
     * Provides the Deferred that every enter and exit animation waits on before it starts.
     */
    interface TransitionCoordinator {
        fun getTransition(): Deferred<*>
    }

    enum class ExitAnimation { SLIDE_OUT, FADE_OUT, EXIT }
}
