/*
 * Sends the current account's answer to a received friend request, accept or reject, and turns the
 * backend's reply into the new relationship.
 */
package services

import api.BaseApiClient
import app.enummap.RelationshipUpdate
import app.notification.then
import kotlinx.coroutines.Deferred

/** Answers to the friend requests that the current account received; each gives where the two now stand. */
class FriendRequests(private val api: BaseApiClient) {
    fun accept(scid: String): Deferred<RelationshipUpdate> = answer("/api/social/v2/friends.acceptRequest", scid)

    fun cancel(scid: String): Deferred<RelationshipUpdate> = answer("/api/social/v2/friends.rejectRequest", scid)

    /**
     * Posts the other player's ID as scid, unwraps the reply with handleResponseData, then builds
     * the RelationshipUpdate from the returned data.
     */
    private fun answer(path: String, scid: String): Deferred<RelationshipUpdate> =
        api.post(path, mapOf("scid" to scid)).then(api::handleResponseData).then { RelationshipUpdate(it) }
}
