/*
 * Turns a failed invite into a Success in which every picked profile counts as failed, so both
 * outcomes take one path.
 */
package com.sellerex.id.ui.ingame.invite

import app.notification.Outcome

class InviteFailureHandler(
    val owner: IngameInviteToPlayFragment,
    val profiles: List<*>
) : (Any?) -> Any? {
    override fun invoke(error: Any?): Any? {
        error as Exception
        // Failure still yields Success, merging profiles with an empty list.
        return Outcome.Success(IngameInviteToPlayFragment.mergeProfiles(owner, profiles, emptyList()))
    }
}
