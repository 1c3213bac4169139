package com.sellerex.id.ui.authentication

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.KParcelable

/** The login screen. */
class AuthenticationFragment : BaseFragment() {
    /** connect: a right code binds the game's account; profileSelector: opens on the remembered accounts. */
    class BackStackEntry(val connect: Boolean, val profileSelector: Boolean) : BackStack.Entry(), KParcelable {
        override fun getOffset(mainActivity: MainActivity, marginStart: Int, marginEnd: Int, contentHeight: Int) =
            getDefaultOffset(mainActivity, contentHeight, marginStart, marginEnd)
        override fun isSlideTransition() = false
        override fun getHeadFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = HeadFragment::class.java
        override fun getBodyFragmentClass(): Class<out BaseFragment> = AuthenticationFragment::class.java
        override fun equals(other: Any?) = other is BackStackEntry && other.connect == connect && other.profileSelector == profileSelector
        override fun hashCode() = (if (connect) 2 else 0) + (if (profileSelector) 1 else 0)

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(hashCode())
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel) = source.readInt().let { BackStackEntry(it and 2 != 0, it and 1 != 0) }
                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
            }
        }
    }

    /** The login screen's head. */
    class HeadFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_head_not_logged_in, container, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_authentication, container, false)
}
