/*
 * Hosts the SDK's panel. onCreate reads the orientation and the presentation from the intent,
 * rebuilds the back stack from saved state or from that presentation, and opens the panel only on
 * a first creation. Other code then works through the back-stack helpers (push, setStack,
 * navigateBack) and the panel-layout helpers. Those helpers place the panel beside the game on
 * tablets and below the top entry's offset on phones. Profile and maintenance listeners replace
 * the stack, and popups are dropped once state is saved. A weak static reference exposes the live
 * instance.
 */
package com.sellerex.id.ui

import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.dialog.ConfirmDialog
import app.dialog.ErrorDialog
import app.dialog.OpenPanelAction
import app.util.density
import app.util.doWhenReady
import app.util.dpToPx
import app.util.isInviteOrAddFriends
import app.util.isTablet
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.onboarding.OnboardingFlowFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.profile_v1.ProfileV1Fragment
import com.sellerex.id.ui.faq.FaqFragment
import app.state.ProfileState
import com.sellerex.id.ui.ingame.invite.IngameInviteToPlayFragment
import com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.invitefriends.friends.IngameFriendsFragment
import com.sellerex.id.ui.messages.MessagesFragment
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.tutorial.TutorialFragment
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.RootFrameLayout
import java.lang.ref.WeakReference

/**
 * The SDK's window, opened by the entry object with the page to show ("INFO") and the game's
 * orientation ("ORIENTATION"). Its screens are the entries of one BackStack, each filling the
 * navigation, head and body containers of the panel.
 */
class MainActivity : AppCompatActivity(), SupercellId.ConfigurationListener {
    var presentationInfo: PresentationInfo? = null
        private set
    /**
     * Starts equal to presentationInfo; unlike it, other code can replace it.
     */
    var pendingInfo: PresentationInfo? = null
    /**
     * Assigned in onCreate before any listener is added, so the profile observer never reaches it
     * uninitialized.
     */
    lateinit var backStack: BackStack
        private set
    var windowInsets: Rect? = null
    /** The head's height that a modal entry's panel grows to. */
    var targetHeight: Int? = null
    val panelCornerRadius: Float get() = 12.dpToPx()
    /** The overlay that a sliding page moves over (the dim view), hidden when the slide ends. */
    val panel: View? get() = getDimView()
    /**
     * True while a maintenance entry pushed by onMaintenanceChanged is in place, so repeated
     * reports do not push it twice.
     */
    private var maintenanceShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        density = resources.displayMetrics.density
        // The current orientation is kept when the intent has no ORIENTATION extra.
        requestedOrientation = intent.getIntExtra("ORIENTATION", requestedOrientation)
        @Suppress("DEPRECATION")
        presentationInfo = intent.getParcelableExtra("INFO")
        pendingInfo = presentationInfo
        // Makes currentActivity() return this instance; a weak reference, so the static field does
        // not keep a finished window alive.
        current = WeakReference(this)
        setContentView(R.layout.id_main_activity)
        findViewById<RootFrameLayout>(R.id.root_layout).onInsetsChangedListener = InsetsListener(OuterActivityHolder(this))
        SupercellId.updateSharedServices()
        @Suppress("DEPRECATION")
        val saved = savedInstanceState?.getParcelableArray("backStack")?.filterIsInstance<BackStack.Entry>()
        // A missing or empty saved stack falls back to the presentation's entries, e.g. a first
        // launch with Login starts on the login entry.
        val entries = saved?.takeIf { it.isNotEmpty() }?.toTypedArray() ?: entriesFor(presentationInfo)
        // The callback handed to BackStack makes the panel visible again through showContent.
        backStack = BackStack(this, supportFragmentManager, { showContent(true) }, *entries)
        backStack.removeStaleFragments()
        // Only a fresh start runs the opening action once the root is ready; a recreated window
        // shows its restored stack without it.
        if (savedInstanceState == null) {
            findViewById<View>(R.id.root_layout).doWhenReady(OpenPanelAction(this))
        }
        SupercellId.addConfigurationListener(this)
        // Registered after backStack exists because the observer peeks at it. It is then run once
        // with the current value, so a profile loaded before the window opened is handled at once.
        SupercellId.sharedServices.profileState().addListener(profileObserver)
        profileObserver(SupercellId.sharedServices.profileState().value)
        // The current maintenance flag is applied once here; later changes arrive through the
        // configuration listener.
        onMaintenanceChanged(SupercellId.getRemoteConfiguration().isEnabled(com.sellerex.id.util.JsonKey.MAINTENANCE))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArray("backStack", entries.toTypedArray<Parcelable>())
    }

    override fun onStart() {
        super.onStart()
        SupercellId.onWindowClientStart()
    }

    override fun onStop() {
        super.onStop()
        SupercellId.onWindowClientStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        SupercellId.removeConfigurationListener(this)
        SupercellId.sharedServices.profileState().removeListener(profileObserver)
        // Cleared only if it still points here, so a newer instance that has already replaced it
        // stays reachable.
        if (current?.get() == this) {
            current = null
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = navigateBack()

    /** The entries that a presentation opens with. */
    private fun entriesFor(info: PresentationInfo?): Array<BackStack.Entry> = when (info) {
        // Connect gives the login entry with connect true, Login the same entry with false. Any
        // presentation not listed here, or null, falls to defaultEntries.
        PresentationInfo.Login, PresentationInfo.Connect -> arrayOf(AuthenticationFragment.BackStackEntry(info == PresentationInfo.Connect, false))
        PresentationInfo.ProfileSelector -> arrayOf(AuthenticationFragment.BackStackEntry(false, true))
        // the callers give a player's tag, scid and name in this order
        is PresentationInfo.PublicProfile -> arrayOf(PublicProfileFragment.BackStackEntry(info.tag, info.scid, info.name, null, info.image, null, false, info.url, false))
        is PresentationInfo.InviteToPlay -> arrayOf(IngameInviteToPlayFragment.BackStackEntry(info.type))
        PresentationInfo.AddFriends -> arrayOf(IngameAddFriendsFragment.BackStackEntry())
        PresentationInfo.IngameFriends -> arrayOf(IngameFriendsFragment.BackStackEntry())
        PresentationInfo.Messages -> arrayOf(MessagesFragment.BackStackEntry())
        else -> defaultEntries()
    }

    /** The tutorial until it is complete, then the profile when logged in, else the login. */
    fun defaultEntries(): Array<BackStack.Entry> = when {
        // Checked first, so even a logged-in player sees the tutorial until it is marked complete.
        !SupercellId.isTutorialComplete() -> arrayOf(TutorialFragment.BackStackEntry(true))
        isLoggedIn(this) -> profileEntries().ifEmpty { arrayOf(AuthenticationFragment.BackStackEntry(false, false)) }
        else -> arrayOf(AuthenticationFragment.BackStackEntry(false, false))
    }

    /**
     * The pages of the account's profile, first at the bottom. With the remote configuration's
     * profileV1Enabled, the older layout: the profile under the FAQ, both with the profile's head.
     */
    fun profileEntries(): Array<BackStack.Entry> =
        if (SupercellId.getRemoteConfiguration().isEnabled(com.sellerex.id.util.JsonKey.PROFILE_V1_ENABLED))
            arrayOf(ProfileV1Fragment.BackStackEntry(), FaqFragment.BackStackEntryV1(true))
        else arrayOf(ProfileFragment.BackStackEntry())

    /** A profile that is incomplete (a new account's, or one with no avatar) is completed by onboarding first. */
    private val profileObserver: (ProfileState?) -> Unit = { state ->
        val profile = state?.profile
        if (profile != null && profile.isIncomplete && backStack.peek() is ProfileFragment.BackStackEntry) {
            // Fires only while the top is the newer profile entry, not the V1 one. The whole stack
            // is replaced by onboarding, which is given the profile entry to continue with.
            setStack(OnboardingFlowFragment.BackStackEntry(profile, listOf(ProfileFragment.BackStackEntry()), false, true))
        }
    }

    /** Ends the tutorial: the screen that follows it replaces it. */
    fun skip() {
        // Marked complete before the stack is rebuilt, otherwise defaultEntries would return the
        // tutorial again.
        SupercellId.setTutorialComplete()
        setStack(*defaultEntries())
    }

    // Navigation

    fun backStackSize(): Int = entries.size

    /**
     * entries, stack and backStackEntries() all read backStack.entries() on each call, so they
     * never differ.
     */
    val entries: List<BackStack.Entry> get() = backStack.entries()
    val stack: List<BackStack.Entry> get() = entries
    fun backStackEntries(): List<BackStack.Entry> = entries

    fun push(entry: BackStack.Entry, transition: BackStack.TransitionController? = null) = backStack.push(entry, transition)
    fun pushEntry(entry: BackStack.Entry, transition: BackStack.TransitionController?) = push(entry, transition)
    fun navigateTo(entry: BackStack.Entry) = push(entry)

    fun setStack(vararg entries: BackStack.Entry) {
        // An empty call is ignored, so the stack is never emptied from here; setBackStack and
        // replaceBackStack pass through this check too.
        if (entries.isNotEmpty()) {
            backStack.setStack(*entries)
        }
    }
    fun setBackStack(vararg entries: BackStack.Entry) = setStack(*entries)
    fun replaceBackStack(vararg entries: BackStack.Entry) = setStack(*entries)

    /** Back one screen; on the last one, the window closes. */
    fun navigateBack() {
        // pop() returning false means nothing was removed, and the whole window is dismissed
        // instead.
        if (!backStack.pop()) {
            SupercellId.dismiss()
        }
    }
    fun popBackStack() = navigateBack()

    // Panel and overlays

    fun findCachedViewById(id: Int): View? = findViewById(id)

    /** The dim view behind a page that slides in or out. */
    fun getDimView(): View? = findViewById(R.id.dimmer)
    fun transitionOverlay(): View? = getDimView()

    fun showContent(show: Boolean) {
        // INVISIBLE rather than GONE keeps the panel's size in layout, so head sizes and margins
        // measured while it is hidden stay valid.
        findViewById<View>(R.id.panel)?.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    fun hasResources(): Boolean = !isFinishing && !isDestroyed

    fun hasNavigationBar(): Boolean = resources.isTablet

    /**
     * Null when the layout has no head view, and 0 before the head has been laid out.
     */
    fun headHeight(): Number? = findViewById<View>(R.id.head)?.height
    fun headWidth(): Number? = findViewById<View>(R.id.head)?.width

    /** Beside the game on a landscape screen: the panel keeps the right half. */
    fun panelLeftMargin(): Int = if (resources.isTablet) findViewById<View>(R.id.root_layout).width / 2 else 0

    /** Under the top of the screen in portrait: the top entry's offset. */
    fun panelTopMargin(): Int {
        // Zero insets are used until windowInsets is set, and an empty stack gives 0. Otherwise
        // the top entry computes its own offset from the top and bottom insets and the root's
        // height.
        val root = findViewById<View>(R.id.root_layout)
        val insets = windowInsets ?: Rect()
        return backStack.peek()?.getOffset(this, insets.top, insets.bottom, root.height) ?: 0
    }

    /**
     * Reuses the panel's gradient background when it has one; otherwise it installs a new one, so
     * the next call returns the same drawable.
     */
    fun panelBackground(): GradientDrawable =
        (findViewById<View>(R.id.panel).background as? GradientDrawable)
            ?: GradientDrawable().also { findViewById<View>(R.id.panel).background = it }

    /** Places the panel for the current entry before it moves. */
    fun preparePanel() {
        relayoutPanel(this)
    }

    // Dialogs

    fun showPopup(dialog: DialogFragment, tag: String) {
        // Showing a dialog after state is saved would throw, so such a popup is dropped, not
        // queued, and the caller gets no signal.
        if (!supportFragmentManager.isStateSaved) {
            dialog.show(supportFragmentManager, tag)
        }
    }
    fun showPopupDialog(dialog: DialogFragment, tag: String) = showPopup(dialog, tag)

    /**
     * Only one callback is kept: a second showError before the first dialog closes replaces it, so
     * only the latest one runs.
     */
    private var errorDismissed: (() -> Unit)? = null

    fun showError(error: Throwable, onDismissed: (() -> Unit)?) = showError(NormalizedError.from(error), onDismissed)

    fun showError(key: String, onDismissed: (() -> Unit)?) = showError(NormalizedError.fromKey(key), onDismissed)
    fun showAlert(key: String, onDismissed: (() -> Unit)?) = showError(key, onDismissed)

    private fun showError(error: NormalizedError, onDismissed: (() -> Unit)?) {
        errorDismissed = onDismissed
        showPopup(ErrorDialog.newInstance(error), "popupDialog")
    }

    /** A notice with an OK button; the action runs on OK. */
    fun showErrorNotification(key: String, onOk: () -> Unit) {
        showPopup(ConfirmDialog.ConfirmBuilder(key, "api_error_generic_btn", null).build().apply {
            okCallback = { onOk() }
        }, "popupDialog")
    }

    fun onDialogDismissed(dialog: DialogFragment) {
        if (dialog is ErrorDialog) {
            onErrorDismissed()
        }
    }

    fun onErrorDismissed() {
        // Cleared before it runs, so it runs at most once, and an error that it shows keeps its
        // own new callback.
        val action = errorDismissed
        errorDismissed = null
        action?.invoke()
    }

    fun dismissAnimated() {
        // The back stack animates out while the root fades to alpha 0 over 200 ms; finish() runs
        // only when the fade ends.
        backStack.animateOut()
        findViewById<View>(R.id.root_layout).animate().alpha(0f).setDuration(200L).withEndAction { finish() }.start()
    }

    // Remote configuration

    override fun onMaintenanceChanged(maintenance: Boolean) {
        runOnUiThread {
            // Runs on the UI thread whatever thread reports the change, because it alters the back
            // stack. Leaving maintenance rebuilds the stack from defaultEntries, not from the
            // stack that was there before.
            if (maintenance && !maintenanceShown) {
                maintenanceShown = true
                push(MaintenanceModeFragment.BackStackEntry())
            } else if (!maintenance && maintenanceShown) {
                maintenanceShown = false
                setStack(*defaultEntries())
            }
        }
    }

    override fun onSocialFeatureDisabledChanged(disable: Boolean) {}

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy; get() also yields null once the window has
         * been collected.
         */
        private var current: WeakReference<MainActivity>? = null

        @JvmStatic
        fun currentActivity(): MainActivity? = current?.get()

        /** Sizes the panel for the top entry: beside the game in landscape, under its offset in portrait. */
        @JvmStatic
        fun relayoutPanel(activity: MainActivity) {
            // Does nothing when there is no panel or its params are not FrameLayout params. On a
            // tablet, a root 2000 px wide gives a left margin of 1000 and a top margin of 0. On a
            // phone the left margin is 0 and the top margin is the top entry's offset.
            val panel = activity.findViewById<FrameLayout>(R.id.panel) ?: return
            val params = panel.layoutParams as? FrameLayout.LayoutParams ?: return
            params.leftMargin = activity.panelLeftMargin()
            params.topMargin = if (activity.resources.isTablet) 0 else activity.panelTopMargin()
            panel.layoutParams = params
        }

        @JvmStatic
        fun resetLayout(activity: MainActivity) {
            activity.backStack.removeStaleFragments()
        }

        @JvmStatic
        fun updateInsets(activity: MainActivity) {
            val insets = activity.windowInsets ?: return
            // Left, right and bottom insets become padding. The top inset is not padded; it goes
            // into the entry's offset through panelTopMargin, which relayoutPanel applies next.
            activity.findViewById<View>(R.id.panel)?.setPadding(insets.left, 0, insets.right, insets.bottom)
            relayoutPanel(activity)
        }
    }
}

/** Holds the window for a listener that must not be an inner class of it. */
class OuterActivityHolder(val activity: MainActivity)

/** An account is loaded. */
fun isLoggedIn(activity: MainActivity): Boolean = SupercellId.getSharedServices().currentAccount != null

/**
 * Depends only on whether the shared services hold a current account; the activity argument is not
 * read.
 */
fun isLoggedOut(activity: MainActivity): Boolean = !isLoggedIn(activity)

/** The panel fills the screen's width (portrait phone). */
fun isFullScreen(activity: MainActivity): Boolean = !activity.resources.isTablet && !activity.resources.getBoolean(R.bool.isSortOfATablet)

/** Landscape: head and body side by side. */
fun isTabletLayout(activity: MainActivity): Boolean = activity.resources.isTablet

/**
 * The same test as isTabletLayout: true exactly when the resources report a tablet.
 */
fun isSplitLayout(activity: MainActivity): Boolean = activity.resources.isTablet

fun isLargeScreen(activity: MainActivity): Boolean = !activity.resources.getBoolean(R.bool.isSmallScreen)

fun isInviteOrAddFriends(activity: MainActivity): Boolean = activity.isInviteOrAddFriends
