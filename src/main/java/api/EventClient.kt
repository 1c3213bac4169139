/*
 * Acknowledges a notification event by posting the event and token, authorized with the session's
 * game account token instead of the client's stored token, and returns the reply's "data".
 */
package api

import app.notification.then
import com.sellerex.id.SupercellId
import kotlinx.coroutines.Deferred
import org.json.JSONObject

open class EventClient(
    url: String,
    accessToken: String?
) : BaseApiClient(url, accessToken) {
    fun acknowledgeNotification(event: String, token: String): Deferred<JSONObject> =
        post(
            url = "/api/event/v1/notification.ack",
            params = mapOf("event" to event, "token" to token),
            token = SupercellId.sharedServices.session.gameAccountToken
        ).then(this::handleResponseData)
}
