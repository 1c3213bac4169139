/*
 * Runs the logged-in landscape header: the settings and messages buttons, the profile image, name
 * and online status, the QR info button and the tab bar. onViewCreated wires the clicks and
 * subscribes three stored lambdas to the profile, friends and invites services; onDestroyView
 * removes the same lambdas. Taps go through selectTab, which keeps selectedTab and the selected
 * look in step, and replace the activity's back stack with one entry. animateIn checks the stack
 * for invite or add-friends entries, then moves the toolbar guide and cross-fades two button
 * groups when that changes.
 */
package app.dialog

import android.animation.ValueAnimator
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import analytics.AnalyticsEvents
import app.anim.Interpolators
import counts.MessageCounts as InvitesCounter
import app.util.LayoutDirections
import app.dispatch.ImageLoader
import app.dispatch.ImageSource
import app.enummap.FriendsState
import app.util.ButtonStyler
import app.notification.ImageSourceResolver
import app.util.LayoutSync
import app.notification.Outcome
import app.notification.TabIconAnimations
import app.notification.successUiWith
import views.ViewUtils
import holders.MessagesHolder as InvitesState
import app.dialog.ViewVisibilityListener as TabFadeListener
import app.dialog.ImageVisibilityListener as ButtonFadeListener
import app.state.ProfileState
import app.util.dpToPx
import app.util.getMainActivity
import app.util.isTablet
import app.util.listOfNotNull
import app.util.roundFloatToInt
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.messages.MessagesFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.profilepiceditor.ProfilePicEditorFragment
import com.sellerex.id.ui.settings.SettingsFragment
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.EdgeAntialiasingImageView
import com.sellerex.id.view.WidthAdjustingMultilineTextView
import java.lang.ref.WeakReference
import java.util.Date

/** Primary logged-in landscape header fragment hosting tabs and profile UI. */
class HeadLoggedInLandscapeFragment : BaseFragment() {
    /**
     * The highlighted tab index. selectTab and the pager tap path write it; it is saved under
     * "selectedTab", read back in onViewStateRestored and reapplied in onStart.
     */
    private var selectedTab = 0
    /**
     * The last tab tapped while no pager was bound; only setupTabs' tap handler sets it.
     */
    var pendingTab: Int? = null
    /**
     * Whether the back stack held an invite-friends or in-game add-friends entry at the last
     * animateIn. The fade logic runs only when this flips.
     */
    private var hasOverlayEntry = false
    /**
     * The running guide-margin animation, kept so the next change can cancel it.
     */
    private var topMarginAnimator: ValueAnimator? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_head_logged_in_landscape, container, false)
        // Reset so the first animateIn treats the state before it as "no overlay" and only fades
        // the groups if an overlay entry is already present.
        hasOverlayEntry = false
        return view
    }

    override fun onDestroyView() {
        // The three lambdas capture this fragment, so unsubscribing them here stops the services
        // holding on to it after its view is gone.
        val services = SupercellId.sharedServices
        // Each unsubscribe pairs with a subscribe in onViewCreated and passes the same stored
        // lambda, so the listener removed is the one that was added.
        services.invites().unsubscribe(onInvitesChanged)
        services.friends().unsubscribe(onFriendsChanged)
        services.profile().unsubscribe(onProfileChanged)
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Keeps the highlighted tab across recreation, including the negative settings and
        // messages values.
        outState.putInt("selectedTab", selectedTab)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // onViewStateRestored runs before onStart, so a restored selectedTab is applied here once
        // the tab bar exists.
        selectTab(selectedTab)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Settings
        val settingsButton = view.findViewById<ImageButton>(R.id.head_settings_button)
        // Settings is marked selected first, which clears the tab highlight. With no main
        // activity, the stack stays as it is.
        settingsButton?.setOnClickListener {
            selectTab(-1)
            getMainActivity()?.let { activity ->
                val top = activity.backStackEntries().lastOrNull()
                // The stack is replaced with one settings entry; an existing settings entry on top
                // is reused so its state survives.
                activity.setStack(*arrayOf<BackStack.Entry>(top as? SettingsFragment.BackStackEntry ?: SettingsFragment.BackStackEntry()))
            }
        }

        // Messages
        val messagesButton = view.findViewById<ImageButton>(R.id.head_messages_button)
        // Same pattern as settings, with -2 marking messages as selected.
        messagesButton?.setOnClickListener {
            selectTab(-2)
            getMainActivity()?.let { activity ->
                val top = activity.backStackEntries().lastOrNull()
                // The stack is replaced with one messages entry; an existing messages entry on top
                // is reused.
                activity.setStack(*arrayOf<BackStack.Entry>(top as? MessagesFragment.BackStackEntry ?: MessagesFragment.BackStackEntry()))
            }
        }

        // QR info
        val infoButton = view.findViewById<ImageButton>(R.id.head_my_code_info_button)
        infoButton?.setOnClickListener { button ->
            SupercellId.sharedServices.analytics.trackEvent(
                category = "Invite Friends",
                action = "click",
                label = "My QR code info",
            )
            // The event is tracked even when no main activity is present to show the popup.
            ViewUtils.showInfo(getMainActivity() ?: return@setOnClickListener, button)
        }

        // Profile image
        val profileImage = view.findViewById<ImageView>(R.id.head_profile_image)
        // The profile is read from the service's current value at tap time, not from the last
        // onProfileChanged call.
        profileImage?.setOnClickListener {
            val profile = SupercellId.sharedServices.profile().value?.profile()
            val now = Date()
            // A missing profile and a profile whose avatarChangeAllowed time is still ahead both
            // show the same error and skip the editor.
            if (profile == null || now < profile.avatarChangeAllowed) {
                getMainActivity()?.showError("cannot_change_avatar", null)
                return@setOnClickListener
            }
            // The analytics event is tracked only on this path, after the editor is pushed.
            getMainActivity()?.push(ProfilePicEditorFragment.BackStackEntry(), null)
            SupercellId.sharedServices.analyticsEvents.track(AnalyticsEvents.ButtonType.BUTTON_01)
        }
        profileImage?.setSoundEffectsEnabled(false)

        // Profile text
        val profileNameText = view.findViewById<WidthAdjustingMultilineTextView>(R.id.head_profile_name)
        if (profileNameText != null) {
            // The callback holds the text view weakly, so a load that is still pending does not
            // keep it reachable; once the view is gone the callback does nothing.
            val weakRef = WeakReference(profileNameText)
            SupercellId.sharedServices.images.load("AccountIcon.png", AccountIconCallback(weakRef))
        }

        // Called without a pager, so tab taps take the back-stack branch in setupTabs. It needs
        // the tab bar, which the view already holds here.
        setupTabs(null)

        // Tablet adjustments
        if (isTablet(resources)) {
            // On tablets the root, the profile content and the tab bar are pulled back over the
            // shadow width at the start; the first two get that width added to their end inset.
            val shadowWidth = resources.getDimensionPixelSize(R.dimen.head_shadow_width)

            view.findViewById<FrameLayout>(R.id.root)?.let { root ->
                ButtonStyler.setStartInset(root, -shadowWidth)
                ButtonStyler.setEndInset(root, ButtonStyler.getEndInset(root) + shadowWidth)
            }

            view.findViewById<RelativeLayout>(R.id.head_profile_content)?.let { content ->
                ButtonStyler.setStartInset(content, -shadowWidth)
                ButtonStyler.setEndInset(content, ButtonStyler.getEndInset(content) + shadowWidth)
            }

            view.findViewById<FrameLayout>(R.id.head_tab_bar)?.let { tabBar ->
                ButtonStyler.setStartInset(tabBar, -shadowWidth)
            }

            // Each tab child's start inset becomes shadowWidth minus tab_button_inset_end,
            // replacing any inset it had. With a 12 px shadow and a 20 px end inset, that is -8
            // px.
            val tabEndInset = view.resources.getDimensionPixelSize(R.dimen.tab_button_inset_end)
            view.findViewById<FrameLayout>(R.id.head_tab_bar)?.let { tabBar ->
                (0 until tabBar.childCount).mapNotNull { tabBar.getChildAt(it) }.forEach { child ->
                    ButtonStyler.setStartInset(child, -tabEndInset + shadowWidth)
                }
            }
        }

        // Services bindings
        val services = SupercellId.sharedServices
        // The lambdas are subscribed before refresh and reload, so they are in place when those
        // calls produce new values.
        services.profile().subscribe(onProfileChanged)
        services.friends().subscribe(onFriendsChanged)
        services.invites().subscribe(onInvitesChanged)
        services.friends().refresh()
        services.invites().reload()

        // Layout sync
        profileImage.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            LayoutSync.mirror(
                view.findViewById<ImageView>(R.id.head_online_status_indicator),
                v,
            )
        }

        // Only a real change of the content's bounds triggers the relayout, so a layout pass that
        // leaves the bounds unchanged does nothing. post moves requestLayout out of the current
        // layout pass, and the lookup through the fragment's view does nothing once the view is
        // gone.
        view.findViewById<RelativeLayout>(R.id.head_profile_content)
            .addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    profileImage.post {
                        this@HeadLoggedInLandscapeFragment.view?.findViewById<ImageView>(R.id.head_profile_image)?.requestLayout()
                    }
                }
            }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // The key is checked first so a bundle without it keeps the current tab instead of
        // getInt's default of 0.
        if (savedInstanceState?.containsKey("selectedTab") == true) {
            selectedTab = savedInstanceState.getInt("selectedTab")
        }
    }

    override fun animateIn(view: View, animationType: BaseFragment.AnimationType, attemptToAnimate: Boolean) {
        super.animateIn(view, animationType, attemptToAnimate)

        ButtonStyler.whenReady(view) {
            val pageChanged = animationType == BaseFragment.AnimationType.PAGE_CHANGED
            // prevOverlay is taken before hasOverlayEntry is recomputed, so the fade section below
            // can tell whether the state flipped.
            val prevOverlay = hasOverlayEntry
            val activity = getMainActivity()
            // No main activity counts as no overlay.
            hasOverlayEntry = activity
                ?.backStackEntries()
                ?.any { it is InviteFriendsFragment.BackStackEntry || it is IngameAddFriendsFragment.BackStackEntry }
                ?: false

            val guide = view.findViewById<Space>(R.id.toolbarGuide)
            if (guide != null) {
                val target = ButtonStyler.getMarginParams(guide)
                if (target != null) {
                    // With an invite or add-friends entry on the stack the guide sits at the top;
                    // otherwise an RTL layout or an LTR navigation bar reserves the landscape
                    // navigation height.
                    val topTarget = if (hasOverlayEntry) {
                        0
                    } else {
                        // LayoutDirections.of returning 1 counts as RTL. With no view, isRtl is
                        // false.
                        val isRtl = this@HeadLoggedInLandscapeFragment.view?.let { LayoutDirections.of(it) } == 1
                        val hasNavigationBar =
                            activity?.hasNavigationBar() == true && !isRtl
                        val hasRtlBar = isRtl

                        // Both cases reserve landscape_navigation_height. The guide therefore
                        // drops by that height when the layout is RTL, or when an LTR activity
                        // reports a navigation bar; otherwise it sits at 0.
                        when {
                            hasRtlBar -> resources.getDimensionPixelSize(R.dimen.landscape_navigation_height)
                            hasNavigationBar -> resources.getDimensionPixelSize(R.dimen.landscape_navigation_height)
                            else -> 0
                        }
                    }

                    val topCurrent = target.topMargin
                    // An equal margin leaves any running animator alone.
                    if (topTarget != topCurrent) {
                        // A running margin animation is cancelled before a new one starts, so two
                        // animators never write topMargin at once.
                        topMarginAnimator?.cancel()
                        topMarginAnimator = null

                        // Only a page change animates; other animation types jump straight to the
                        // target.
                        if (pageChanged) {
                            // Animates from the current margin to the target over 350 ms, for
                            // example from 0 to the navigation height.
                            // MarginAnimatorUpdateListener writes each value to the guide.
                            ValueAnimator.ofInt(topCurrent, topTarget).apply {
                                duration = 350L
                                addUpdateListener(
                                    MarginAnimatorUpdateListener(
                                        target,
                                        guide,
                                        this@HeadLoggedInLandscapeFragment,
                                        pageChanged,
                                    ),
                                )
                                start()
                            }.also { topMarginAnimator = it }
                        } else {
                            // Assigning layoutParams again makes the guide lay out with the new
                            // margin; changing topMargin alone would not request a layout.
                            target.topMargin = topTarget
                            guide.layoutParams = target
                        }
                    }
                }
            }

            // The groups are faded only when the overlay state flips; a repeat call with the same
            // state leaves them as they are.
            if (hasOverlayEntry == prevOverlay) {
                return@whenReady
            }

            // listOfNotNull drops views the layout lacks, so the fades work on whatever subset
            // exists.
            val firstGroup = listOfNotNull(
                view.findViewById<ImageButton?>(R.id.head_messages_button),
                view.findViewById<FrameLayout?>(R.id.head_messages_indicator_container),
                view.findViewById<ImageButton?>(R.id.head_settings_button),
                view.findViewById<View?>(R.id.head_tab_bar_divider),
                view.findViewById<View?>(R.id.head_tab_bar_background),
                view.findViewById<FrameLayout?>(R.id.head_tab_bar),
            )
            val secondGroup = listOfNotNull(
                view.findViewById<ImageButton?>(R.id.head_my_code_info_button),
                view.findViewById<ImageView?>(R.id.head_qr_code),
            )

            // An overlay hides the tab and message controls and shows the QR code and its info
            // button; without an overlay it is the other way round.
            val firstVisible = if (hasOverlayEntry) View.INVISIBLE else View.VISIBLE
            val secondVisible = if (hasOverlayEntry) View.VISIBLE else View.INVISIBLE

            if (pageChanged) {
                // The alpha targets follow the same swap: the group being shown fades to 1 and the
                // other fades to 0.
                val firstTarget = if (hasOverlayEntry) 0f else 1f
                val secondTarget = if (hasOverlayEntry) 1f else 0f
                // The two groups cross-fade in sequence: the group fading out starts at once and
                // the group fading in waits 175 ms, so each takes 175 ms and the whole swap lasts
                // 350 ms, the same as the margin animation.
                val firstDelay = if (hasOverlayEntry) 0L else 175L
                val secondDelay = if (hasOverlayEntry) 175L else 0L

                // Each item is made visible and set to the opposite of its target alpha before
                // fading, so the fade is seen from either state; the final visibility goes to the
                // listener.
                firstGroup.forEach { item ->
                    item.visibility = View.VISIBLE
                    item.alpha = 1f - firstTarget
                    item.animate()
                        .alpha(firstTarget)
                        .setStartDelay(firstDelay)
                        .setDuration(175L)
                        .setInterpolator(Interpolators.linear)
                        .setListener(TabFadeListener(item, firstTarget, firstDelay, firstVisible))
                        .start()
                }

                secondGroup.forEach { item ->
                    item.visibility = View.VISIBLE
                    item.alpha = 1f - secondTarget
                    item.animate()
                        .alpha(secondTarget)
                        .setStartDelay(secondDelay)
                        .setDuration(175L)
                        .setInterpolator(Interpolators.linear)
                        .setListener(ButtonFadeListener(item, secondTarget, secondDelay, secondVisible))
                        .start()
                }
            } else {
                // Without a page change, the final state is set at once. Alpha goes back to 1
                // because an earlier fade may have left it at 0.
                firstGroup.forEach {
                    it.visibility = firstVisible
                    it.alpha = 1f
                }
                secondGroup.forEach {
                    it.visibility = secondVisible
                    it.alpha = 1f
                }
            }
        }
    }

    /**
     * Receives the profile service's value, which may be null. Views are found through view?, so
     * after the view is gone only the image resolve at the end still runs. The online indicator is
     * enabled unless forcedOfflineStatus is true, so a null profile leaves it enabled. The status
     * text fades in after 50 ms only when forcedOfflineStatus is exactly false; otherwise it fades
     * out at once. Without a profile, the name falls back to the shared services' scid().
     */
    private val onProfileChanged: (ProfileState?) -> Unit = { state ->
        val profile = state?.profile()

        view?.findViewById<RelativeLayout>(R.id.head_profile_content)?.let { content ->
            content.visibility = if (profile == null || profile.isIncomplete) View.GONE else View.VISIBLE
        }

        view?.findViewById<ImageView>(R.id.head_online_status_indicator)?.let { indicator ->
            indicator.isEnabled =
                profile?.forcedOfflineStatus != true
        }

        view?.findViewById<TextView>(R.id.head_online_status_text)?.let { text ->
            text.animate()
                .alpha(if (profile != null && profile.forcedOfflineStatus == false) 1f else 0f)
                .setStartDelay(if (profile != null && profile.forcedOfflineStatus == false) 50L else 0L)
                .setDuration(100L)
                .setInterpolator(Interpolators.linear)
                .start()
        }

        view?.findViewById<ImageView>(R.id.head_profile_image)?.let { image ->
            ImageLoader.load(image, profile?.toImageKey())
        }

        view?.findViewById<WidthAdjustingMultilineTextView>(R.id.head_profile_name)?.let { text ->
            text.text = profile?.name ?: SupercellId.sharedServices.scid()
        }

        profile?.imageURL?.let { imageUrl ->
            ImageSourceResolver.resolve(imageUrl)?.successUiWith(this, ProfileImageCallback)
        }
    }

    /**
     * The friends outcome itself is ignored; updateMessagesIndicator reads both services again.
     */
    private val onFriendsChanged: (Outcome<FriendsState, NormalizedError>?) -> Unit = {
        updateMessagesIndicator()
    }

    /**
     * The My Games tab badge counts the invites state, and a null state shows no badge. The shared
     * messages badge is then recomputed as well.
     */
    private val onInvitesChanged: (InvitesState?) -> Unit = { state ->
        view?.findViewById<View?>(R.id.head_tab_my_games)?.let { item ->
            item.findViewById<TextView?>(R.id.tab_indicator)?.let { indicator ->
                val count = if (state == null) 0 else InvitesCounter.count(state)
                // Counts above 99 show as "99+", so 150 shows "99+"; zero or less hides the badge.
                if (count > 0) {
                    indicator.visibility = View.VISIBLE
                    indicator.text = if (count > 99) "99+" else count.toString()
                } else {
                    indicator.visibility = View.GONE
                }
            }
        }

        updateMessagesIndicator()
    }

    /**
     * Returns without doing anything when the view or the tab bar is missing. With no pager, a tap
     * records pendingTab, selects the tab, tracks the switch, animates the icons and replaces the
     * stack with a profile entry. With a pager, a tap only moves the pager when the tab differs; a
     * tap on the current tab tracks the switch and animates the icons instead. The pager path sets
     * selectedTab without calling selectTab.
     */
    fun setupTabs(pager: ViewPager?) {
        val container = view?.findViewById<FrameLayout?>(R.id.head_tab_bar) ?: return
        val tabItems = (0 until container.childCount).mapNotNull { container.getChildAt(it) }

        TabIconAnimations.setup(context, tabItems, ProfileFragment.tabConfigs)

        TabIconAnimations.bind(
            context,
            tabItems,
            { ProfileFragment.tabConfigs },
            pager,
        ) { tabView, tabIndex ->
            if (pager == null) {
                pendingTab = tabIndex
                selectTab(tabIndex)

                SupercellId.sharedServices.analyticsEvents.track(AnalyticsEvents.ButtonType.TAB_SWITCH)

                val left = tabView.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left)
                val right = tabView.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)
                TabIconAnimations.animateIcons(left, right)

                getMainActivity()?.let { activity ->
                    val top = activity.backStackEntries().lastOrNull()
                    // The stack is replaced with one profile entry; an existing profile entry on
                    // top is reused.
                    activity.setStack(*arrayOf<BackStack.Entry>(top as? ProfileFragment.BackStackEntry ?: ProfileFragment.BackStackEntry()))
                }
            } else {
                selectedTab = tabIndex
                if (pager.currentItem != tabIndex) {
                    pager.currentItem = tabIndex
                } else {
                    SupercellId.sharedServices.analyticsEvents.track(AnalyticsEvents.ButtonType.TAB_SWITCH)

                    val left = tabView.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left)
                    val right = tabView.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)
                    TabIconAnimations.animateIcons(left, right)
                }
            }
        }
    }

    /**
     * Index -1 marks settings and -2 marks messages as selected; neither matches a tab, so
     * TabIconAnimations gets these values as they are.
     */
    fun selectTab(index: Int) {
        // Returns before setting selectedTab when there is no tab bar, so an early call keeps the
        // old value. animate = false makes the highlight change at once.
        val container = view?.findViewById<FrameLayout?>(R.id.head_tab_bar) ?: return
        val tabItems = (0 until container.childCount).mapNotNull { container.getChildAt(it) }

        selectedTab = index

        view?.findViewById<ImageButton?>(R.id.head_settings_button)?.isSelected = index == -1
        view?.findViewById<ImageButton?>(R.id.head_messages_button)?.isSelected = index == -2

        TabIconAnimations.select(context, tabItems, ProfileFragment.tabConfigs, selectedTabIndex = index, animate = false)
    }

    /**
     * Unlike the My Games badge, this count is not capped: 2 friend requests and 150 invites show
     * 152.
     */
    fun updateMessagesIndicator() {
        val services = SupercellId.sharedServices
        // A missing or failed friends or invites value counts as 0, so the badge shows only when
        // the sum is positive.
        val friendsCount = services.friends().value?.success()?.requests?.size ?: 0
        val invitesCount = services.invites().value?.outcome?.success()?.invites?.size ?: 0
        val totalCount = friendsCount + invitesCount

        view?.findViewById<TextView?>(R.id.head_messages_indicator)?.let { indicator ->
            indicator.visibility = if (totalCount <= 0) View.GONE else View.VISIBLE
            indicator.text = totalCount.toString()
        }
    }

    /** Applies the loaded account icon drawable to the profile name text. */
    private class AccountIconCallback(
        private val textViewRef: WeakReference<WidthAdjustingMultilineTextView>,
    ) : (Drawable, ImageSource) -> Unit {
        /**
         * Does nothing if the text view was collected while the icon loaded.
         */
        override fun invoke(drawable: Drawable, source: ImageSource) {
            val textView = textViewRef.get() ?: return

            // The id_icon_scale resource is read into a TypedValue and taken as a float.
            val scaleValue = TypedValue().apply {
                textView.context.resources.getValue(R.integer.id_icon_scale, this, true)
            }
            val scale = scaleValue.float

            // The new BitmapDrawable shares the bitmap but gets its own bounds, so the bounds set
            // here do not change the loaded drawable object. A drawable that is not a bitmap gives
            // null, which clears the start icon.
            val drawableCopy = (drawable as? BitmapDrawable)?.let { bitmapDrawable ->
                BitmapDrawable(textView.context.resources, bitmapDrawable.bitmap)
            }
            if (drawableCopy != null) {
                // The icon is 32 by 29 dp times id_icon_scale; for a scale of 1.5 at 2 px per dp
                // that is 96 by 87 px.
                val bounds = Rect(
                    0,
                    0,
                    roundFloatToInt(scale * dpToPx(32)),
                    roundFloatToInt(scale * dpToPx(29)),
                )
                drawableCopy.bounds = bounds
            }

            // The copy, or null, is applied only once ButtonStyler reports the text view ready.
            ButtonStyler.whenReady(textView) {
                textView.setCompoundDrawables(drawableCopy, null, null, null)
            }
        }
    }

    /** Tab sizing helpers. */
    companion object {
        /**
         * A negative inner height gives a negative ratio, which is below the minimum, so the
         * result is 0.
         */
        fun computeTabOffset(height: Int, divider: Int, padding: Int): Int {
            // The offset is 10.7% of the height left after the divider and padding, and it is dropped
            // to 0 if that falls below 57 dp. At 1 px per dp, a height of 700 with divider 10 and
            // padding 20 gives round(670 × 0.107) = 72, which is at least 57, so the result is 82.
            val byRatio = roundFloatToInt((height - divider - padding) * 0.107f)
            val minHeight = roundFloatToInt(dpToPx(57))
            return if (byRatio >= minHeight) divider + byRatio else 0
        }

        /**
         * A narrow total hits the floor. At 1 px per dp, 400 with paddings of 20 gives 360 × 0.33
         * = 118.8, which is raised to 160, so the result is 180.
         */
        fun computeTabWidth(totalWidth: Int, leftPadding: Int, rightPadding: Int): Int {
            // The width is a third of the inner width, held between 160 and 220 dp, plus the left
            // padding. At 1 px per dp, a total of 800 with paddings of 20 gives 760 × 0.33 =
            // 250.8, which is held to 220, so the result is 240.
            var width = (totalWidth - leftPadding - rightPadding) * 0.33f
            val minWidth = dpToPx(160)
            val maxWidth = dpToPx(220)
            width = when {
                width < minWidth -> minWidth.toFloat()
                width > maxWidth -> maxWidth.toFloat()
                else -> width
            }
            return leftPadding + roundFloatToInt(width)
        }
    }
}
