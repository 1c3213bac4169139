/*
 * Holds a start and end date pair, parcelled as two epoch-millisecond longs in start-then-end
 * order, with value equality and a hash over both dates.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import java.util.Date

class IdSeason(val start: Date, val end: Date) : KParcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(start.time)
        dest.writeLong(end.time)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<IdSeason> {
        /**
         * Reads start before end, mirroring writeToParcel; changing the order on only one side
         * would swap the dates.
         */
        override fun createFromParcel(source: Parcel): IdSeason {
            val start = Date(source.readLong())
            val end = Date(source.readLong())
            return IdSeason(start, end)
        }

        override fun newArray(size: Int) = arrayOfNulls<IdSeason?>(size)
    }

    override fun equals(other: Any?) = this === other || (
        other is IdSeason
        && start == other.start
        && end == other.end)

    /**
     * Since the first multiply acts on 0, the result is start.hashCode()*31 + end.hashCode().
     */
    override fun hashCode(): Int {
        var result = 0

        result *= 31
        result += start.hashCode()

        result *= 31
        result += end.hashCode()

        return result
    }

    override fun toString() = "IdSeason(start=$start, end=$end)"
}
