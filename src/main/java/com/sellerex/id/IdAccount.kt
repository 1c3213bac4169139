/*
 * Holds one account record and converts it between three forms: the data class, an Android Parcel
 * and a JSON object. The JSON constructor reads the same keys that toJsonObject writes, and
 * optional fields left out on write come back as null. The Parcel constructor reads fields in the
 * same order writeToParcel writes them. parseList builds a list of accounts from a JSON array and
 * skips any entry that cannot be parsed.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import phonenumber.formatPhoneNumber

data class IdAccount(
    val supercellId: String,
    val email: String?,
    val phone: String?,
    val appAccount: String?,
    val scidToken: String,
    val error: String? = null,
    val rememberMe: Boolean = false
) : KParcelable {

    /**
     * True only if scidToken has a non-whitespace character; JSON without "scidToken" yields "",
     * so this is false.
     */
    internal val canShowProfile: Boolean = !scidToken.isBlank()

    /**
     * Email wins even when it is ""; phone is formatted only when email is null.
     */
    internal fun emailOrPhoneNumber(): String? = email ?: phone?.formatPhoneNumber()

    /**
     * Turns "" into null for the four optional fields, so null checks here treat them as absent.
     */
    fun copyWithEmptyStringsAsNulls(): IdAccount {
        return copy(
            email = email?.ifEmpty { null },
            phone = phone?.ifEmpty { null },
            appAccount = appAccount?.ifEmpty { null },
            error = error?.ifEmpty { null }
        )
    }

    fun toJsonObject(): JSONObject {
        return JSONObject().apply {
            put("scid", supercellId)
            email?.let { put("email", it) }
            phone?.let { put("phone", it) }
            appAccount?.let { put("appAccount", it) }
            put("scidToken", scidToken)
            error?.let { put("error", it) }
            put("rememberMe", rememberMe)
        }
    }

    /**
     * Must read in exactly the order writeToParcel writes; the first and fifth values are non-null
     * there, so !! holds.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt() != 0
    )

    constructor(jsonObject: JSONObject) : this(
        jsonObject.getString("scid"),
        jsonObject.opt("email") as? String,
        jsonObject.opt("phone") as? String,
        jsonObject.opt("appAccount") as? String ?: jsonObject.opt("playerId") as? String,
        jsonObject.opt("scidToken") as? String ?: "",
        jsonObject.opt("error") as? String,
        jsonObject.opt("rememberMe") as? Boolean == true
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(supercellId)
        dest.writeString(email)
        dest.writeString(phone)
        dest.writeString(appAccount)
        dest.writeString(scidToken)
        dest.writeString(error)
        dest.writeInt(if (rememberMe) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IdAccount> {
            override fun createFromParcel(source: Parcel): IdAccount {
                return IdAccount(source)
            }

            override fun newArray(size: Int): Array<IdAccount?> {
                return arrayOfNulls(size)
            }
        }

        fun parseList(array: JSONArray): List<IdAccount> {
            val list = mutableListOf<IdAccount>()
            for (i in 0 until array.length()) {
                val idAccount = try {
                    // Non-object entries give null and are skipped; a missing "scid" throws, and
                    // that entry is dropped.
                    array.optJSONObject(i)?.let(::IdAccount)
                } catch (e: JSONException) {
                    e.localizedMessage
                    null
                }
                if (idAccount != null) {
                    list.add(idAccount)
                }
            }
            return list
        }
    }
}
