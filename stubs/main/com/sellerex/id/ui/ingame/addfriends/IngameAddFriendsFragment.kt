// Interim: the entry type that HeadFragment2 looks for on the stack, until ui/ingame/addfriends is
// built (the friends issue); then delete.
package com.sellerex.id.ui.ingame.addfriends

import com.sellerex.id.ui.BackStack

class IngameAddFriendsFragment {
    abstract class BackStackEntry : BackStack.Entry()
}
