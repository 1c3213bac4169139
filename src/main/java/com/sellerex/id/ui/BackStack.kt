/*
 * Keeps a stack of entries and shows each entry as three fragments, navigation, head and body, in
 * the R.id.navigation, R.id.head and R.id.body containers. Each public change builds a new list
 * and hands the old and new lists to navigate. navigate finds or creates the top entry's fragments
 * by tag, hides and shows the others in one transaction, and starts the enter and exit animations.
 * A TransitionController links the phases: fragments attached, enter done, exit done. When it
 * finishes, a last visibility pass runs on the previous top. Only the controller of the latest
 * animated navigation is kept, and the next navigation cancels it.
 */
package com.sellerex.id.ui

import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sellerex.id.R
import app.util.addParcelableArgument
import app.util.getSharedElements
import app.util.startExitTransition
import app.util.startSharedEnterTransition
import app.util.startSharedTransition
import app.util.startTransitionAsync
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import app.dialog.AnimatedFragment
import app.dialog.NavigationFragment
import app.notification.onSuccessUi
import app.notification.subscribe
import app.notification.then
import app.notification.whenComplete
import app.util.dpToPx

/**
 * entries is the starting stack, bottom first. onEmpty is the callback that navigate runs once an
 * animated navigation's transition succeeds.
 */
class BackStack(
        private val mainActivity: MainActivity,
        private val fragmentManager: FragmentManager,
        private val onEmpty: () -> Unit,
        vararg entries: Entry
) {
    /**
     * Each change assigns a new list instead of mutating this one, so the oldEntries reference
     * that a caller passes to navigate still holds the previous stack.
     */
    private var entries = arrayListOf(*entries)
    /**
     * Holds the controller of the latest animated navigation. It is null after a non-animated one,
     * and then isTransitioning returns false.
     */
    private var transition: TransitionController? = null

    /**
     * Entries must be Parcelable because navigate stores the top entry as the backStackEntry
     * argument of every fragment it creates.
     */
    abstract class Entry : Parcelable {
        open fun isNavigable(mainActivity: MainActivity) = true
        open fun getTitleText(mainActivity: MainActivity): String? = null
        abstract fun getOffset(mainActivity: MainActivity, marginStart: Int, marginEnd: Int, contentHeight: Int): Int
        open fun getDefaultOffset(mainActivity: MainActivity, height: Int, marginStart: Int, marginEnd: Int) = computeOffset(height, marginStart, marginEnd)
        open fun getEnterOffset(mainActivity: MainActivity, marginStart: Int, marginEnd: Int, contentHeight: Int) = 0
        open fun getExitOffset(activity: MainActivity, marginStart: Int, marginEnd: Int, contentHeight: Int) = 0
        open fun isTransparent(mainActivity: MainActivity) = false
        open fun isModal() = false
        open fun isOverlay() = false
        open fun isPersistent() = false
        /** The entry slides in from the side when pushed (the pages that are not the first). */
        open fun isSlideTransition(): Boolean = true
        open fun hasCustomBack() = false
        open fun getNavigationFragmentClass(mainActivity: MainActivity): Class<out AnimatedFragment> = NavigationFragment::class.java
        abstract fun getHeadFragmentClass(mainActivity: MainActivity): Class<out BaseFragment>
        /** The body's class, as a property (fragmentClass) or by getBodyFragmentClass, whichever the entry overrides. */
        open val fragmentClass: Class<out BaseFragment>? get() = null
        /**
         * Throws when an entry overrides neither this method nor fragmentClass.
         */
        open fun getBodyFragmentClass(): Class<out BaseFragment> = fragmentClass!!
        /** The offset while the entry slides in; by default its resting offset. */
        open fun getSlideOffset(mainActivity: MainActivity, marginStart: Int, marginEnd: Int, contentHeight: Int) = getOffset(mainActivity, marginStart, marginEnd, contentHeight)
        /** The body fragment may be kept when the entry leaves the stack. */
        open val retainable: Boolean get() = false
        open fun hasTabs() = false

        /**
         * Instantiates by class name, and the result must be an AnimatedFragment or the cast
         * fails.
         */
        fun createNavigationFragment(mainActivity: MainActivity) = Fragment.instantiate(mainActivity, getNavigationFragmentClass(mainActivity).name) as AnimatedFragment
        open fun createHeadFragment(mainActivity: MainActivity): BaseFragment = Fragment.instantiate(mainActivity, getHeadFragmentClass(mainActivity).name) as BaseFragment
        open fun createBodyFragment(mainActivity: MainActivity): BaseFragment = Fragment.instantiate(mainActivity, getBodyFragmentClass().name) as BaseFragment
        /**
         * Tags are class names, so entries whose head classes match share one head fragment in the
         * FragmentManager; body and navigation tags work the same way.
         */
        open fun getHeadTag(mainActivity: MainActivity): String = getHeadFragmentClass(mainActivity).name
        open fun getBodyTag(): String = getBodyFragmentClass().name

        companion object {
            /**
             * Example at a density where dpToPx doubles its input: height 2000 with margins 100
             * and 100 gives available 1800 and desired 810. The range is 360 to 1200, so 810 is
             * kept and the result is 910.
             */
            fun computeOffset(height: Int, marginStart: Int, marginEnd: Int): Int {
                val availableHeight = (height - marginStart - marginEnd).toFloat()
                val desiredHeight = availableHeight * 0.45f
                val minHeight = dpToPx(180).toFloat()
                val maxHeight = availableHeight - dpToPx(300).toFloat()
                // If maxHeight is below minHeight, the first matching branch decides. Example:
                // available 900 at double density gives desired 405, min 360 and max 300. 405 is
                // not below 360, so it is clamped to 300, which is under the minimum.
                val scaledHeight = when {
                    desiredHeight < minHeight -> minHeight
                    desiredHeight > maxHeight -> maxHeight
                    else -> desiredHeight
                }
                // marginStart is added back, so the offset counts from the start of height and not
                // from the end of the start margin.
                return scaledHeight.roundToInt() + marginStart
            }
        }
    }

    /**
     * Stays true until both the enter and the exit phase of the latest animated navigation have
     * completed its controller's finished job.
     */
    fun isTransitioning() = transition?.isRunning() ?: false

    /**
     * Shared by all stack changes. It reuses or creates the top's fragments, hides and shows
     * fragments, and commits the transaction. When animated, it also runs enter animations on the
     * new top and exit animations on the previous top. isPush picks the direction passed to the
     * animations and which entry decides whether the body slides.
     */
    private fun navigate(oldEntries: List<Entry>, newEntries: List<Entry>, isPush: Boolean, isAnimated: Boolean, transition: TransitionController = DefaultTransitionController()) {
        val oldTop = oldEntries.lastOrNull()
        val top = newEntries.last()
        // Entries are compared with equals. An unchanged top leaves the fragments and the running
        // transition untouched.
        if (top == oldTop) {
            return
        }
        // Popping back while the previous transition has not started yet is not animated
        val layeredTransition = !isPush && oldEntries.takeLast(2).firstOrNull() == top && this.transition?.getTransition()?.isActive == true
        // The previous controller is cancelled before the new one is stored. Its finished job then
        // fails with a cancellation, so its visibility pass does not run.
        this.transition?.cancel()
        this.transition = null
        val animated = isAnimated && !layeredTransition
        // Without animation there is no previous top. Both changed flags become true and the exit
        // block is skipped.
        val previousTop = if (animated) oldTop else null
        // A push asks the new top. A pop asks the leaving top, and only when the old stack had
        // more than one entry. Example: popping from A, B slides when B.isSlideTransition() is
        // true.
        val slideTransition = if (isPush) top.isSlideTransition() else (previousTop?.isSlideTransition()
                ?: false) && oldEntries.size > 1
        val navigationChanged = top.getNavigationName() != previousTop?.getNavigationName()
        // Shared element names from both entries' classes are joined, so an element named by
        // either side takes part in the shared transition.
        val titleSharedElements = top.getNavigationFragmentClass(mainActivity).getSharedElements() +
                (previousTop?.getNavigationFragmentClass(mainActivity)?.getSharedElements() ?: emptySet())
        val headChanged = top.getHeadTag(mainActivity) != previousTop?.getHeadTag(mainActivity)
        val headSharedElements = top.getHeadFragmentClass(mainActivity).getSharedElements() +
                (previousTop?.getHeadFragmentClass(mainActivity)?.getSharedElements() ?: emptySet())

        val trans = fragmentManager.beginTransaction()
        trans.setReorderingAllowed(true)

        fun hideOldFragments(tags: List<String>) {
            for (tag in tags) {
                fragmentManager.findFragmentByTag(tag)?.also({ fragment ->
                    trans.hide(fragment)
                })
            }
        }

        fun showNewTagsOnly(tags: List<String>) {
            for (tag in tags) {
                fragmentManager.findFragmentByTag(tag)?.also { fragment ->
                    if (!fragment.isDetached) {
                        trans.show(fragment)
                    }
                }
            }
        }

        val allOldEntries = oldEntries + newEntries
        // All tags of the old list, the new list, top and previous top are hidden first. The next
        // call then shows, in the same transaction, every tag of the new list plus top and
        // previous top. Only fragments that already exist are found, because the new top's
        // fragments are added further down.
        hideOldFragments(allOldEntries.flatMap { it.tagsOf() } + top.tagsOf() + (previousTop?.tagsOf() ?: emptySet()))
        // A fragment is shown again only when it is not detached. Detached ones are left to the
        // attach steps below.
        showNewTagsOnly(newEntries.flatMap { it.tagsOf() } + top.tagsOf() + (previousTop?.tagsOf() ?: emptySet()))

        // Navigation
        val navigation = fragmentManager.findFragmentByTag(top.getNavigationName())?.also { fragment ->
            if (fragment.isDetached) {
                // A detached fragment is attached again rather than recreated. It keeps the
                // backStackEntry argument of the entry it was first created for.
                trans.attach(fragment)
            }
        } ?: run {
            // Created only when no fragment has this tag. It gets top as its backStackEntry
            // argument and is added under the tag that later lookups use.
            top.createNavigationFragment(mainActivity).apply {
                addParcelableArgument("backStackEntry", top)
            }.also { trans.add(R.id.navigation, it, top.getNavigationName()) }
        }

        // Head
        val head = fragmentManager.findFragmentByTag(top.getHeadTag(mainActivity))?.also { fragment ->
            if (fragment.isDetached) {
                trans.attach(fragment)
            }
        } ?: run {
            top.createHeadFragment(mainActivity).apply {
                addParcelableArgument("backStackEntry", top)
            }.also { trans.add(R.id.head, it, top.getHeadTag(mainActivity)) }
        }

        // Body
        val body = fragmentManager.findFragmentByTag(top.getBodyTag())?.also { fragment ->
            if (fragment.isDetached) {
                trans.attach(fragment)
            }
        } ?: run {
            top.createBodyFragment(mainActivity).apply {
                addParcelableArgument("backStackEntry", top)
            }.also { trans.add(R.id.body, it, top.getBodyTag()) }
        }

        // Animate in
        if (animated) {
            // Only BaseFragment instances are passed. For the default controller, getTransition
            // completes once each of them has raised attachedSignal.
            transition.setFragments(listOf(navigation, head, body).filterIsInstance<BaseFragment>())
            this.transition = transition

            // The three enter animations are joined. When all have finished, onAnimateInDone
            // completes the enter phase.
            listOfNotNull(
                    navigation.startSharedEnterTransition(if (navigationChanged) BaseFragment.AnimationType.FADE_IN else BaseFragment.AnimationType.PAGE_CHANGED, isPush, transition, titleSharedElements),
                    head.startSharedEnterTransition(if (headChanged) BaseFragment.AnimationType.FADE_IN else BaseFragment.AnimationType.PAGE_CHANGED, isPush, transition, headSharedElements),
                    body.startTransitionAsync(if (slideTransition) BaseFragment.AnimationType.SLIDE_IN else BaseFragment.AnimationType.FADE_IN, isPush, transition)
            ).let { animations -> GlobalScope.async { animations.awaitAll() } }.whenComplete(transition::onAnimateInDone)
        } else {
            // A non-animated navigation completes the enter phase at once.
            transition.onAnimateInDone()
        }

        // Runs the transaction synchronously, before the exit animations below are started on the
        // previous top's fragments.
        trans.commitNow()

        // Animate out
        if (previousTop != null) {
            // Navigation and head are animated out only when their tag changes. With an equal tag
            // the same fragment stays on screen and plays PAGE_CHANGED instead.
            val oldNavigation = if (navigationChanged) fragmentManager.findFragmentByTag(previousTop.getNavigationName()) else null
            val navigationOut = oldNavigation?.startSharedTransition(BaseFragment.ExitAnimation.FADE_OUT, isPush, transition, titleSharedElements)

            val oldHead = if (headChanged) fragmentManager.findFragmentByTag(previousTop.getHeadTag(mainActivity)) else null
            val headOut = oldHead?.startSharedTransition(BaseFragment.ExitAnimation.FADE_OUT, isPush, transition, headSharedElements)

            // The body is always animated out; only the animation type depends on slideTransition.
            val oldBody = fragmentManager.findFragmentByTag(previousTop.getBodyTag())
            val bodyOut = oldBody?.startExitTransition(if (slideTransition) BaseFragment.ExitAnimation.SLIDE_OUT else BaseFragment.ExitAnimation.FADE_OUT, isPush, transition)

            // When the joined exit animations finish, onAnimateOutDone completes the exit phase.
            listOfNotNull(navigationOut, headOut, bodyOut)
                    .let { animations -> GlobalScope.async { animations.awaitAll() } }
                    .whenComplete(transition::onAnimateOutDone)

            // Runs after both the enter and the exit phase complete. It settles the previous top's
            // visibility. On failure the pass runs only for NoViewException, so a cancelled
            // controller skips it.
            transition.finished().subscribe(this, {
                setFragmentsVisibility(newEntries, previousTop, navigationChanged, headChanged)
            }, { e ->
                if (e is BaseFragment.NoViewException) {
                    setFragmentsVisibility(newEntries, previousTop, navigationChanged, headChanged)
                }
            })
        } else {
            // With no previous top there is nothing to animate out, so the exit phase is completed
            // at once.
            transition.onAnimateOutDone()
        }
        if (isAnimated) {
            // This runs on every call asked to animate, whatever the stack size. For the default
            // controller, a call whose animation the layered case turned off never called
            // setFragments, so getTransition never completes and onEmpty does not run.
            transition.getTransition().onSuccessUi(this) { onEmpty() }
        }
    }

    fun peek(): Entry? = entries.lastOrNull()

    /** The entries, first at the bottom. */
    fun entries(): List<Entry> = entries.toList()

    /**
     * A set, so tags that coincide, for example equal head and body classes, count once.
     */
    fun Entry.tagsOf(): Set<String> = setOf(getNavigationName(), getHeadTag(mainActivity), getBodyTag())

    fun Entry.getNavigationName(): String = getNavigationFragmentClass(mainActivity).name

    /**
     * Needs at least one entry, because navigate reads newEntries.last(). After state is saved,
     * the call is ignored and the stack stays as it was.
     */
    fun setStack(vararg newEntries: Entry) {
        if (fragmentManager.isStateSaved) {
            return
        }
        val oldEntries = entries
        entries = arrayListOf(* newEntries)
        navigate(oldEntries, entries, false, true)
    }

    /**
     * The given controller is used only when the navigation animates; without one a
     * DefaultTransitionController is created.
     */
    fun push(newEntry: Entry, transition: TransitionController? = null) {
        if (fragmentManager.isStateSaved) {
            return
        }
        val oldEntries = entries
        entries = ArrayList(oldEntries + newEntry)
        navigate(oldEntries, entries, true, true, transition ?: DefaultTransitionController())
    }

    /**
     * Passes isPush true, so the replacement enters like a push. Returns false when state is saved
     * or the stack is empty, leaving the stack unchanged.
     */
    fun replaceTop(entry: Entry): Boolean {
        if (fragmentManager.isStateSaved) {
            return false
        }
        if (entries.size > 0) {
            val oldEntries = entries
            entries = ArrayList(oldEntries.dropLast(1) + entry)
            navigate(oldEntries, entries, true, true)
            return true
        } else {
            return false
        }
    }

    /**
     * Never pops the last entry and returns false for a stack of one or none. After state is saved
     * it returns true without changing anything.
     */
    fun pop(): Boolean {
        if (entries.size > 1) {
            if (fragmentManager.isStateSaved) {
                return true
            }
            val oldEntries = entries
            entries = ArrayList(oldEntries.dropLast(1))
            navigate(oldEntries, entries, false, true)
            return true
        } else {
            return false
        }
    }

    /**
     * Hides, without removing, every fragment in the three containers whose tag belongs to no
     * current entry. It then rebuilds the top from an empty old list without animation, so onEmpty
     * is not called. Needs a non-empty stack.
     */
    fun removeStaleFragments() {
        val containers = setOf(R.id.navigation, R.id.head, R.id.body)
        val validTags = entries.flatMap { it.tagsOf() }.toSet()
        val fragmentsToRemove = fragmentManager.fragments.filter { it.id in containers && it.tag !in validTags }
        if (fragmentsToRemove.isNotEmpty()) {
            val trans = fragmentManager.beginTransaction()
            trans.setReorderingAllowed(true)
            for (fragmentToRemove in fragmentsToRemove) {
                trans.hide(fragmentToRemove)
            }
            trans.commitNow()
        }
        // An empty old list makes oldTop null, so a non-empty stack always passes the
        // unchanged-top check.
        navigate(listOf(), entries, true, false)
    }

    /**
     * Plays the ENTER animation on the top entry's fragments that exist and are BaseFragment
     * instances. Does nothing on an empty stack.
     */
    fun animateIn() {
        val entry = peek() ?: return
        val fragments = listOfNotNull(
                fragmentManager.findFragmentByTag(entry.getNavigationName()),
                fragmentManager.findFragmentByTag(entry.getHeadTag(mainActivity)),
                fragmentManager.findFragmentByTag(entry.getBodyTag())
        ).filterIsInstance<BaseFragment>()
        // Ready once every fragment of the top entry has signalled
        val transition = object : BaseFragment.TransitionCoordinator {
            // The coordinator is ready once every listed fragment has raised attachedSignal. With
            // no fragments it is ready at once.
            private val ready: Deferred<*> = fragments.map { it.attachedSignal }
                    .let { signals -> GlobalScope.async { signals.awaitAll() } }

            override fun getTransition(): Deferred<*> = ready
        }
        for (fragment in fragments) {
            fragment.animateEnter(BaseFragment.AnimationType.ENTER, true, transition)
        }
    }

    /**
     * Plays the EXIT animation on whichever of the top entry's fragments are found, with isPush
     * false. Does nothing on an empty stack.
     */
    fun animateOut() {
        val entry = peek() ?: return
        val fragments = listOfNotNull(
                fragmentManager.findFragmentByTag(entry.getNavigationName()),
                fragmentManager.findFragmentByTag(entry.getHeadTag(mainActivity)),
                fragmentManager.findFragmentByTag(entry.getBodyTag())
        )
        // Already ready, so the exit starts at once
        val transition = object : BaseFragment.TransitionCoordinator {
            // Created already complete, so the exit does not wait on anything.
            private val ready = CompletableDeferred(Unit)

            override fun getTransition(): Deferred<*> = ready
        }
        for (fragment in fragments) {
            fragment.startExitTransition(BaseFragment.ExitAnimation.EXIT, false, transition)
        }
    }

    override fun toString() = entries.joinToString(", ")

    /**
     * navigate drives a controller in this order: setFragments when animated, then
     * onAnimateInDone, then onAnimateOutDone. finished tracks the end of both phases, and cancel
     * is called when a newer navigation replaces it.
     */
    interface TransitionController : BaseFragment.TransitionCoordinator {
        fun onAnimateOutDone()
        fun setFragments(nodes: List<BaseFragment>)
        fun cancel()
        fun isRunning(): Boolean
        fun onAnimateInDone()
        fun finished(): Deferred<*>
    }

    /**
     * Completes getTransition when the fragments are attached, the enter phase through
     * onAnimateInDone and the exit phase through onAnimateOutDone.
     */
    private class DefaultTransitionController : TransitionController {
        private val navigationDone = CompletableDeferred<Unit>()
        private val headDone = CompletableDeferred<Unit>()
        private val bodyDone = CompletableDeferred<Unit>()

        /**
         * Completes after both phases. It fails if either phase is cancelled, which also ends
         * isRunning.
         */
        private val job: Deferred<Pair<Unit, Unit>> = GlobalScope.async { Pair(headDone.await(), bodyDone.await()) }

        override fun getTransition(): Deferred<*> = navigationDone

        override fun onAnimateOutDone() { bodyDone.complete(Unit) }

        override fun setFragments(nodes: List<BaseFragment>) {
            // Awaits every fragment's attachedSignal before completing getTransition. An empty
            // list completes it right away.
            nodes.map { it.attachedSignal }
                    .let { signals -> GlobalScope.async { signals.awaitAll() } }
                    .then { navigationDone.complete(Unit) }
        }

        override fun finished() = job

        override fun isRunning() = job.isActive

        /**
         * Cancels all three phases. A later call to complete on a cancelled deferred has no
         * effect, so late animation callbacks cannot revive it.
         */
        override fun cancel() {
            navigationDone.cancel(CancellationException())
            headDone.cancel(CancellationException())
            bodyDone.cancel(CancellationException())
        }

        override fun onAnimateInDone() { headDone.complete(Unit) }
    }

    /**
     * Runs once a transition has finished, for the previous top. It shows that entry's fragments
     * if the entry is still in the new list, and hides them otherwise. Navigation and head are
     * touched only when their tag changed, because an unchanged tag belongs to the current top as
     * well.
     */
    private fun setFragmentsVisibility(entries: List<Entry>, entry: Entry, navigationChanged: Boolean, headChanged: Boolean) {
        val trans = fragmentManager.beginTransaction()
        trans.setReorderingAllowed(true)
        // Example: after a push from A to A, B, A is still listed and its fragments are shown
        // under B. After a pop from A, B, B is gone and its fragments are hidden.
        if (entry in entries) {
            if (navigationChanged) {
                fragmentManager.findFragmentByTag(entry.getNavigationName())?.also { fragment ->
                    if (!fragment.isDetached) {
                        trans.show(fragment)
                    }
                }
            }
            if (headChanged) {
                fragmentManager.findFragmentByTag(entry.getHeadTag(mainActivity))?.also { fragment ->
                    if (!fragment.isDetached) {
                        trans.show(fragment)
                    }
                }
            }
            fragmentManager.findFragmentByTag(entry.getBodyTag())?.also { fragment ->
                if (!fragment.isDetached) {
                    trans.show(fragment)
                }
            }
        } else {
            if (navigationChanged) {
                fragmentManager.findFragmentByTag(entry.getNavigationName())?.also { fragment ->
                    trans.hide(fragment)
                }
            }
            if (headChanged) {
                fragmentManager.findFragmentByTag(entry.getHeadTag(mainActivity))?.also { fragment ->
                    trans.hide(fragment)
                }
            }
            fragmentManager.findFragmentByTag(entry.getBodyTag())?.also { fragment ->
                trans.hide(fragment)
            }
        }
        // The transition may end after the state was saved; visibility is not part of that state.
        trans.commitAllowingStateLoss()
    }
}
