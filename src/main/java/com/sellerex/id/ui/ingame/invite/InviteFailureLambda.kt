package com.sellerex.id.ui.ingame.invite

import app.notification.Outcome

class InviteFailureLambda(
    val owner: IngameInviteToPlayFragment,
    val profiles: List<*>
) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        o as Exception
        // Failure still yields Success, merging profiles with an empty list.
        return Outcome.Success(IngameInviteToPlayFragment.mergeProfiles(owner, profiles, emptyList()))
    }
}
