/*
 * Holds a system name and an optional username, built from JSON or a Parcel and written back in
 * the order the Parcel constructor reads. A missing system key makes the JSON constructor throw.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import org.json.JSONObject

class IdPresenceStatus: KParcelable {
    val system: String
    val username: String?

    companion object {
        // Android finds this static field by name to rebuild instances, so @JvmField is needed.
        @JvmField val CREATOR = object : Parcelable.Creator<IdPresenceStatus> {
            override fun createFromParcel(source: Parcel) = IdPresenceStatus(source)
            override fun newArray(size: Int) = arrayOfNulls<IdPresenceStatus>(size)
        }
    }

    constructor(parcel: Parcel) {
        // The !! holds for parcels written by writeToParcel, since system is non-null there.
        system = parcel.readString()!!
        username = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(system)
        dest.writeString(username)
    }

    override fun describeContents(): Int = 0

    constructor(jsonObject: JSONObject) {
        system = jsonObject.getString("system")
        // JSONObject.NULL and non-string values count as missing
        username = jsonObject.opt("username")?.takeIf { value -> value != JSONObject.NULL } as? String
    }

    override fun toString(): String {
        return "IdPresenceStatus(system=$system, username=$username)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IdPresenceStatus) return false

        if (system != other.system) return false
        if (username != other.username) return false

        return true
    }

    override fun hashCode(): Int {
        // A null username adds 0, matching equals, which treats two null usernames as equal.
        var result = system.hashCode()
        result = 31 * result + (username?.hashCode() ?: 0)
        return result
    }

}
