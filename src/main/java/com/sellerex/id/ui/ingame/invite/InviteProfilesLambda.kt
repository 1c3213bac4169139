package com.sellerex.id.ui.ingame.invite

import app.notification.Outcome

class InviteProfilesLambda(
    val owner: IngameInviteToPlayFragment,
    val profiles: List<*>
) : (Any?) -> Any? {
    /**
     * Throws ClassCastException unless o is a List; result is always Success.
     */
    override fun invoke(o: Any?): Any? {
        val list = o as List<*>
        return Outcome.Success(IngameInviteToPlayFragment.mergeProfiles(owner, profiles, list))
    }
}
