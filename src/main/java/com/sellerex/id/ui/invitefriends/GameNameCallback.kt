/*
 * Fills the in-game friends title with a localized text naming the game once the name arrives,
 * holding the fragment weakly so a pending callback does not keep it alive.
 */
package com.sellerex.id.ui.invitefriends

import android.widget.TextView
import com.sellerex.id.R
import java.lang.ref.WeakReference
import localization.LocalizedText

class GameNameCallback(val reference: WeakReference<InviteFriendsFragment>) : (String) -> Unit {

    override fun invoke(gameName: String) {
        // Null once the fragment has been collected, and then the name is dropped.
        val inviteFriendsFragment = reference.get()
        if (inviteFriendsFragment != null) {
            val view = inviteFriendsFragment.findCachedViewById(R.id.invite_ingame_friends_title) as TextView?
            if (view != null) {
                LocalizedText.setLocalizedText(view, "account_invite_friends_ingame_title", arrayOf(Pair("game", gameName)), null)
            }
        }
    }
}
