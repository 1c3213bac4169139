/*
 * Lets Kotlin Parcelable classes skip describeContents by returning 0, the value meaning the
 * contents hold no special objects such as file descriptors.
 */
package com.sellerex.id.util

import android.os.Parcelable

/** A Parcelable written in Kotlin: describeContents is 0 unless a class says otherwise. */
interface KParcelable : Parcelable {
    override fun describeContents(): Int = 0
}
