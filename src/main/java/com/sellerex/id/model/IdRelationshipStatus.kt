/*
 * Models how two accounts stand with each other as a sealed hierarchy: the Strangers singleton, or
 * an Acquaintance variant that carries a timestamp. Instances come from JSON through fromJson or
 * from a Parcel. writeToParcel stores the type name first and the timestamp only for Acquaintance,
 * which is the order createFromParcel reads back.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.ParcelFormatException
import android.os.Parcelable
import com.sellerex.id.model.IdRelationshipStatusType.FRIEND
import com.sellerex.id.model.IdRelationshipStatusType.REQUEST_RECEIVED
import com.sellerex.id.model.IdRelationshipStatusType.REQUEST_SENT
import com.sellerex.id.model.IdRelationshipStatusType.STRANGER
import com.sellerex.id.util.KParcelable
import org.json.JSONException
import org.json.JSONObject
import java.util.Date
import java.util.Locale

sealed class IdRelationshipStatus : KParcelable {

    object Strangers : IdRelationshipStatus()

    sealed class Acquaintance(val timestamp: Date) : IdRelationshipStatus() {
        class RequestSent(timestamp: Date) : Acquaintance(timestamp)
        class RequestReceived(timestamp: Date) : Acquaintance(timestamp)
        class Friends(timestamp: Date) : Acquaintance(timestamp)
    }

    companion object CREATOR : Parcelable.Creator<IdRelationshipStatus> {
        @JvmStatic
        fun fromJson(json: JSONObject): IdRelationshipStatus {
            // Accepts Int or Long epoch milliseconds; any other type leaves ts null.
            val ts = when (val tsObj = json.opt("timestamp")) {
                is Int -> Date(tsObj.toLong())
                is Long -> Date(tsObj)
                else -> null
            }
            // Uppercasing with Locale.ENGLISH maps "friend" to FRIEND on any device locale. An
            // unknown status makes valueOf throw IllegalArgumentException, not JSONException.
            val type = IdRelationshipStatusType.valueOf(json.getString("status").uppercase(Locale.ENGLISH))
            // Every state except STRANGER needs a timestamp; without one it throws JSONException.
            return when (type) {
                STRANGER -> Strangers
                REQUEST_SENT -> Acquaintance.RequestSent(ts
                    ?: throw JSONException("Invalid JSON"))
                REQUEST_RECEIVED -> Acquaintance.RequestReceived(ts
                    ?: throw JSONException("Invalid JSON"))
                FRIEND -> Acquaintance.Friends(ts ?: throw JSONException("Invalid JSON"))
            }
        }

        /**
         * A null type string throws ParcelFormatException; only the three Acquaintance types then
         * read a long timestamp. The when has no else, so a new IdRelationshipStatusType constant
         * needs a branch here.
         */
        override fun createFromParcel(parcel: Parcel): IdRelationshipStatus =
            when (parcel.readString()?.uppercase(Locale.ENGLISH)?.let { IdRelationshipStatusType.valueOf(it) }
                ?: throw ParcelFormatException("Invalid parcel")) {
                STRANGER -> Strangers
                REQUEST_SENT -> Acquaintance.RequestSent(Date(parcel.readLong()))
                REQUEST_RECEIVED -> Acquaintance.RequestReceived(Date(parcel.readLong()))
                FRIEND -> Acquaintance.Friends(Date(parcel.readLong()))
            }

        override fun newArray(size: Int) = arrayOfNulls<IdRelationshipStatus?>(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // Finds the enum constant whose klass is this instance's runtime class. this@ is needed
        // because this means the Parcel inside with. first throws NoSuchElementException if no
        // constant matches.
        writeString(IdRelationshipStatusType.values()
            .first { it.klass == this@IdRelationshipStatus.javaClass }
            .name)
        if (this@IdRelationshipStatus is Acquaintance) {
            writeLong(timestamp.time)
        }
    }

    override fun describeContents() = 0
}
