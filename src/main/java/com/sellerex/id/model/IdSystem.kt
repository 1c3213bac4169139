/*
 * Describes a game system entry with its store link, deep links and an optional season window, and
 * serialises it to both JSON and an Android Parcel. The JSON constructor and toJson use the same
 * keys, so toJson output can be read back by that constructor, and optional fields are left out
 * when null. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them. Localized names are looked up on every access from shared texts, keyed by the system name.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.SupercellId
import com.sellerex.id.util.KParcelable
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

private const val SYSTEM_KEY = "system"
private const val IS_NEW_KEY = "new"
private const val APP_STORE_LINKS_KEY = "appStoreLinks"

private const val ANDROID_LINK_KEY = "android"
private const val DEEP_LINK_KEY = "deeplink"
private const val SEASON_KEY = "season"
private const val START_TIME_KEY = "startTime"
private const val END_TIME_KEY = "endTime"

data class IdSystem(
    val name: String,
    val isNew: Boolean,
    val appStoreLink: String?,
    val deepLink: String?,
    val seasonPassDeepLink: String?,
    val season: IdSeason?,
) : KParcelable {
    /**
     * Only the system key is required. isNew defaults to false when absent or not a Boolean, and
     * the link fields become null when absent or not strings. When a season object is present,
     * startTime and endTime must both be present as epoch-millisecond numbers, or a JSONException
     * is thrown.
     */
    @Throws(JSONException::class)
    constructor(obj: JSONObject) : this(
            name = obj.getString(SYSTEM_KEY),
            isNew = obj.opt(IS_NEW_KEY) as? Boolean ?: false,
            appStoreLink = obj.optJSONObject(APP_STORE_LINKS_KEY)?.opt(ANDROID_LINK_KEY) as? String,
            deepLink = obj.opt(DEEP_LINK_KEY) as? String,
            seasonPassDeepLink = obj.opt("seasonPassDeeplink") as? String,
            season = obj.optJSONObject(SEASON_KEY)?.let {
                IdSeason(
                        start = Date(it.getLong(START_TIME_KEY)),
                        end = Date(it.getLong(END_TIME_KEY)),
                )
            }
    )

    /**
     * Field order must mirror writeToParcel. isNew is stored as an int, and any non-zero value
     * reads as true.
     */
    constructor(parcel: Parcel) : this(
            name = parcel.readString()!!,
            isNew = parcel.readInt() != 0,
            appStoreLink = parcel.readString(),
            deepLink = parcel.readString(),
            seasonPassDeepLink = parcel.readString(),
            season = parcel.readParcelable(IdSeason::class.java.classLoader),
    )

    /**
     * Falls back to the raw name when no text exists; for example, name "foo" looks up
     * "game_name_foo".
     */
    val localizedName: String
        get() = SupercellId.sharedServices.texts.get("game_name_$name") ?: name
    /**
     * Uses the same key, but through find, and gives an empty string instead of the raw name when
     * nothing is found.
     */
    val localizedNameOrEmpty: String
        get() = SupercellId.sharedServices.texts.find("game_name_$name") ?: ""

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val obj = JSONObject()
        obj.put(SYSTEM_KEY, name)
        obj.put(IS_NEW_KEY, isNew)
        // The Android link is nested under appStoreLinks to match what the JSON constructor reads,
        // and no nested object is written when the link is null.
        appStoreLink?.let {
            obj.put(APP_STORE_LINKS_KEY, JSONObject().apply {
                put(ANDROID_LINK_KEY, it)
            })
        }
        // putOpt skips null values, so an absent optional field produces no key at all.
        obj.putOpt(DEEP_LINK_KEY, deepLink)
        obj.putOpt("seasonPassDeeplink", seasonPassDeepLink)
        // Season bounds are written as epoch milliseconds, the same unit the constructor passes to
        // Date.
        obj.putOpt(SEASON_KEY, season?.let {
            JSONObject().apply {
                put(START_TIME_KEY, it.start.time)
                put(END_TIME_KEY, it.end.time)
            }
        })

        return obj
    }

    /**
     * The write order is the read order of the Parcel constructor, so a new field must go at the
     * same position in both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeInt(if (isNew) 1 else 0)
        dest.writeString(appStoreLink)
        dest.writeString(deepLink)
        dest.writeString(seasonPassDeepLink)
        dest.writeParcelable(season, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IdSystem> = object : Parcelable.Creator<IdSystem> {
            override fun createFromParcel(source: Parcel): IdSystem = IdSystem(source)

            override fun newArray(size: Int): Array<IdSystem?> = arrayOfNulls(size)
        }
    }
}
