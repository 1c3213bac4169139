/*
 * Reads the other account's scid and the new relationship at construction; if either one is
 * missing, it throws JSONException.
 */
package app.enummap

import com.sellerex.id.model.IdRelationshipStatus
import org.json.JSONObject

/** The server's answer to an answered friend request: the other account and where the two now stand. */
class RelationshipUpdate(json: JSONObject) {
    val scid: String = json.getString("scid")
    val relationship = IdRelationshipStatus.fromJson(json.getJSONObject("relationship"))
}
