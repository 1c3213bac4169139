package services

import com.sellerex.id.util.JsonKey
import org.json.JSONObject

/**
 * The SDK's configuration from the backend: flags, cache lifetimes (seconds) and the avatar images
 * by name. toString() is the JSON, which is stored and read back.
 */
class RemoteConfiguration(json: JSONObject?) {
    val json: JSONObject = json ?: JSONObject()

    /** null until a configuration came from the backend. */
    val version: String? = json?.opt("version")?.takeIf { it != JSONObject.NULL }?.toString()

    fun isEnabled(key: JsonKey): Boolean = json.optBoolean(key.key, false)

    fun getLong(key: JsonKey): Long = json.optLong(key.key, 0L)

    override fun toString(): String = json.toString()
}
