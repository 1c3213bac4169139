/*
 * Builds friend entries and public profiles from server JSON. Each companion object is itself the
 * parse function, so it can be passed wherever a (JSONObject) -> T is expected.
 */
package app.enummap

import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdRelationshipStatus
import org.json.JSONObject

/** One friend of a player's friends list, with the relationship to the current account. */
data class FriendEntry(
    val scid: String,
    val nickname: String?,
    val image: AvatarImage,
    val mutualFriendCount: Int,
    val relationship: IdRelationshipStatus,
    val presence: IdPresenceStatus?,
    val isPending: Boolean
) {
    /** Reads {scid, name, avatarImage, imageURL, mutualFriends, relationship, presence, pending}. */
    companion object : (JSONObject) -> FriendEntry {
        /**
         * scid and relationship are required and throw JSONException when missing. A name or image
         * that is not a string gives null, mutualFriends defaults to 0, pending to false, and an
         * absent presence to null.
         */
        override fun invoke(json: JSONObject) = FriendEntry(
            json.getString("scid"),
            json.opt("name") as? String,
            AvatarImage(json.opt("avatarImage") as? String, json.opt("imageURL") as? String),
            json.optInt("mutualFriends"),
            IdRelationshipStatus.fromJson(json.getJSONObject("relationship")),
            json.optJSONObject("presence")?.let { IdPresenceStatus(it) },
            json.optBoolean("pending")
        )
    }
}

/** A player's public profile, with the relationship to the current account. */
data class FriendsProfile(val scid: String, val name: String?, val image: AvatarImage, val idRelationshipStatus: IdRelationshipStatus) {
    /** Reads a profile.get reply's data: {scid, name, avatarImage, imageURL, relationship}. */
    companion object : (JSONObject) -> FriendsProfile {
        /**
         * Same rules as FriendEntry: scid and relationship are required, and the name and image
         * fields are null unless they are strings.
         */
        override fun invoke(json: JSONObject) = FriendsProfile(
            json.getString("scid"),
            json.opt("name") as? String,
            AvatarImage(json.opt("avatarImage") as? String, json.opt("imageURL") as? String),
            IdRelationshipStatus.fromJson(json.getJSONObject("relationship"))
        )
    }
}
