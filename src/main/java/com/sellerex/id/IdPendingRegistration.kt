/*
 * Holds a sign-up that is still pending by email or phone, plus the marketing consent, and
 * converts it to and from JSON and Parcels. A registration made by initWithPhone always has
 * acceptMarketing set to false.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class IdPendingRegistration(
    val email: String?,
    val phone: String?,
    val acceptMarketing: Boolean
) : Parcelable {

    /**
     * Missing or mistyped keys give null strings and a false acceptMarketing.
     */
    constructor(jsonObject: JSONObject) : this(
            jsonObject.opt("email") as? String,
            jsonObject.opt("phone") as? String,
            jsonObject.opt("acceptMarketing") as? Boolean ?: false
    )

    fun toJSONObject(): JSONObject = JSONObject().apply {
        put("email", email)
        put("phone", phone)
        put("acceptMarketing", acceptMarketing)
    }

    companion object CREATOR : Parcelable.Creator<IdPendingRegistration> {

        @JvmStatic
        fun initWithEmail(email: String, acceptMarketing: Boolean) = IdPendingRegistration(email, null, acceptMarketing)
        @JvmStatic
        fun initWithPhone(phone: String) = IdPendingRegistration(null, phone, false)

        override fun createFromParcel(parcel: Parcel): IdPendingRegistration = IdPendingRegistration(parcel)
        override fun newArray(size: Int): Array<IdPendingRegistration?> = arrayOfNulls(size)
    }

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(email)
            writeString(phone)
            // The flag takes one byte, and the Parcel constructor reads fields in the same email,
            // phone, flag order, treating any nonzero byte as true.
            writeByte((if (acceptMarketing) 1 else 0).toByte())
        }
    }

    override fun describeContents() = 0
}
