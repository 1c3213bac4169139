/*
 * Sends form-encoded HTTPS POST requests on the IO dispatcher and checks their JSON replies. The
 * constructor passes the URL and token to configure, which stores the base URL and default token
 * that post reads on each call; configure can be called again later to switch them. post returns a
 * Deferred JSON object, and callers chain handleResponse or handleResponseData onto it to reject
 * replies whose "ok" is false and to unwrap "data".
 */
package api

import android.net.TrafficStats
import app.notification.fail
import app.util.acceptLanguage
import app.util.readText
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.api.ApiServerException
import java.io.IOException
import java.net.URL
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONObject

abstract class BaseApiClient(url: String, accessToken: String?) {
    val tag: String = javaClass.simpleName

    lateinit var baseUrl: String

    var accessToken: String? = null

    /**
     * Runs after accessToken's null initializer, so the constructor's token is not overwritten by
     * it.
     */
    init {
        configure(url, accessToken)
    }

    fun handleResponse(json: JSONObject): JSONObject {
        // getBoolean throws if "ok" is missing or is not a boolean.
        val ok = json.getBoolean("ok")
        if (!ok) {
            throw ApiError(json.optString("error", "generic"))
        }
        return json
    }

    fun handleResponseData(json: JSONObject): JSONObject {
        return handleResponse(json).getJSONObject("data")
    }

    open fun post(
        url: String,
        params: Map<String, String>? = null,
        token: String? = null
    ): Deferred<JSONObject> {
        val deferred = GlobalScope.async(Dispatchers.IO) {
            TrafficStats.setThreadStatsTag(10000)

            val requestUrl = "$baseUrl/${url.trimStart('/')}"
            // A URL that does not open an HTTPS connection fails the cast and becomes an
            // IOException.
            val connection = URL(requestUrl).openConnection() as? HttpsURLConnection
                ?: throw IOException("Cannot open connection")
            connection.apply {
                requestMethod = "POST"
                doOutput = true
                connectTimeout = 60_000
                readTimeout = 60_000
                setRequestProperty(
                    "Accept-Language",
                    SupercellId.sharedServices.session.locale.acceptLanguage
                )
                // A per-call token overrides the stored one; a null or empty token sends no
                // Authorization header.
                val authToken = token ?: accessToken
                if (!authToken.isNullOrEmpty()) {
                    setRequestProperty("Authorization", "Bearer $authToken")
                }
            }

            if (params != null) {
                val data = formEncode(params).encodeToByteArray()
                // The length is the encoded byte count, not the string length.
                connection.setFixedLengthStreamingMode(data.size)
                connection.outputStream.use {
                    it.write(data)
                    it.flush()
                }
            }

            when (connection.responseCode) {
                200, 201 -> {
                    val token = connection.inputStream.bufferedReader().use { it.readText() }
                    JSONObject(token)
                }
                else -> {
                    throw ApiServerException(
                        "Wrong response code $url ${connection.responseCode}",
                        connection.responseCode)
                }
            }
        }
        deferred.fail { it.localizedMessage }
        return deferred
    }

    fun configure(url: String, accessToken: String?) {
        baseUrl = url.trimEnd('/')
        this.accessToken = accessToken
    }

    /**
     * Both key and value are URL-encoded as UTF-8, so "a" to "x y" becomes "a=x+y".
     */
    private fun formEncode(map: Map<String, String>): String = map.entries.joinToString("&") { (key, value) ->
        "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value, "UTF-8")}"
    }
}
