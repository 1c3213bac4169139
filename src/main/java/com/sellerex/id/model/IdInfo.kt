/*
 * Holds the systems available to connect and the ids of those already connected, built from JSON
 * or a Parcel. The JSON path never leaves either list null: missing arrays give empty lists and
 * unusable entries are dropped. The Parcel constructor's !! relies on that for lists written here.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import org.json.JSONObject

class IdInfo: KParcelable {

    // List of games available to connect
    // empty when missing from the JSON
    val availableSystems: List<IdSystem>

    // system id of all connected games
    // 这是 List, 可能为空
    val connectedSystems: List<String>

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<IdInfo> {
            override fun createFromParcel(source: Parcel) = IdInfo(source)
            override fun newArray(size: Int) = arrayOfNulls<IdInfo>(size)
        }
    }

    constructor(parcel: Parcel) {
        // Reads must match writeToParcel's order, and both !! hold because neither list is ever
        // null when written.
        this.availableSystems = parcel.createTypedArrayList(IdSystem.CREATOR)!!
        this.connectedSystems = parcel.createStringArrayList()!!
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(availableSystems)
        dest.writeStringList(connectedSystems)
    }

    override fun describeContents(): Int = 0

    constructor(jsonObject: JSONObject) {
        // Entries that are not JSON objects are skipped, so [{...}, 3, null] yields a single
        // IdSystem.
        this.availableSystems = jsonObject.optJSONArray("availableSystems")?.let {
            val availableGames = ArrayList<IdSystem>()
            for (i in 0 until it.length()) {
                val idSystem = it.optJSONObject(i)?.let { jsonObj ->
                    IdSystem(jsonObj)
                }
                if (idSystem != null) {
                    availableGames.add(idSystem)
                }
            }
            availableGames
        } ?: emptyList()

        // Each entry must be an object whose system field holds the id, so [{"system":"a"}, "b"]
        // gives ["a"], because a bare string is not an object.
        this.connectedSystems = jsonObject.optJSONArray("connectedSystems")?.let {
            val connectedGames = ArrayList<String>()
            for (i in 0 until it.length()) {
                // JSONObject.NULL and non-string values are skipped
                val idSystem = it.optJSONObject(i)?.opt("system")?.takeIf { value -> value != JSONObject.NULL } as? String
                if (idSystem != null) {
                    connectedGames.add(idSystem)
                }
            }
            connectedGames
        } ?: emptyList()
    }

    override fun toString(): String {
        return "IdInfo(availableSystems=$availableSystems, connectedSystems=$connectedSystems)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IdInfo) return false

        if (availableSystems != other.availableSystems) return false
        if (connectedSystems != other.connectedSystems) return false

        return true
    }

    /**
     * Combines both lists in the same order that equals compares them.
     */
    override fun hashCode(): Int {
        var result = availableSystems.hashCode()
        result = 31 * result + connectedSystems.hashCode()
        return result
    }
}
