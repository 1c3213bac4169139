/*
 * FriendsListMapper pulls the friends array out of a reply; JsonListParser turns any array into a
 * list by parsing each element in order.
 */
package app.api

import org.json.JSONArray
import org.json.JSONObject

/** The friends of a friends.list reply: {"data": {"friends": [...]}}. */
object FriendsListMapper : (JSONObject) -> JSONArray {
    /**
     * Throws JSONException if data or friends is missing.
     */
    override fun invoke(reply: JSONObject): JSONArray = reply.getJSONObject("data").getJSONArray("friends")
}

/** Each object of a JSON array, read by the parser. */
class JsonListParser<T>(private val parser: (JSONObject) -> T) : (JSONArray) -> List<T> {
    override fun invoke(array: JSONArray): List<T> = (0 until array.length()).map { parser(array.getJSONObject(it)) }
}
