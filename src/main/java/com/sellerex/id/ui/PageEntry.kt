/*
 * Gives stateless back-stack entries their shared behaviour: the default offset, a slide
 * transition, a head chosen by layout and an empty parcel. entryCreator builds the matching
 * Parcelable.Creator, which recreates such an entry from nothing.
 */
package com.sellerex.id.ui

import android.os.Parcel
import android.os.Parcelable
import app.dialog.HeadFragment
import app.dialog.HeadLoggedInLandscapeFragment
import com.sellerex.id.util.KParcelable

/** An entry of a page that keeps no state: beside the landscape head, else under the plain head. */
abstract class PageEntry : BackStack.Entry(), KParcelable {
    /**
     * contentHeight is passed second to getDefaultOffset, ahead of the two margins, unlike the
     * order this method receives them in.
     */
    override fun getOffset(mainActivity: MainActivity, marginStart: Int, marginEnd: Int, contentHeight: Int) =
        getDefaultOffset(mainActivity, contentHeight, marginStart, marginEnd)
    override fun isSlideTransition() = true
    override fun getHeadFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> =
        if (isSplitLayout(mainActivity)) HeadLoggedInLandscapeFragment::class.java else HeadFragment::class.java
    /**
     * Writes nothing, and entryCreator's createFromParcel reads nothing back; it only calls
     * create().
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {}
}

/** The CREATOR of an entry that keeps no state. */
inline fun <reified T : BackStack.Entry> entryCreator(crossinline create: () -> T) = object : Parcelable.Creator<T> {
    // The parcel is ignored; each restored entry is a fresh create().
    override fun createFromParcel(source: Parcel) = create()
    override fun newArray(size: Int) = arrayOfNulls<T>(size)
}
