package services

import api.BaseApiClient
import app.enummap.DonationResult
import app.notification.then
import kotlinx.coroutines.Deferred

/** Answers to the friend requests that the current account received; each gives where the two now stand. */
class FriendRequests(private val api: BaseApiClient) {
    fun accept(scid: String): Deferred<DonationResult> = answer("/api/social/v2/friends.acceptRequest", scid)

    fun cancel(scid: String): Deferred<DonationResult> = answer("/api/social/v2/friends.rejectRequest", scid)

    private fun answer(path: String, scid: String): Deferred<DonationResult> =
        api.post(path, mapOf("scid" to scid)).then(api::handleResponseData).then { DonationResult(it) }
}
