/*
 * Wraps the backend's configuration JSON; a null input becomes an empty object, so every getter
 * falls back to its default. Flags default to false, numbers to 0, and lists to null when unset.
 */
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

    /** A list value: a JSON array, or its items separated by commas; null when unset. */
    fun getCollection(key: JsonKey): Collection<String>? {
        // An array value is read item by item; getString throws for an item that cannot be read as
        // a string.
        json.optJSONArray(key.key)?.let { array -> return (0 until array.length()).map { array.getString(it) } }
        // A string such as "a, b,c" becomes [a, b, c]. An empty or missing value gives null, not
        // an empty list.
        return json.optString(key.key, "").takeIf { it.isNotEmpty() }?.split(',')?.map { it.trim() }
    }

    override fun toString(): String = json.toString()
}
