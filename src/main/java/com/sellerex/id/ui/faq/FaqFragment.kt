/*
 * Shows a FAQ screen as a list of expandable title rows built from localization keys that share a
 * prefix. The two back-stack entry classes each store that prefix as the "faqItemPrefix" argument
 * when they create the fragment. They also pick the navigation and head fragments, offsets and
 * transparency from login state and a single showProfile flag. onViewCreated reads the prefix,
 * matches heading keys with their descriptions, sorts them by number and inflates one row per
 * pair. Each entry writes only showProfile to a Parcel, and its CREATOR must read it back in the
 * same form.
 */
package com.sellerex.id.ui.faq

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import app.dialog.AnimatedFragment
import app.dialog.HeadDefaultFragment
import app.dialog.HeadLoggedInLandscapeFragment
import app.dialog.HeadLoggedInFragment
import app.dialog.HeadLoggedInNarrowFragment
import app.dialog.HeadLoggedInRegularFragment
import app.dialog.HeadLoggedInWideFragment
import app.dialog.HeadNotLoggedInFragment
import android.widget.TextView
import app.util.LinkSpan
import app.util.setTextKey
import app.util.setTextKeyWithSpan
import app.ui.DescriptionStateChangeListener
import app.ui.TitleRowClickListener
import app.util.dpToPx
import app.util.getMainActivity
import app.util.openUrl
import app.util.addStringArgument
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.isLoggedIn
import com.sellerex.id.ui.isLoggedOut
import com.sellerex.id.view.ExpandableLayout
import com.sellerex.id.view.SubPageTabLayout
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.profile_v1.ProfileV1Fragment
import com.sellerex.id.util.JsonKey
import com.sellerex.id.util.KParcelable
import kotlin.math.max
import kotlin.math.roundToInt

class FaqFragment : BaseFragment() {

    override val toolbar: View?
        get() = view?.findViewById(R.id.toolbar_wrapper)

    /**
     * Pixel distance handed to BaseFragment's transition; dpToPx scales 20 dp by screen density.
     */
    override val transitionDistance = 20.dpToPx()

    /**
     * Views fed to the base class alpha handling; listOfNotNull drops either one when the view is
     * gone or lacks that id.
     */
    override val alphaViews: List<View>
        get() = listOfNotNull(
            view?.findViewById(R.id.toolbar_background),
            view?.findViewById(R.id.toolbar_shadow))

    /**
     * Entry for the "faq_topics_v2" item set; showProfile switches between the logged-in
     * landscape/wide layout and the other head layouts.
     */
    data class BackStackEntry(private val showProfile: Boolean) : BackStack.Entry(), KParcelable {

        override val retainable: Boolean
            get() = true

        override val fragmentClass: Class<out BaseFragment>
            get() = FaqFragment::class.java

        override fun createBodyFragment(mainActivity: MainActivity): BaseFragment {
            // The fragment is built by the base entry first; the argument added here is what
            // onViewCreated later reads as the key prefix.
            val fragment = super.createBodyFragment(mainActivity)
            fragment.addStringArgument("faqItemPrefix", "faq_topics_v2")
            return fragment
        }

        override fun getSlideOffset(mainActivity: MainActivity, width: Int, cutoutMarginLeft: Int, cutoutMarginRight: Int): Int =
            if (showProfile)
                // With showProfile the tab width from the landscape head is used as is, and
                // cutoutMarginLeft is not added in this branch.
                HeadLoggedInLandscapeFragment.computeTabWidth(width, cutoutMarginLeft, cutoutMarginRight)
            else {
                val available = (width - cutoutMarginLeft - cutoutMarginRight).toFloat()
                var slide = 0.45f * available
                val minSlide = 180.dpToPx()
                val maxSlide = available - 300.dpToPx()
                // Clamped without requiring minSlide <= maxSlide
                if (slide < minSlide) {
                    slide = minSlide
                } else if (slide > maxSlide) {
                    slide = maxSlide
                }
                slide.roundToInt() + cutoutMarginLeft
            }

        // Logged in with showProfile gives the wide head, logged in without it the plain logged-in
        // head, and otherwise the default head.
        override fun getNavigationFragmentClass(activity: MainActivity): Class<out AnimatedFragment> =
            if (isLoggedIn(activity))
                if (showProfile)
                    HeadLoggedInWideFragment::class.java
                else
                    HeadLoggedInFragment::class.java
            else
                HeadDefaultFragment::class.java

        // Branches are tried in order, so a logged-in user without showProfile falls through to
        // HeadNotLoggedInFragment, and a user not logged in with showProfile gets the narrow or
        // regular head depending on isSmallScreen.
        override fun getHeadFragmentClass(activity: MainActivity): Class<out BaseFragment> =
            when {
                isLoggedIn(activity) && showProfile -> HeadLoggedInLandscapeFragment::class.java
                isLoggedOut(activity) && !showProfile -> AuthenticationFragment.HeadFragment::class.java
                activity.resources.getBoolean(R.bool.isSmallScreen) && showProfile -> HeadLoggedInNarrowFragment::class.java
                !activity.resources.getBoolean(R.bool.isSmallScreen) && showProfile -> HeadLoggedInRegularFragment::class.java
                else -> HeadNotLoggedInFragment::class.java
            }

        // Ignores showProfile and width: 64 dp on small screens, 150 dp otherwise, shifted by the
        // left cutout margin.
        override fun getOffset(mainActivity: MainActivity, width: Int, cutoutMarginLeft: Int, cutoutMarginRight: Int): Int =
            (when {
                mainActivity.resources.getBoolean(R.bool.isSmallScreen) -> 64.dpToPx().roundToInt()
                else -> 150.dpToPx().roundToInt()
            }) + cutoutMarginLeft

        override fun getEnterOffset(mainActivity: MainActivity, width: Int, cutoutMarginLeft: Int, cutoutMarginRight: Int): Int =
            if (showProfile) HeadLoggedInLandscapeFragment.computeTabOffset(width, cutoutMarginLeft, cutoutMarginRight) else 0

        // Transparent only for a logged-in user without the profile panel.
        override fun isTransparent(activity: MainActivity): Boolean =
            isLoggedIn(activity) && !showProfile

        // Navigable in every case except a logged-in user with showProfile.
        override fun isNavigable(activity: MainActivity): Boolean =
            !isLoggedIn(activity) || !showProfile

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // showProfile is stored as one int; createFromParcel treats any nonzero value as true,
            // so both sides must keep this single-int format.
            dest.writeInt(if (showProfile) 1 else 0)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry =
                    BackStackEntry(source.readInt() != 0)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Entry for the "faq_topics" item set; it has no isNavigable override, so that answer comes
     * from BackStack.Entry.
     */
    data class BackStackEntryV1(private val showProfile: Boolean) : BackStack.Entry(), KParcelable {

        override val retainable: Boolean
            get() = true

        override val fragmentClass: Class<out BaseFragment>
            get() = FaqFragment::class.java

        override fun createBodyFragment(mainActivity: MainActivity): BaseFragment {
            val fragment = super.createBodyFragment(mainActivity)
            fragment.addStringArgument("faqItemPrefix", "faq_topics")
            return fragment
        }

        override fun getSlideOffset(mainActivity: MainActivity, width: Int, cutoutMarginLeft: Int, cutoutMarginRight: Int): Int {
            val slideOffset = if (showProfile) {
                // Room left after a 320 dp panel, clamped to 175–220 dp; at one pixel per dp,
                // available 450 gives 130, raised to 175.
                var slide = width - cutoutMarginLeft - cutoutMarginRight - 320.dpToPx()
                val minSlide = 175.dpToPx()
                val maxSlide = 220.dpToPx()
                if (slide < minSlide) {
                    slide = minSlide
                } else if (slide > maxSlide) {
                    slide = maxSlide
                }
                slide.roundToInt()
            } else {
                val available = (width - cutoutMarginLeft - cutoutMarginRight).toFloat()
                var slide = 0.45f * available
                val minSlide = 180.dpToPx()
                val maxSlide = available - 300.dpToPx()
                // Clamped without requiring minSlide <= maxSlide
                if (slide < minSlide) {
                    slide = minSlide
                } else if (slide > maxSlide) {
                    slide = maxSlide
                }
                slide.roundToInt()
            }
            // Both branches are shifted by the left cutout margin here, unlike the showProfile
            // branch of BackStackEntry.
            return slideOffset + cutoutMarginLeft
        }

        /**
         * Ignores showProfile, so the wide head is never chosen by this entry.
         */
        override fun getNavigationFragmentClass(activity: MainActivity): Class<out AnimatedFragment> =
            if (isLoggedIn(activity))
                HeadLoggedInFragment::class.java
            else
                HeadDefaultFragment::class.java

        /**
         * A logged-in user gets the profile head or the authentication head depending on
         * showProfile; anyone else gets the not-logged-in head.
         */
        override fun getHeadFragmentClass(activity: MainActivity): Class<out BaseFragment> =
            if (isLoggedIn(activity))
                if (showProfile)
                    ProfileV1Fragment.HeadFragment::class.java
                else
                    AuthenticationFragment.HeadFragment::class.java
            else
                HeadNotLoggedInFragment::class.java

        override fun getOffset(mainActivity: MainActivity, width: Int, cutoutMarginLeft: Int, cutoutMarginRight: Int): Int =
            150.dpToPx().roundToInt() + cutoutMarginLeft

        override fun getEnterOffset(mainActivity: MainActivity, width: Int, cutoutMarginLeft: Int, cutoutMarginRight: Int): Int =
            if (showProfile) {
                // The profile panel is at least 320 dp plus the right margin, or 52.3% of width if
                // that is wider. At one pixel per dp with zero margins, width 1000 gives panel 523
                // and offset 1000 − 743 = 257, which is kept. Width 500 gives panel 320 and offset
                // −40, so the result is 0.
                val profileWidth = max(320.dpToPx() + cutoutMarginRight, width * 0.523f)
                val offset = width - (220.dpToPx() + profileWidth).roundToInt()
                // Hidden when there is not enough room left of the profile panel
                if (offset >= 40.dpToPx().roundToInt() + cutoutMarginLeft) offset else 0
            } else
                0

        override fun isTransparent(activity: MainActivity): Boolean =
            isLoggedIn(activity) && !showProfile

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // This entry uses a single byte rather than an int; its CREATOR reads a byte, and the
            // two formats are not interchangeable.
            dest.writeByte(if (showProfile) 1.toByte() else 0.toByte())
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntryV1> {
                override fun createFromParcel(source: Parcel): BackStackEntryV1 =
                    BackStackEntryV1(source.readByte() != 0.toByte())

                override fun newArray(size: Int): Array<BackStackEntryV1?> = arrayOfNulls(size)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_faq, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the screen logs another FAQ view.
        SupercellId.sharedServices.analytics.trackView("FAQ")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The super call is qualified with BaseFragment to pick that implementation explicitly.
        super<BaseFragment>.onViewCreated(view, savedInstanceState)
        view.findViewById<SubPageTabLayout>(R.id.toolbar_tabs).setTitleKey("faq_topics_heading")

        // Without the argument the prefix is empty, so keys are matched against "_item_heading_"
        // alone.
        val prefix = arguments?.getString("faqItemPrefix") ?: ""

        val texts = SupercellId.sharedServices.localization.texts
        // Keys come only from the current texts, or from the fallback when the current map is
        // empty; the two maps are never merged.
        val keys = (if (texts.current.size > 0) texts.current else texts.fallback).keys
        keys.mapNotNull { key ->
            if (key.startsWith("${prefix}_item_heading_")) {
                // The heading suffix must parse as an integer; a key like "…_item_heading_a" makes
                // toInt throw and aborts building the list.
                val index = key.substringAfter("${prefix}_item_heading_").toInt()
                val desc = "${prefix}_item_description_$index"
                // A heading without a matching description is dropped. The "_phone" description
                // replaces the normal one only when it exists and SMS is enabled in remote
                // configuration.
                if (desc in keys) {
                    val phoneDesc = "${prefix}_item_description_${index}_phone"
                    Triple(index, key,
                        if (phoneDesc in keys && SupercellId.remoteConfiguration.isEnabled(JsonKey.SMS_ENABLED)) phoneDesc else desc)
                } else
                    null
            } else
                null
        }.sortedBy { it.first }.forEachIndexed { position, (index, title, desc) ->
            val link = SupercellId.sharedServices.localization.getString("${prefix}_item_link_$index")
            // Rows get a clickable link only when "<prefix>_item_link_<index>" resolves. Clicking
            // logs an analytics event and opens the URL through the main activity.
            val onLinkClick: (() -> Unit)? = if (link != null) {
                {
                    SupercellId.sharedServices.analytics.trackEvent("FAQ", "click", "Link $link")
                    getMainActivity()?.openUrl(link)
                }
            } else {
                null
            }

            // Position counts after the numeric sort, so headings 2, 10 and 3 are shown as 2, 3,
            // 10, and only row 2 hides its separator.
            val isFirst = position == 0
            val faqContent = view.findViewById<ViewGroup>(R.id.faq_content)
            // Inflated against faqContent for layout params, then added by hand so that itemRow
            // stays the row view itself.
            val itemRow = LayoutInflater.from(context).inflate(R.layout.fragment_faq_item, faqContent, false)
            faqContent.addView(itemRow)
            itemRow.findViewById<View>(R.id.rowSeparator).visibility = if (isFirst) View.GONE else View.VISIBLE
            itemRow.findViewById<TextView>(R.id.titleTextView).setTextKey(title)
            if (onLinkClick != null) {
                // LinkMovementMethod is what delivers touches to LinkSpan; without it the span
                // would render but never fire.
                itemRow.findViewById<TextView>(R.id.descriptionTextView).movementMethod = LinkMovementMethod.getInstance()
                itemRow.findViewById<TextView>(R.id.descriptionTextView).linksClickable = true
                itemRow.findViewById<TextView>(R.id.descriptionTextView).setTextKeyWithSpan(desc, LinkSpan(onLinkClick), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                itemRow.findViewById<TextView>(R.id.descriptionTextView).setTextKey(desc)
            }

            // The click listener gets the localized title, or the raw key when no string is found.
            val clickTitle = SupercellId.sharedServices.localization.getString(title) ?: title
            itemRow.findViewById<View>(R.id.titleRow).setOnClickListener(TitleRowClickListener(itemRow, clickTitle))
            // Each row's expandable description reports state changes to a listener that holds
            // both this fragment and the row.
            itemRow.findViewById<ExpandableLayout>(R.id.descriptionContainer).setOnStateChangeListener(DescriptionStateChangeListener(this, itemRow))
        }
    }

    /**
     * Scroll view handed to BaseFragment; it is null before onCreateView and after the view is
     * destroyed.
     */
    override val nestedScrollView: NestedScrollView?
        get() = view?.findViewById(R.id.faqScrollView)
}
