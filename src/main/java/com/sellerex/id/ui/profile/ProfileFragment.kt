/*
 * Builds the logged-in profile screen: a header with avatar, name and online status, plus a
 * two-tab pager for friends and games. The screen registers listeners on the shared profile,
 * friends, balance and messages state when attached and removes them when detached. Each listener
 * refreshes only the views it concerns, and onActivityCreated pushes the current values through
 * the same listeners once the view exists. On tablets a landscape head fragment mirrors the
 * pager's tabs; onStart binds it to the pager, onStop unbinds it, and a tab that head asked for is
 * applied first. The nested BackStackEntry tells the activity which head, navigation and body
 * fragments to show and how to size them.
 */
package com.sellerex.id.ui.profile

import analytics.AnalyticsEvents
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.FlowPager
import androidx.viewpager.widget.ViewPager
import app.anim.Interpolators
import kotlinx.coroutines.CompletableDeferred as ResultPromise
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.messages.MessagesFragment
import com.sellerex.id.ui.profilepiceditor.ProfilePicEditorFragment
import com.sellerex.id.ui.settings.SettingsFragment
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.EdgeAntialiasingImageView
import com.sellerex.id.view.WidthAdjustingMultilineTextView
import app.notification.Outcome
import app.dialog.ScaleInAction as ScaleInAnimation
import common.TabConfig
import app.notification.TabIconAnimations
import common.TabPagerAdapter
import app.util.alignStatus
import app.util.marginParamsOf
import app.util.doWhenReady as runWhenReady
import counts.MessageCounts
import app.util.dpToPx
import app.util.getMainActivity
import app.util.isTablet
import app.util.roundFloatToInt
import holders.MessagesHolder
import app.state.ProfileState as ProfileHolder
import app.dispatch.ImageLoader
import java.util.Date
import models.BalanceState
import app.enummap.FriendsState
import app.dialog.AnimatedFragment
import app.dialog.HeadLoggedInLandscapeFragment
import app.dialog.NavigationFragment
import app.dialog.NavigationFragment as TabletNavigationFragment
import tabs.FriendsFragment
import tabs.GamesFragment

class ProfileFragment : BaseFragment() {
    companion object {
        /**
         * Tab order matters: index 0 is the friends tab, the only page on which the add-friends
         * button stays visible, and index 1 is the games tab whose indicator shows unread message
         * counts.
         */
        val tabConfigs = listOf(
            TabConfig("account_friends_tab",
                    "tab_icon_face_blue.png",
                    "tab_icon_face_red.png",
                    "tab_icon_face_disabled.png",
                    "tab_icon_face_disabled.png",

                    FriendsFragment::class.java),
            TabConfig("account_games_tab",
                    "tab_icon_star.png",
                    "tab_icon_sword.png",
                    "tab_icon_star_disabled.png",
                    "tab_icon_sword_disabled.png",
                    GamesFragment::class.java))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Paired with onViewStateRestored, which reads the same key back and moves the pager to
        // that page; selectedTab is kept current by onPageSelected.
        outState.putInt("selectedTab", selectedTab)
        super.onSaveInstanceState(outState)
    }

    private fun updateAddFriendsButton() {
        // Without a loaded profile state, or once the fragment is no longer added, the button is
        // left as it is.
        if (SupercellId.sharedServices.profileState().value == null || !isAdded) return

        val notificationCount = SupercellId.sharedServices.pendingInvites()

        // The plus sign and the count badge are exclusive: with 3 pending invites the plus is
        // hidden and the badge shows "3"; with 0 the plus shows and the badge is hidden.
        view?.findViewById<ImageView>(R.id.addFriendsButtonPlusSign)?.visibility = if (notificationCount > 0) View.GONE else View.VISIBLE

        view?.findViewById<TextView>(R.id.addFriendsButtonNotification)?.let {
            it.visibility = if (notificationCount > 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // The text is written even when the badge is hidden, so it is already right when the badge
        // next appears.
        view?.findViewById<TextView>(R.id.addFriendsButtonNotification)?.text = notificationCount.toString()
    }

    private fun updateMessagesIndicator() {
        val friends = SupercellId.sharedServices.friendsState().value?.valueOrNull()
        val startingFriends = friends?.pendingRequests?.size ?: 0

        val models = SupercellId.sharedServices.messagesState().value?.outcome
        val messages = models?.valueOrNull()?.items?.size ?: 0
        // Combines pending friend requests and message items; for example 2 requests and 3
        // messages show 5, while a missing or failed state counts as 0.
        val notificationCount = startingFriends + messages

        view?.findViewById<TextView>(R.id.profile_messages_indicator)?.let {
            it.visibility = if (notificationCount <= 0) View.GONE else View.VISIBLE
            it.text = notificationCount.toString()
        }
    }

    private fun updateState(state: ProfileHolder?) {
        val boundView = view

        val profile = state?.profile

        // An absent or incomplete profile keeps the progress overlay up instead of showing partial
        // content.
        if (profile == null || profile.isIncomplete) {
            boundView?.findViewById<View?>(R.id.profile_content)?.let {
                it.visibility = View.GONE
            }

            boundView?.findViewById<FrameLayout?>(R.id.profile_progress_bar)?.let {
                it.visibility = View.VISIBLE
            }
        } else {
            boundView?.findViewById<View?>(R.id.profile_content)?.let {
                it.visibility = View.VISIBLE
            }

            boundView?.findViewById<FrameLayout?>(R.id.profile_progress_bar)?.let {
                it.visibility = View.GONE
            }
        }

        boundView?.findViewById<ImageView?>(R.id.online_status_indicator)?.let {
            // The indicator is disabled when the profile forces offline status; with no profile at
            // all it stays enabled while the status text below is hidden.
            it.isEnabled = !(profile?.forcedOfflineStatus ?: false)
        }

        boundView?.findViewById<TextView?>(R.id.online_status_text)?.let {
            it.visibility = if (profile == null || profile.forcedOfflineStatus) View.GONE else View.VISIBLE
        }

        boundView?.findViewById<ImageView?>(R.id.profile_image)?.let { imageView ->
            ImageLoader.loadAvatar(imageView, profile?.toImageKey())
        }

        // Falls back to the shared default name while no profile is loaded.
        boundView?.findViewById<WidthAdjustingMultilineTextView?>(R.id.profile_name)?.text =
                profile?.name ?: SupercellId.sharedServices.defaultName()

        updateAddFriendsButton()
    }

    /**
     * Index of the pager page last selected; saved in onSaveInstanceState.
     */
    private var selectedTab = 0

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // All wiring below needs the inflated view; without it nothing is bound and the listeners
        // registered in onAttach find no views to update.
        val root = view ?: return

        root.findViewById<ImageButton>(R.id.profile_settings_button)?.setOnClickListener {

            getMainActivity(this@ProfileFragment)?.pushEntry(SettingsFragment.BackStackEntry(), null)
        }

        root.findViewById<ImageButton>(R.id.profile_messages_button)?.setOnClickListener {
            getMainActivity(this@ProfileFragment)?.pushEntry(MessagesFragment.BackStackEntry(), null)
        }

        root.findViewById<ImageView?>(R.id.profile_image)?.setOnClickListener {
            val profile = SupercellId.sharedServices.profileState().value?.profile
            // The avatar editor opens only when a profile exists and the current time has reached
            // avatarChangeAllowed; otherwise the alert below is shown.
            val showAvatarPicker = if (profile != null && Date() >= profile.avatarChangeAllowed) {
                getMainActivity(this)?.pushEntry(ProfilePicEditorFragment.BackStackEntry(), null)
                SupercellId.sharedServices.analytics.track(AnalyticsEvents.ButtonType.BUTTON_01)
                true
            } else {
                false
            }

            if (!showAvatarPicker) {
                getMainActivity(this)?.showAlert("cannot_change_avatar", null)
            }
        }

        root.findViewById<ImageView?>(R.id.profile_image)?.let { view ->
            view.isSoundEffectsEnabled = false
        }

        val adapter = TabPagerAdapter(childFragmentManager, tabConfigs)

        root.findViewById<FlowPager>(R.id.tab_pager).adapter = adapter

        // Captured once and reused by the page-change listener below to animate this button.
        val addFriendsButton = requireView().findViewById<View>(R.id.addFriendsButton)
        addFriendsButton.setOnClickListener {
            getMainActivity(this@ProfileFragment)?.pushEntry(
                    InviteFriendsFragment.BackStackEntry(), null)
        }


        root.findViewById<FlowPager>(R.id.tab_pager).addOnPageChangeListener(
                object : ViewPager.SimpleOnPageChangeListener() {

                    override fun onPageSelected(position: Int) {
                        selectedTab = position
                        // The button stays disabled while it scales, and is enabled again when the
                        // animation ends or is cancelled.
                        addFriendsButton.isEnabled = false
                        addFriendsButton.visibility = View.VISIBLE

                        // Page 0 grows the button to full size and opacity; any other page shrinks
                        // it to zero.
                        val scale = if (position == 0) 1f else 0f

                        addFriendsButton.animate()
                                .setDuration(200)
                                .setInterpolator(Interpolators.standard)
                                .alpha(scale)
                                .scaleX(scale)
                                .scaleY(scale)
                                .setListener(object : AnimatorListenerAdapter() {
                                    // Set when this animation is cancelled, for example by a new
                                    // page selection, so that the end handler does not hide the
                                    // button.
                                    private var cancelled: Boolean = false

                                    override fun onAnimationCancel(animation: Animator) {
                                        cancelled = true
                                    }

                                    override fun onAnimationEnd(animation: Animator) {
                                        addFriendsButton.isEnabled = true
                                        if (!cancelled) {
                                            // Only a completed shrink for a page other than 0
                                            // removes the button from layout.
                                            if (position != 0) {
                                                addFriendsButton.visibility = View.GONE
                                            }
                                        }
                                    }
                                })
                                .start()
                    }

                })

        root.findViewById<LinearLayout?>(R.id.tabs)?.apply {
            val tabViews = (0..childCount - 1).mapNotNull { getChildAt(it) }
            TabIconAnimations.initTabs(this@ProfileFragment.context, tabViews, tabConfigs)

            // The callback receives the tapped tab view and its index.
            TabIconAnimations.bindTabs(this@ProfileFragment.context, tabViews, { tabConfigs },
                    this@ProfileFragment.view?.findViewById<FlowPager>(R.id.tab_pager)) { tab, index ->

                val pager = this@ProfileFragment.requireView().findViewById<FlowPager>(R.id.tab_pager)
                // A tap on another tab switches the pager; a tap on the tab already shown records
                // a tab-switch event and replays its icon animation instead.
                if (pager.currentItem != index) {
                    this@ProfileFragment.requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem = index
                } else {
                    SupercellId.sharedServices.analytics.track(AnalyticsEvents.ButtonType.TAB_SWITCH)
                    val left = tab.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left)
                    val right = tab.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)
                    TabIconAnimations.animateIcons(left, right)
                }
            }
        }

        // The listeners were registered in onAttach before any view existed, so the current values
        // are pushed through them now to fill the new view.
        profileObserver(SupercellId.sharedServices.profileState().value)
        friendsObserver(SupercellId.sharedServices.friendsState().value)
        messagesObserver(SupercellId.sharedServices.messagesState().value)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Each observer is a stored function value, so onDetach can remove the same instances it
        // added here.
        SupercellId.sharedServices.profileState().addListener(profileObserver)
        SupercellId.sharedServices.friendsState().addListener(friendsObserver)
        SupercellId.sharedServices.balanceState().addListener(balanceObserver)
        SupercellId.sharedServices.messagesState().addListener(messagesObserver)
    }

    private val profileObserver: (ProfileHolder?) -> Unit = { state ->
        updateState(state)
    }

    /**
     * A friends change affects both the combined messages badge and the add-friends button.
     */
    private val friendsObserver: (Outcome<FriendsState, NormalizedError>?) -> Unit = {
        updateMessagesIndicator()
        updateAddFriendsButton()
    }

    /**
     * The balance value is not read; any change just refreshes the add-friends button.
     */
    private val balanceObserver: (BalanceState?) -> Unit = {
        updateAddFriendsButton()
    }

    private val messagesObserver: (MessagesHolder?) -> Unit = { holder ->
        view?.findViewById<View?>(R.id.tabMyGames)?.let { gamesTab ->
            gamesTab.findViewById<TextView?>(R.id.tab_indicator)?.let { indicatorTextView ->
                val shopItems = holder?.let {
                    // Only the games tab badge uses the unread count; 5 shows "5", 150 is capped
                    // to "99+", and 0 or no holder hides the badge.
                    MessageCounts.unreadCount(it)
                } ?: 0
                if (shopItems > 0) {
                    indicatorTextView.visibility = View.VISIBLE
                    indicatorTextView.text = if (shopItems > 99) "99+" else "$shopItems"
                } else {
                    indicatorTextView.visibility = View.GONE
                }
            }
        }
        updateMessagesIndicator()
    }

    override fun onDetach() {
        // Removes the four listeners added in onAttach.
        SupercellId.sharedServices.friendsState().removeListener(friendsObserver)
        SupercellId.sharedServices.profileState().removeListener(profileObserver)
        SupercellId.sharedServices.balanceState().removeListener(balanceObserver)
        SupercellId.sharedServices.messagesState().removeListener(messagesObserver)
        super.onDetach()
    }

    override fun onStop() {
        // Only a landscape head in the head container is unbound; passing null detaches its tabs
        // from this pager while the screen is stopped.
        fragmentManager?.fragments
                ?.filter { it.id == R.id.head }
                ?.filterIsInstance<HeadLoggedInLandscapeFragment>()
                ?.firstOrNull()
                ?.setupTabs(null)
        super.onStop()
    }

    /**
     * Hidden when another page replaced the stack (the landscape head's buttons): the head's tabs
     * then lead back to the profile, and bind to this pager again when it shows.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        fragmentManager?.fragments?.filterIsInstance<HeadLoggedInLandscapeFragment>()?.firstOrNull()
                ?.setupTabs(if (hidden) null else view?.findViewById<FlowPager>(R.id.tab_pager))
    }

    override fun onStart() {
        super.onStart()

        val headFragment = fragmentManager?.fragments
                ?.filter { it.id == R.id.head }
                ?.filterIsInstance<HeadLoggedInLandscapeFragment>()
                ?.firstOrNull()

        if (headFragment != null) {
            // A tab index the head recorded while this screen was not shown is applied to the
            // pager; negative values are ignored, and the request is cleared so it is used once.
            val pendingTab = headFragment.pendingTab?.takeIf { it >= 0 }
            if (pendingTab != null) {
                requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem = pendingTab
            }
            headFragment.pendingTab = null

            // The head is bound to the pager and then set to the pager's current page, so the two
            // tab rows agree.
            headFragment.setupTabs(view?.findViewById<FlowPager>(R.id.tab_pager))
            val pagerTab = requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem
            headFragment.selectTab(pagerTab)
        }

        view?.findViewById<LinearLayout?>(R.id.tabs)?.let {
            val tabViews = (0..it.childCount - 1).mapNotNull { index -> it.getChildAt(index) }
            // Redraws this screen's own tab icons for the current page.
            TabIconAnimations.updateTabs(context, tabViews, tabConfigs, requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem, false)
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // Only restores a page when the key saved in onSaveInstanceState is present.
        if (savedInstanceState != null && savedInstanceState.containsKey("selectedTab")) {
            val tab = savedInstanceState.getInt("selectedTab")
            requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem = tab
        }
    }

    override fun animateIn(view: View, type: AnimationType, makeDefault: Boolean) {
        super.animateIn(view, type, makeDefault)

        // Tablets keep the base class animation only.
        if (resources.isTablet) {
            return
        }

        when (type) {
            AnimationType.SLIDE_IN -> {
                // Slide-in: image container, status dot and status text fade in over 175 ms after
                // a 175 ms delay.
                arrayOf(
                        getView()?.findViewById<FrameLayout>(R.id.profile_image_container),
                        getView()?.findViewById<ImageView>(R.id.online_status_indicator),
                        getView()?.findViewById<TextView>(R.id.online_status_text))
                        .filterNotNull()
                        .forEach {
                            it.alpha = 0f
                            it.animate()
                                    .alpha(1f)
                                    .setStartDelay(175)
                                    .setDuration(175)
                                    .setInterpolator(Interpolators.standard)
                                    .start()
                        }
            }

            AnimationType.FADE_IN -> {
                // Fade-in: the avatar container starts at zero scale and ScaleInAnimation runs
                // once the view is ready; the status views fade in after 475 ms.
                getView()?.findViewById<FrameLayout?>(R.id.profile_image_container)?.let { view ->
                    view.scaleY = 0f
                    view.scaleX = 0f
                    view.runWhenReady(ScaleInAnimation(view, 175L))
                }

                arrayOf(
                        getView()?.findViewById<ImageView?>(R.id.online_status_indicator),
                        getView()?.findViewById<TextView?>(R.id.online_status_text))
                        .filterNotNull()
                        .forEach {
                            it.alpha = 0f
                            it.animate()
                                    .alpha(1f)
                                    .setStartDelay(475)
                                    .setDuration(175)
                                    .setInterpolator(Interpolators.standard)
                                    .start()
                        }
            }

            AnimationType.ENTER -> {
                // Enter uses the same pattern with a 300 ms value for the scale-in and a 600 ms
                // delay for the status views.
                getView()?.findViewById<FrameLayout?>(R.id.profile_image_container)?.let { view ->
                    view.scaleY = 0f
                    view.scaleX = 0f
                    view.runWhenReady(ScaleInAnimation(view, 300L))
                }
                arrayOf(
                        getView()?.findViewById<ImageView?>(R.id.online_status_indicator),
                        getView()?.findViewById<TextView?>(R.id.online_status_text))
                        .filterNotNull()
                        .forEach {
                            it.alpha = 0f
                            it.animate()
                                    .alpha(1f)
                                    .setStartDelay(600)
                                    .setDuration(175)
                                    .setInterpolator(Interpolators.standard)
                                    .start()
                        }
            }

            else -> Unit
        }
    }

    override fun animateExit(view: View, type: ExitAnimation, wasKept: Boolean, result: ResultPromise<Boolean>) {
        if (!resources.isTablet) {
            when (type) {
                ExitAnimation.SLIDE_OUT -> {
                    // On phones a slide-out fades the avatar and status views to transparent over
                    // 175 ms, starting at once.
                    arrayOf(
                            getView()?.findViewById<FrameLayout>(R.id.profile_image_container),
                            getView()?.findViewById<ImageView>(R.id.online_status_indicator),
                            getView()?.findViewById<TextView>(R.id.online_status_text))
                            .filterNotNull()
                            .forEach {
                                it.alpha = 1f
                                it.animate()
                                        .alpha(0f)
                                        .setStartDelay(0)
                                        .setDuration(175)
                                        .setInterpolator(Interpolators.standard)
                                        .start()
                            }
                }

                else -> Unit
            }
        }

        // The result promise is handed to the base class untouched, so completing it stays with
        // that class.
        super.animateExit(view, type, wasKept, result)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!resources.isTablet) {
            // The absolute value is used, so the sign of the dimension does not matter.
            val bodyOverdraw = Math.abs(resources.getDimensionPixelSize(R.dimen.body_overdraw))

            view.marginParamsOf?.let {
                // The negative top margin pulls the body up under the head; for an overdraw of 24
                // px the margin becomes -24 and the top padding grows by 24, so the content stays
                // in place.
                it.topMargin = -bodyOverdraw
            }

            val left = view.paddingLeft
            val top = view.paddingTop + bodyOverdraw
            val right = view.paddingRight
            val bottom = view.paddingBottom
            view.setPadding(left, top, right, bottom)
        }

        // The status dot is aligned to the avatar only inside runWhenReady on the avatar view; if
        // the view is gone by then, nothing is aligned.
        view.findViewById<ImageView?>(R.id.profile_image)?.runWhenReady {
            val indicator = this@ProfileFragment.view?.findViewById<ImageView?>(R.id.online_status_indicator)
                    ?: return@runWhenReady
            indicator.alignStatus(requireView().findViewById<ImageView>(R.id.profile_image))
        }
    }

    /**
     * Head shown above the body on phones; it only inflates its layout.
     */
    class ProfileHeadFragment : BaseFragment() {
        override fun onCreateView(
                inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
                inflater.inflate(R.layout.fragment_profile_head, container, false)
    }

    class BackStackEntry : BackStack.Entry(), KParcelable {
        /**
         * Marks this entry as persistent.
         */
        override fun isPersistent() = true

        override fun getBodyFragmentClass(): Class<out BaseFragment> = ProfileFragment::class.java

        override fun describeContents() = 0
        /**
         * The entry has no fields, so nothing is written and createFromParcel builds a fresh
         * instance.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry()
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }

        override fun getNavigationFragmentClass(mainActivity: MainActivity): Class<out AnimatedFragment> =
                if (mainActivity.resources.isTablet) {
                    TabletNavigationFragment::class.java
                } else {
                    NavigationFragment::class.java
                }

        /**
         * Tablets get the landscape head with tabs that onStart binds to this pager; phones get
         * the plain profile head.
         */
        override fun getHeadFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> =
                if (mainActivity.resources.isTablet) {
                    HeadLoggedInLandscapeFragment::class.java
                } else {
                    ProfileHeadFragment::class.java
                }

        /**
         * The head width comes from the landscape head's tab width calculation; the activity
         * argument is not used.
         */
        fun headWidth(mainActivity: MainActivity, width: Int, topInset: Int, bottomInset: Int): Int =
                HeadLoggedInLandscapeFragment.computeTabWidth(width, topInset, bottomInset)

        fun bodyWidth(mainActivity: MainActivity, width: Int, topInset: Int, bottomInset: Int): Int =
                width - headWidth(mainActivity, width, topInset, bottomInset)

        fun bodyMarginTop(mainActivity: MainActivity, width: Int, topInset: Int, bottomInset: Int): Int =
                if (mainActivity.resources.getBoolean(R.bool.isSmallScreen)) {
                    0
                } else {
                    roundFloatToInt(dpToPx(150)) + topInset - roundFloatToInt(dpToPx(87))
                }

        override fun getOffset(mainActivity: MainActivity, topInset: Int, bottomInset: Int, width: Int): Int {
            // Small screens use 80 dp plus the top inset and tablet-like screens 150 dp plus the
            // inset; at density 3 with a 72 px inset that is 312 px or 522 px.
            val height = if (mainActivity.resources.getBoolean(R.bool.isSmallScreen)) {
                roundFloatToInt(dpToPx(80))
            } else {
                // Phone layouts use a fixed head height without the top inset
                if (!mainActivity.resources.getBoolean(R.bool.isSortOfATablet)) {
                    return roundFloatToInt(dpToPx(87))
                }
                roundFloatToInt(dpToPx(150))
            }
            return height + topInset
        }

        override fun isSlideTransition(): Boolean = false

        /**
         * The entry can be navigated to only on phones.
         */
        override fun isNavigable(mainActivity: MainActivity): Boolean = !mainActivity.resources.isTablet
    }
}
