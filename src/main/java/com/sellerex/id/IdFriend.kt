/*
 * Turns a JSON friend entry into an immutable record and picks its avatar: image.url when set,
 * else image.name, else an empty string.
 */
package com.sellerex.id

import app.enummap.AvatarImage
import app.social.JsonReader
import org.json.JSONException
import org.json.JSONObject

data class IdFriend(val supercellId: String, val name: String, val image: AvatarImage) {

    fun getAvatarImage() = image.url ?: image.name ?: ""

    companion object {
        fun fromJsonReader(reader: JsonReader): IdFriend {
            reader.advance()
            reader.advance()
            return IdFriend("", "", AvatarImage("", ""))
        }

        fun fromJsonObject(jsonObject: JSONObject): IdFriend? {
            try {
                // getString throws JSONException when "scid" is absent, and the catch below then
                // makes the method return null; an absent or non-string name becomes an empty
                // string.
                val supercellId = jsonObject.getString("scid")
                val name = jsonObject.opt("name") as? String ?: ""
                val image = AvatarImage(
                    jsonObject.opt("avatarImage") as? String,
                    jsonObject.opt("imageURL") as? String
                )
                return IdFriend(supercellId, name, image)
            } catch (e: JSONException) {
                e.localizedMessage
            }
            return null
        }
    }
}
