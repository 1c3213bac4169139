/*
 * Turns a failure into the localization keys that an error popup needs, in a form that can cross a
 * Parcel. from chooses the key by the throwable's type. fromKey then falls back to the generic
 * texts when no heading string exists. The instance is flattened into one string list, and CREATOR
 * depends on that list's order.
 */
package com.sellerex.id.util

import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.api.ApiServerException
import android.os.Parcel
import android.os.Parcelable

/**
 * An error as the user sees it: localization keys of its heading, text and button, an optional
 * argument of the text, and the key that the game is told (ingameKey).
 */
class NormalizedError(
    val title: String,
    val message: String,
    val buttonText: String,
    val messageArgs: Pair<String, String>?,
    val ingameKey: String
) : KParcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The order is title, message, buttonText, ingameKey, then both halves of messageArgs when
        // present. For example, args ("count", "3") give six strings, and no args give four.
        dest.writeStringList(listOfNotNull(title, message, buttonText, ingameKey) + (messageArgs?.toList() ?: emptyList()))
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NormalizedError> {
            override fun createFromParcel(source: Parcel): NormalizedError {
                val fields = source.createStringArrayList()!!
                // Four strings mean there are no arguments, and more rebuild the pair from the
                // fifth and sixth. ingameKey is read from the fourth slot, even though it is the
                // constructor's last parameter.
                return NormalizedError(fields[0], fields[1], fields[2], if (fields.size > 4) fields[4] to fields[5] else null, fields[3])
            }

            override fun newArray(size: Int) = arrayOfNulls<NormalizedError>(size)
        }

        /** An error key made of an HTTP status, e.g. "server_error_503"; group 1 is the status. */
        val serverErrorPattern = Regex("server_error_(\\d+)")

        /** The key's texts, or the generic ones where the strings have no heading for it (as showErrorPopup does). */
        fun fromKey(key: String) = (if (SupercellId.sharedServices.localization.getString("api_error_${key}_heading") == null) "generic" else key).let {
            // ingameKey keeps the original key even when the texts fall back. For example, key
            // "foo" with no heading gets the api_error_generic_* texts but ingameKey "foo".
            NormalizedError("api_error_${it}_heading", "api_error_${it}_description", "api_error_${it}_btn", null, key)
        }

        /** The server's error key, "server_error_<status>" for a refused status, else "generic". */
        fun from(error: Throwable): NormalizedError = when (error) {
            is ApiError -> fromKey(error.message)
            is ApiServerException -> fromKey("server_error_${error.statusCode}")
            else -> fromKey("generic")
        }
    }
}
