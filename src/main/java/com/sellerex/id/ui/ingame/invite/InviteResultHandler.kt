/*
 * Maps the backend's list of invited scids to a Success holding the picked profiles split into
 * invited and failed, and clears the picks.
 */
package com.sellerex.id.ui.ingame.invite

import app.notification.Outcome

class InviteResultHandler(
    val owner: IngameInviteToPlayFragment,
    val profiles: List<*>
) : (Any?) -> Any? {
    /**
     * Throws ClassCastException unless invitedScids is a List; result is always Success.
     */
    override fun invoke(invitedScids: Any?): Any? {
        val list = invitedScids as List<*>
        return Outcome.Success(IngameInviteToPlayFragment.mergeProfiles(owner, profiles, list))
    }
}
