// Interim: the entry that the profile's add-friends button opens, until ui/invitefriends is built
// (the friends issue); then delete.
package com.sellerex.id.ui.invitefriends

import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.PageEntry
import com.sellerex.id.ui.entryCreator

class InviteFriendsFragment : BaseFragment() {
    class BackStackEntry : PageEntry() {
        override fun getBodyFragmentClass(): Class<out BaseFragment> = InviteFriendsFragment::class.java

        companion object {
            @JvmField
            val CREATOR = entryCreator { BackStackEntry() }
        }
    }
}
