/*
 * Builds the in-game invite-friends screen: a header with the account icon, avatar and name, plus
 * rows that show a code-info popup, open a code scanner, share an invite link and open friend
 * requests with a count badge. While attached, the fragment listens to two shared promises: one
 * supplies the profile and the other supplies friend data. It also runs both listeners once with
 * the current values when the view is created, then asks for fresh friend data. Every view lookup
 * goes through a per-fragment cache, which is cleared when the view goes away. The nested entry
 * class tells the main activity's back stack how to place this screen and which head and
 * navigation fragments to use; the nested head fragment animates the title and separator.
 */
package com.sellerex.id.ui.ingame.addfriends

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import callbacks.ProfileImageResultHandler
import app.notification.TextDrawableSetter as ScaledDrawableRunnable
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.scancode.ScanCodeFragment
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.WidthAdjustingMultilineTextView
import com.sellerex.id.ui.tutorial.TutorialFragment.BackNavigationFragment as BackFragment
import app.dialog.CompactNavigationFragment as ForwardFragment
import app.dialog.HeadFragment
import app.dialog.HeadLoggedInLandscapeFragment as LargeHeadFragment
import views.ViewUtils as MyCodeInfoPopup
import app.dialog.TabletNavigationFragment as TabletHeadFragment
import app.dialog.TabletNavigationFragment as TabletTopFragment
import com.sellerex.id.ui.isTabletLayout
import app.enummap.FriendsState
import app.dispatch.ImageSource as ImageLoaderResult
import app.dispatch.ImageLoader
import app.state.ProfileState as ProfileHolder
import com.sellerex.id.ui.isLargeScreen
import app.notification.Outcome
import app.notification.ImageSourceResolver
import app.notification.successUiWith
import app.util.marginLayoutParams
import app.util.doWhenReady as postOnView
import app.util.rectOnScreen
import app.util.dpToPx
import app.util.getMainActivity
import app.util.isTablet
import app.util.roundFloatToInt
import views.ViewUtils
import java.lang.ref.WeakReference
import java.util.HashMap

class IngameAddFriendsFragment : BaseFragment() {

    /**
     * Maps resource IDs to found views. A cached null counts as a miss, so that ID is searched
     * again on the next lookup.
     */
    private var viewCache: HashMap<Int, View?> ?= null
    /**
     * Blocks a second share chooser until the user returns to this screen, where onResume clears
     * it.
     */
    private var shareInProgress: Boolean = false

    /**
     * Pairs with the subscriptions in onAttach, so neither listener runs after the fragment leaves
     * its activity.
     */
    override fun onDetach() {
        super.onDetach()
        SupercellId.sharedServices.pendingAccountBindingPromise.unsubscribe(profileListener)
        SupercellId.sharedServices.friendsPromise.unsubscribe(friendRequestsListener)
    }

    /**
     * Subscribing here covers the whole attached period. Updates that arrive before the view
     * exists do nothing, because the lookup finds no root view.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        SupercellId.sharedServices.pendingAccountBindingPromise.subscribe(profileListener)
        // Update the badge number when new data is available
        SupercellId.sharedServices.friendsPromise.subscribe(friendRequestsListener)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_ingame_add_friend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Apply ID Icon
        (findCachedView(R.id.profile_name) as WidthAdjustingMultilineTextView?)?.also { profileNameView ->
            SupercellId.sharedServices.images.load(
                "AccountIcon.png",
                ProfileImageCallback(WeakReference(profileNameView))
            )
        }

        // My QR code
        (findCachedView(R.id.my_code_info_button) as ImageButton?)?.also { button ->
            button.setOnClickListener { clickedView ->
                SupercellId.sharedServices.analytics.trackEvent("In-game - Invite Friends", "click", "My QR code info")
                // Ignores the tap when the fragment is not hosted by the main activity.
                val activityInstance = getMainActivity() ?: return@setOnClickListener
                // The popup is anchored to the button's rectangle on screen, and its layout
                // depends on whether the resources report a tablet.
                val anchorRect = clickedView.rectOnScreen()
                val resources = activityInstance.resources
                activityInstance.showPopup(MyCodeInfoPopup.create(anchorRect, R.layout.my_code_info_dialog_content, resources.isTablet), "popupDialog")
            }
        }

        // Scan QR code
        if (ViewUtils.hasCamera(view.context)) {
            (findCachedView(R.id.scan_friends_code) as LinearLayout).setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("In-game - Invite Friends", "click", "Scan QR code")
                getMainActivity()?.push(ScanCodeFragment.BackStackEntry(), null)
            }
        } else {
            (findCachedView(R.id.scan_friends_code) as LinearLayout).visibility = View.GONE
        }

        // Share invite
        (findCachedView(R.id.share_invite) as LinearLayout).setOnClickListener {
            // Repeated taps before leaving for the chooser are dropped.
            if (shareInProgress) return@setOnClickListener
            SupercellId.sharedServices.analytics.trackEvent("In-game - Invite Friends", "click", "Share invite")
            // Nothing happens and the flag stays clear while there is no profile or no invite link
            // yet.
            SupercellId.sharedServices.pendingAccountBindingPromise.value?.profile?.universalLink?.let { universalLink ->
                shareInProgress = true
                getMainActivity()?.let { activityInstance ->
                    val componentName: ComponentName = activityInstance.componentName
                    val intent = Intent().setAction("android.intent.action.SEND")
                    // Writes the calling package and activity under both the androidx and the
                    // older support-library key names, so a receiver that reads either set of keys
                    // can identify the caller.
                    intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", activityInstance.packageName)
                    intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", activityInstance.packageName)
                    intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName)
                    intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName)
                    // Asks the platform to open the share target as a separate document task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                    intent.type = "text/plain"
                    val title = SupercellId.sharedServices.localization.getString("account_invite_friends_share_title") ?: ""
                    intent.putExtra("android.intent.extra.TEXT", universalLink)
                    if ("android.intent.action.SEND_MULTIPLE" == intent.action) {
                        intent.action = "android.intent.action.SEND"
                        intent.removeExtra("android.intent.extra.STREAM")
                    }
                    // Wrapping the intent in a chooser lets the user pick the app that receives
                    // the link.
                    activityInstance.startActivity(Intent.createChooser(intent, title))
                }
            }
        }

        // Friend Requests
        (findCachedView(R.id.friend_requests) as ConstraintLayout).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("In-game - Invite Friends", "click", "Friend requests")
            getMainActivity()?.push(IngameFriendRequestsFragment.BackStackEntry(), null)
        }

        // Download users info
        profileListener(SupercellId.sharedServices.pendingAccountBindingPromise.value)
        friendRequestsListener(SupercellId.sharedServices.friendsPromise.value)
        SupercellId.sharedServices.friendsPromise.refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy, so keeping them would hand out stale
        // views after a new view is created.
        viewCache?.clear()
    }

    override fun onResume() {
        super.onResume()
        // Returning from the share chooser lands here, which re-enables the share row.
        shareInProgress = false
        SupercellId.sharedServices.analytics.trackView("In-Game - Invite Friends")
    }

    /**
     * The count comes from the request list size, and a null outcome, result or list gives 0.
     * Example: 0 requests hides the badge and sets the icon margin to 0; 3 requests shows "3" and
     * gives the icon a 4 dp end margin.
     */
    private val friendRequestsListener: (outcome: Outcome<FriendsState, NormalizedError>?) -> Unit = { outcome ->
        val requestCount = outcome?.result?.requests?.size ?: 0

        (findCachedView(R.id.friend_requests_notification) as TextView?)?.also { notificationBadge ->
            notificationBadge.visibility = if (requestCount > 0) View.VISIBLE else View.GONE
            notificationBadge.text = requestCount.toString()
        }

        (findCachedView(R.id.add_friends_friend_requests_icon) as ImageView?)?.also { iconImageView ->
            val imageMarginPx = if (requestCount > 0) 4.dpToPx().roundFloatToInt() else 0
            val layoutParams = iconImageView.marginLayoutParams()?.also { params ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params.marginEnd = imageMarginPx
                } else {
                    params.rightMargin = imageMarginPx
                }
            }
            // Assigning the params back makes the view lay out again with the new margin.
            iconImageView.layoutParams = layoutParams
        }
    }

    /**
     * Updates are skipped while the fragment is not added, and a null holder or profile leaves the
     * views as they are. A missing profile name falls back to the shared default name. When the
     * profile has an image URL, it is resolved and the result is passed to
     * ProfileImageResultHandler through successUiWith, bound to this fragment.
     */
    private val profileListener: (maybeHolder: ProfileHolder?) -> Unit = { maybeHolder ->
        if (isAdded) maybeHolder?.profile?.also { profile ->
            (findCachedView(R.id.profile_image) as ImageView?)?.also { profileImageView ->
                ImageLoader.loadAvatar(profileImageView, profile.toImageKey())
            }

            (findCachedView(R.id.profile_name) as WidthAdjustingMultilineTextView?)?.also { profileNameView ->
                profileNameView.text = profile.name ?: SupercellId.sharedServices.defaultName()
            }

            profile.imageURL?.let { imageUrl ->
                ImageSourceResolver.resolve(imageUrl)?.let { imageDeferred ->
                    imageDeferred.successUiWith(this, ProfileImageResultHandler)
                }
            }
        }
    }

    /**
     * Creates the map on first use and returns the cached view when there is one. Otherwise it
     * searches the root view and caches the result. Before the view exists, or after it is gone,
     * the method returns null.
     */
    fun findCachedView(viewResId: Int): View? {
        if (viewCache == null) viewCache = hashMapOf()
        var v = viewCache?.get(viewResId)
        if (v == null) {
            val root = view ?: return null
            v = root.findViewById(viewResId)
            viewCache?.put(viewResId, v)
        }
        return v
    }

    /**
     * Clears the cache a second time on this lifecycle callback, so no view reference outlives the
     * fragment.
     */
    override fun onDestroyed() {
        viewCache?.clear()
    }

    /**
     * Holds no state, so the object is written to a parcel as nothing and is rebuilt as a fresh
     * instance.
     */
    class BackStackEntry : BackStack.Entry() {

        override fun getBodyFragmentClass(): Class<out BaseFragment> = IngameAddFriendsFragment::class.java
        override fun getHeadFragmentClass(activityInstance: MainActivity): Class<out BaseFragment> {
            // Tablet layouts use the landscape logged-in head; other layouts use the head fragment
            // nested below.
            return if (isTabletLayout(activityInstance)) LargeHeadFragment::class.java else IngameAddFriendsHeadFragment::class.java
        }

        /**
         * The body starts 68 dp in from the left offset, regardless of container width.
         */
        override fun getOffset(mainActivity: MainActivity, containerWidth: Int, leftOffset: Int, baseOffset: Int): Int =
            68.dpToPx().roundFloatToInt() + leftOffset

        override fun getEnterOffset(mainActivity: MainActivity, containerWidth: Int, leftOffset: Int, baseOffset: Int): Int =
            LargeHeadFragment.computeTabOffset(containerWidth, leftOffset, baseOffset)

        override fun getSlideOffset(mainActivity: MainActivity, containerWidth: Int, leftOffset: Int, baseOffset: Int): Int =
            LargeHeadFragment.computeTabWidth(containerWidth, leftOffset, baseOffset)

        override fun getNavigationFragmentClass(mainActivity: MainActivity): Class<out HeadFragment> {
            // True when another entry is stacked above this one.
            val notTop = mainActivity.stack.lastOrNull() != this
            // The large-screen checks come first, and both of their branches use aliases of the
            // same class. On smaller screens the result is a back fragment when covered and a
            // compact fragment when on top.
            return when {
                notTop && isLargeScreen(mainActivity) -> TabletHeadFragment::class.java
                isLargeScreen(mainActivity) -> TabletTopFragment::class.java
                notTop -> BackFragment::class.java
                else -> ForwardFragment::class.java
            }
        }

        /**
         * Containers at least 600 dp wide exit by a tenth of their width. For example, a
         * qualifying 1000 px container gives 100; narrower containers give 0.
         */
        override fun getExitOffset(mainActivity: MainActivity, containerWidth: Int, leftOffset: Int, baseOffset: Int): Int =
            if(containerWidth >= 600.dpToPx().roundFloatToInt()) (containerWidth * .1f).roundFloatToInt() else 0

        override fun isNavigable(mainActivity: MainActivity): Boolean = false
        override fun hasCustomBack(): Boolean = true
        override fun isSlideTransition(): Boolean = true

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel?, flags: Int) {
        }

        /**
         * Ignores the parcel's contents, which matches the empty writeToParcel.
         */
        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry {
                return BackStackEntry()
            }

            override fun newArray(size: Int): Array<BackStackEntry?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Holds the name view only weakly, so a pending image load does not keep it alive; if the view
     * has been collected, the callback does nothing.
     */
    private class ProfileImageCallback(private val weakReference: WeakReference<WidthAdjustingMultilineTextView>) : (Drawable, ImageLoaderResult) -> Unit {
        override fun invoke(drawable: Drawable, imageResult: ImageLoaderResult) {
            weakReference.get()?.also { textView ->
                val typedValue = TypedValue()
                // Reads a float scale factor from an integer resource, resolving any references.
                textView.context.resources.getValue(R.integer.id_icon_scale, typedValue, true)
                val size = typedValue.float
                // Wraps the loaded bitmap in a new drawable so the bounds set below belong to this
                // copy. A drawable that is not a bitmap yields null.
                val scaledDrawable = (drawable as? BitmapDrawable)?.let { d ->
                    textView.context.resources.let { r ->
                        BitmapDrawable(
                            r,
                            d.bitmap
                        )
                    }
                }?.also { resizedDrawable ->
                    val width = (32.dpToPx() * size).roundFloatToInt()
                    // Scales the 32×29 dp base size; a scale of 1.5 gives 48×43.5 dp, rounded to
                    // whole pixels.
                    val height = (29.dpToPx() * size).roundFloatToInt()
                    // The bounds fix the size at which the icon is drawn.
                    resizedDrawable.bounds = Rect(0, 0, width, height)
                }
                // Runs even without a bitmap drawable, handing over null
                textView.postOnView(ScaledDrawableRunnable(textView, scaledDrawable))
            }
        }
    }

    /**
     * Head for this screen when it is not in tablet layout; its title and separator are the
     * animated views.
     */
    class IngameAddFriendsHeadFragment : HeadFragment() {

        companion object {
            init {
                setOf(R.id.ingame_head_separator)
            }
        }

        private var headViews: HashMap<Int, View?> ?= null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_ingame_add_friend_head, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // The animated views are set before super runs, so the base class already has them
            // when it handles view creation.
            setAnimatedViews(listOfNotNull(
                findHeadView(R.id.ingame_head_title_text_view) as TextView?,
                findHeadView(R.id.ingame_head_separator)
            ))
            super.onViewCreated(view, savedInstanceState)
        }

        /**
         * Uses the same lazy caching as the body fragment: a null result is cached as a miss and
         * searched again, and the method returns null when there is no view.
         */
        fun findHeadView(viewResId: Int): View? {
            if (headViews == null) headViews = hashMapOf()
            var v = headViews?.get(viewResId)
            if (v == null) {
                val root = view ?: return null
                v = root.findViewById(viewResId)
                headViews?.put(viewResId, v)
            }
            return v
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // Clears the head view cache whenever the view is destroyed, so no stale views are
            // returned later.
            onDestroyed()
        }

        override fun onDestroyed() {
            headViews?.clear()
        }

    }
}
