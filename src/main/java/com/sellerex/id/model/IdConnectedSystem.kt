/*
 * Holds one connected system's record, built from a JSON object or a Parcel and written back to a
 * Parcel in the order the Parcel constructor reads. On the JSON path, missing, null or wrongly
 * typed optional fields become null, but a missing system key throws.
 */
package com.sellerex.id.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import org.json.JSONObject

class IdConnectedSystem: KParcelable {

    // name of the connected system (game), never null
    val system: String

    // System-specific username, null when missing
    val username: String?

    // progress entries; null entries become empty strings
    val progress: List<String>?

    val score: Int?

    val seasonPassActive: Boolean?

    constructor(jsonObject: JSONObject) {
        system = jsonObject.getString("system")
        // JSONObject.NULL and non-string values count as missing
        username = jsonObject.opt("username")?.takeIf { value -> value != JSONObject.NULL } as? String
        // A missing or non-array progress key leaves progress null, unlike an empty array, which
        // gives an empty list.
        progress = jsonObject.optJSONArray("progress")?.let {
            val progress = ArrayList<String>(it.length())
            for (i in 0 until it.length()) {
                val str = it.opt(i)?.takeIf { value -> value != JSONObject.NULL } as? String ?: ""
                progress.add(str)
            }
            progress
        }
        // Only an Int is kept: a decimal such as 5.5 parses to a Double, and a quoted "5" stays a
        // String, so both give null.
        score = jsonObject.opt("score")?.takeIf { value -> value != JSONObject.NULL } as? Int
        // A quoted "true" is a String, not a Boolean, so the flag becomes null rather than true.
        seasonPassActive = jsonObject.opt("seasonPassActive")?.takeIf { value -> value != JSONObject.NULL } as? Boolean
    }

    @SuppressLint("ParcelClassLoader")
    constructor(parcel: Parcel) {
        // Reads must follow writeToParcel's exact order, and the !! holds because system is never
        // written as null.
        system = parcel.readString()!!
        username = parcel.readString()
        progress = parcel.createStringArrayList()
        // writeValue tags each value's type, so a written null reads back as null and an Int as an
        // Int.
        score = parcel.readValue(null) as? Int
        seasonPassActive = parcel.readValue(null) as? Boolean
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(system)
        dest.writeString(username)
        dest.writeStringList(progress)
        dest.writeValue(score)
        dest.writeValue(seasonPassActive)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<IdConnectedSystem> {
            override fun createFromParcel(source: Parcel) = IdConnectedSystem(source)
            override fun newArray(size: Int) = arrayOfNulls<IdConnectedSystem>(size)
        }
    }

    override fun toString(): String {
        return "IdConnectedSystem(game=$system, username=$username, progress=$progress, score=$score, seasonPassActive=$seasonPassActive)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IdConnectedSystem) return false

        if (system != other.system) return false
        if (username != other.username) return false
        if (progress != other.progress) return false
        if (score != other.score) return false
        if (seasonPassActive != other.seasonPassActive) return false

        return true
    }

    /**
     * Mirrors equals field by field, with null fields adding 0, so equal objects hash equally.
     */
    override fun hashCode(): Int {
        var result = system.hashCode()
        result = 31 * result + (username?.hashCode() ?: 0)
        result = 31 * result + (progress?.hashCode() ?: 0)
        result = 31 * result + (score?.hashCode() ?: 0)
        result = 31 * result + (seasonPassActive?.hashCode() ?: 0)
        return result
    }
}
