/*
 * Holds one account's identity profile: name, avatar and picture, each with the time it may next
 * change, plus a QR code, a link, two flags, the systems and a support tier. It is built either
 * from JSON through the secondary constructor, which requires some keys and defaults others, or
 * from a Parcel through CREATOR, whose reads must follow writeToParcel's write order exactly.
 * systemEntries joins the available and connected systems by name once, at construction. equals,
 * hashCode and toString cover every constructor field.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import app.enummap.AvatarImage
import profile.SystemEntry
import com.sellerex.id.util.KParcelable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

class IdProfile(val scid: String,
                val name: String?,
                val nameChangeAllowed: Date,
                val avatarImage: String?,
                val avatarChangeAllowed: Date,
                val imageURL: String?,
                val imageChangeAllowed: Date,
                val qrCodeURL: String?,
                val universalLink: String,
                val forcedOfflineStatus: Boolean,
                val blockIncomingFriendRequests: Boolean,
                val availableSystems: List<IdSystem>,
                val connectedSystems: List<IdConnectedSystem>,
                val supportTier: Int) : KParcelable {

    /**
     * Keyed by each connected system's system value; if two entries share one, associateBy keeps
     * the last.
     */
    val connectedSystemsById = connectedSystems.associateBy { it.system }

    /**
     * One entry per available system, in list order, paired with the connected record of the same
     * name, or with null when there is none.
     */
    val systemEntries = availableSystems.map {
        SystemEntry(it.name, it, connectedSystemsById[it.name])
    }

    fun toImageKey() = AvatarImage(avatarImage, imageURL)

    /**
     * True when the name is null or empty, or when neither image source is set; for example, name
     * "Sam" with avatarImage null and imageURL "" counts as incomplete.
     */
    val isIncomplete: Boolean
        get() = name.isNullOrEmpty() || (avatarImage.isNullOrEmpty() && imageURL.isNullOrEmpty())

    companion object CREATOR : Parcelable.Creator<IdProfile> {
        // A null receiver, meaning the nested object is absent, or a non-String value yields null
        // rather than throwing.
        private fun JSONObject?.string(key: String) =
            this?.opt(key) as? String

        // Only Int or Long values count as times, and an Int is widened; any other type, such as a
        // Double or a String, yields null.
        private fun JSONObject?.nullableTimeMillis(key: String): Long? =
            when (val v = this?.opt(key)) {
            is Long -> v
            is Int -> v.toLong()
            else -> null
        }

        // Falls back to the current time when the value is missing
        private fun JSONObject?.timeMillis(key: String) =
            nullableTimeMillis(key) ?: System.currentTimeMillis()

        // Entries that are not JSON objects are skipped
        private fun <T> JSONArray.parseArray(
            transform: (JSONObject) -> T
        ) = (0 until length()).mapNotNull { transform(optJSONObject(it) ?: return@mapNotNull null) }

        // Reads fields in writeToParcel's order. scid, universalLink and both lists are asserted
        // non-null, so a parcel holding null there throws NullPointerException. Booleans come back
        // from ints, with any non-zero value read as true.
        override fun createFromParcel(source: Parcel) = IdProfile(
                scid = source.readString()!!,
                name = source.readString(),
                nameChangeAllowed = Date(source.readLong()),
                avatarImage = source.readString(),
                avatarChangeAllowed = Date(source.readLong()),
                imageURL = source.readString(),
                imageChangeAllowed = Date(source.readLong()),
                qrCodeURL = source.readString(),
                universalLink = source.readString()!!,
                forcedOfflineStatus = source.readInt() != 0,
                blockIncomingFriendRequests = source.readInt() != 0,
                availableSystems = source.createTypedArrayList(IdSystem.CREATOR)!!,
                connectedSystems = source.createTypedArrayList(IdConnectedSystem.CREATOR)!!,
                supportTier = source.readInt()
        )

        override fun newArray(size: Int) = arrayOfNulls<IdProfile?>(size)
    }

    /**
     * Throws JSONException when scid, universalLink, forcedOfflineStatus or either system array is
     * missing. If the name, avatarImage or imageURL object is absent, its string becomes null and
     * its date becomes the parse time, so two parses of the same JSON can differ under equals.
     * supportTier falls back to 1 unless the value is an Int, and blockIncomingFriendRequests
     * falls back to false unless it is a Boolean.
     */
    @Throws(JSONException::class)
    constructor(data: JSONObject) : this(
        scid = data.getString("scid"),
        name = data.optJSONObject("name").string("name"),
        nameChangeAllowed = Date(data.optJSONObject("name").timeMillis("changeAllowed")),
        avatarImage = data.optJSONObject("avatarImage").string("image"),
        avatarChangeAllowed = Date(data.optJSONObject("avatarImage").timeMillis("changeAllowed")),
        imageURL = data.optJSONObject("imageURL").string("URL"),
        imageChangeAllowed = Date(data.optJSONObject("imageURL").timeMillis("changeAllowed")),
        qrCodeURL = data.opt("qrCodeURL") as? String,
        universalLink = data.getString("universalLink"),
        forcedOfflineStatus = data.getBoolean("forcedOfflineStatus"),
        blockIncomingFriendRequests = data.opt("blockIncomingFriendRequests") as? Boolean ?: false,
        availableSystems = data.getJSONArray("availableSystems").parseArray { IdSystem(it) },
        connectedSystems = data.getJSONArray("connectedSystems").parseArray { IdConnectedSystem(it) },
        supportTier = data.opt("supportTier") as? Int ?: 1
    )

    /**
     * Each Date is written as its epoch milliseconds and each Boolean as 1 or 0; adding or
     * reordering a write needs the same change in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(scid)
        writeString(name)
        writeLong(nameChangeAllowed.time)
        writeString(avatarImage)
        writeLong(avatarChangeAllowed.time)
        writeString(imageURL)
        writeLong(imageChangeAllowed.time)
        writeString(qrCodeURL)
        writeString(universalLink)
        writeInt(if (forcedOfflineStatus) 1 else 0)
        writeInt(if (blockIncomingFriendRequests) 1 else 0)
        writeTypedList(availableSystems)
        writeTypedList(connectedSystems)
        writeInt(supportTier)
    }

    override fun describeContents() = 0

    /**
     * Dates compare by their millisecond value, and the two lists compare element by element
     * through List.equals.
     */
    override fun equals(other: Any?) = this === other || (
        other is IdProfile
        && scid == other.scid
        && name == other.name
        && nameChangeAllowed == other.nameChangeAllowed
        && avatarImage == other.avatarImage
        && avatarChangeAllowed == other.avatarChangeAllowed
        && imageURL == other.imageURL
        && imageChangeAllowed == other.imageChangeAllowed
        && qrCodeURL == other.qrCodeURL
        && universalLink == other.universalLink
        && forcedOfflineStatus == other.forcedOfflineStatus
        && blockIncomingFriendRequests == other.blockIncomingFriendRequests
        && availableSystems == other.availableSystems
        && connectedSystems == other.connectedSystems
        && supportTier == other.supportTier)

    /**
     * Multiplies by 31 before adding each field, so the first multiply on 0 does nothing: with two
     * fields hashing to 5 and 7, the result would be 5*31+7 = 162. Null strings add 0, and
     * booleans add 1 or 0.
     */
    override fun hashCode(): Int {
        var result = 0

        result *= 31
        result += scid.hashCode()

        result *= 31
        result += name?.hashCode() ?: 0

        result *= 31
        result += nameChangeAllowed.hashCode()

        result *= 31
        result += avatarImage?.hashCode() ?: 0

        result *= 31
        result += avatarChangeAllowed.hashCode()

        result *= 31
        result += imageURL?.hashCode() ?: 0

        result *= 31
        result += imageChangeAllowed.hashCode()

        result *= 31
        result += qrCodeURL?.hashCode() ?: 0

        result *= 31
        result += universalLink.hashCode()

        result *= 31
        result += if (forcedOfflineStatus) 1 else 0

        result *= 31
        result += if (blockIncomingFriendRequests) 1 else 0

        result *= 31
        result += availableSystems.hashCode()

        result *= 31
        result += connectedSystems.hashCode()

        result *= 31
        result += supportTier

        return result
    }

    override fun toString() = "IdProfile(scid=$scid, name=$name, nameChangeAllowed=$nameChangeAllowed," +
        " avatarImage=$avatarImage, avatarChangeAllowed=$avatarChangeAllowed," +
        " imageURL=$imageURL, imageChangeAllowed=$imageChangeAllowed," +
        " qrCodeURL=$qrCodeURL, universalLink=$universalLink," +
        " forcedOfflineStatus=$forcedOfflineStatus," +
        " blockIncomingFriendRequests=$blockIncomingFriendRequests," +
        " availableSystems=$availableSystems, connectedSystems=$connectedSystems," +
        " supportTier=$supportTier)"
}
