/*
 * Runs the onboarding flow as a pager of pages created by factory objects, configured by the
 * BackStackEntry that opened it. That entry supplies the profile, which decides the title and the
 * starting page. It also says whether the invite-friends page is added and which back stack to
 * install when the flow ends. pageFactories is built once from the entry, and both createFragments
 * and goToNextPage read it, so the page count and the last-page check use the same array. On the
 * last page, goToNextPage replaces the activity's back stack instead of advancing.
 */
package com.sellerex.id.ui.onboarding

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.util.KParcelable
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import app.util.getBackStackEntry
import app.util.synchronizedLazy as createLazy
import app.util.getMainActivity
import app.util.listOfNotNull
import app.util.singletonListOf as singletonList

class OnboardingFlowFragment : FlowFragment() {

    /**
     * Read from the current back-stack entry on each access. The cast throws if that entry is of
     * another type, and a missing entry gives null.
     */
    val profile: IdProfile?
        get(){
            val entry = getBackStackEntry() as BackStackEntry?
            return entry?.profile
        }

    /**
     * Read from the entry on each access (it is not there yet at construction). A null or empty
     * name falls back to defaultName(); either is wrapped in an already completed Deferred.
     */
    val title: Deferred<String> get() = run {
        val name = profile?.name
        if (name.isNullOrEmpty()) {
            CompletableDeferred(SupercellId.sharedServices.defaultName())
        } else {
            CompletableDeferred(name)
        }
    }

    /**
     * Built on the first read of value and reused after that. With showInviteFriends false, takeIf
     * yields null and listOfNotNull drops it, which leaves 3 factories; with it true there are 4.
     */
    private val pageFactories = createLazy<Array<() -> FlowPageFragment>> {
        val entry = getBackStackEntry() as BackStackEntry?

        listOfNotNull(
            FirstPageFactory,
            SecondPageFactory,
            ThirdPageFactory,
            FourthPageFactory.takeIf { entry?.showInviteFriends == true }
        ).toTypedArray()
    }

    override fun goToNextPage() {
        val flowPager = view!!.findViewById<FlowPager>(R.id.flowPager)
        // view!! requires the fragment's view to exist. With 3 pages, currentItem 2 ends the flow.
        if (flowPager.currentItem == pageFactories.value.size - 1) {
            getMainActivity()?.let { activity ->
                val entry = getBackStackEntry() as BackStackEntry?
                activity.setBackStack(*(entry?.backStackEntries
                    ?: singletonList(ProfileFragment.BackStackEntry())).toTypedArray())
            }
        } else {
            super.goToNextPage()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both branches pick index 1, and the named-profile check is tried first. When neither
        // holds, the pager keeps its initial item.
        when {
            // A named profile (incomplete for want of an avatar) and skipIntro start at the avatar
            // page (index 1).
            profile?.name.isNullOrEmpty().not() -> view!!.findViewById<FlowPager>(R.id.flowPager).currentItem = 1
            (getBackStackEntry() as BackStackEntry?)?.skipIntro == true -> view!!.findViewById<FlowPager>(R.id.flowPager).currentItem = 1
        }
    }

    /**
     * Returns the same array that goToNextPage measures, so the last-page index matches the pages
     * created.
     */
    override fun createFragments(): Array<() -> FlowPageFragment> = pageFactories.value

    data class BackStackEntry(
        val profile: IdProfile?,
        val backStackEntries: List<BackStack.Entry>,
        val skipIntro: Boolean,
        val showInviteFriends: Boolean
    ) : FlowFragment.BackStackEntry(), KParcelable {

        companion object {

            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {

                // Reads in the same order as writeToParcel: profile, entry list, skipIntro byte,
                // showInviteFriends byte.
                override fun createFromParcel(source: Parcel): BackStackEntry =
                    BackStackEntry(source.readParcelable(IdProfile::class.java.classLoader),
                        mutableListOf<BackStack.Entry>().also { source.readList(it, BackStack.Entry::class.java.classLoader) },
                        source.readByte() != 0.toByte(),
                        source.readByte() != 0.toByte())

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }

        override fun getBodyFragmentClass(): Class<out BaseFragment> = OnboardingFlowFragment::class.java

        /**
         * The third title key is null when showInviteFriends is false.
         */
        override fun createHeadFragment(mainActivity: MainActivity): BaseFragment =
            FlowFragment.FlowHeadFragment.newInstance(
                "onboarding_top_area_nickname",
                "onboarding_top_area_avatar",
                "onboarding_top_area_add_friends".takeIf { showInviteFriends },
                false
            )

        override fun isSlideTransition(): Boolean = false
        override fun isTransparent(mainActivity: MainActivity): Boolean = true

        /**
         * Booleans go out as 1 or 0; createFromParcel treats any nonzero byte as true.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(profile, flags)
            dest.writeList(backStackEntries)
            dest.writeByte(if (skipIntro) 1 else 0)
            dest.writeByte(if (showInviteFriends) 1 else 0)
        }

        override fun describeContents(): Int = 0
    }

}
