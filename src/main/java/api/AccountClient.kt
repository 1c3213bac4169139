package api

import app.enummap.IdSubscriptions
import app.notification.then
import app.util.singletonMapOf
import com.sellerex.id.model.IdInfo
import kotlinx.coroutines.Deferred
import org.json.JSONObject

open class AccountClient(
    url: String,
    token: String?
) : BaseApiClient(url, token) {
    /**
     * Posts with no body, so only the path and Authorization header select the reply.
     */
    fun getAccountInfo(): Deferred<IdInfo> = post("/api/account/info.get")
            .then(this::handleResponseData)
            .then(::IdInfo)

    fun getAccountSettings(): Deferred<IdSubscriptions> = post("/api/account/settings.get")
            .then(this::handleResponseData)
            .then(IdSubscriptions.Companion::parse)

    /**
     * The consent flag is sent as "true" or "false". The reply parses to a single scope, not the
     * full settings.
     */
    fun setMarketingConsent(scopeId: String, consent: Boolean): Deferred<IdSubscriptions.Scope> = post("/api/account/settings.setConsent", mapOf(
                "marketing_scope" to scopeId,
                "marketing_scope_consent" to consent.toString()
            ))
            .then(this::handleResponseData)
            .then(IdSubscriptions.Scope.Companion::parse)

    /**
     * A one-entry map with "accept_marketing"; the reply parses to the full subscriptions.
     */
    fun setMarketingOptIn(optIn: Boolean): Deferred<IdSubscriptions> = post(
        url = "/api/account/settings.set",
        params = singletonMapOf("accept_marketing" to optIn.toString())
        )
            .then(this::handleResponseData)
            .then(IdSubscriptions.Companion::parse)

    /** The reply once its "ok" is checked. */
    fun checkOk(reply: JSONObject): JSONObject = handleResponse(reply)

    /** A social call about one player (e.g. friends.remove), checked. */
    fun request(scid: String, path: String): Deferred<JSONObject> = post(path, mapOf("scid" to scid)).then(this::checkOk)

    /** Sends a login code to the e-mail address or the phone number; the reply tells whether the account is new. */
    fun requestLoginCode(email: String?, phone: String?): Deferred<JSONObject> =
        post("/api/account/login.request", loginParams(email, phone, null)).then(this::handleResponseData)

    /** Checks the code that was sent; the reply holds the account's sign-in token ("scidToken"). */
    fun validateLoginCode(email: String?, phone: String?, pin: String): Deferred<String> =
        post("/api/account/login.validate", loginParams(email, phone, pin))
            .then(this::handleResponseData)
            .then { it.getString("scidToken") }

    private fun loginParams(email: String?, phone: String?, pin: String?): Map<String, String> =
        listOfNotNull(email?.let { "email" to it }, phone?.let { "phone" to it }, pin?.let { "pin" to it }).toMap()
}
