/*
 * Holds one login attempt by email or phone, with a remember flag and whether a login request was
 * sent, and converts it to and from JSON and Android Parcels. Both factories set loginRequestSent
 * to true and leave the other contact field null.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class IdLoginDetails(
        val email: String?,
        val phone: String?,
        val remember: Boolean,
        val loginRequestSent: Boolean
) : Parcelable {

    /**
     * Absent keys or values of the wrong type give null for the strings and false for both flags.
     */
    constructor(jsonObject: JSONObject) : this(
            jsonObject.opt("email") as? String,
            jsonObject.opt("phone") as? String,
            jsonObject.opt("remember") as? Boolean ?: false,
            jsonObject.opt("loginRequestSent") as? Boolean ?: false
    )

    fun toJSONObject(): JSONObject = JSONObject().apply {
        // A null email or phone leaves its key out of the object, because JSONObject.put with a
        // null value removes the mapping.
        put("email", email)
        put("phone", phone)
        put("remember", remember)
        put("loginRequestSent", loginRequestSent)
    }

    companion object CREATOR : Parcelable.Creator<IdLoginDetails> {

        @JvmStatic
        fun newPendingLoginWithEmail(email: String, remember: Boolean): IdLoginDetails =
                IdLoginDetails(email = email, phone = null, remember = remember, loginRequestSent = true)

        @JvmStatic
        fun newPendingLoginWithPhone(phone: String, remember: Boolean) =
                IdLoginDetails(email = null, phone = phone, remember = remember, loginRequestSent = true)

        override fun createFromParcel(parcel: Parcel): IdLoginDetails = IdLoginDetails(parcel)
        override fun newArray(size: Int): Array<IdLoginDetails?> = arrayOfNulls(size)
    }

    /**
     * Reads in exactly the order writeToParcel writes: email, phone, remember, loginRequestSent.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(email)
            writeString(phone)
            // Booleans are written as ints 1 or 0, and the Parcel constructor reads any nonzero
            // int back as true.
            writeInt(if (remember) 1 else 0)
            writeInt(if (loginRequestSent) 1 else 0)
        }
    }

    override fun describeContents() = 0
}
