/*
 * Orders Region values by name with the wrapped comparator. Values that are not Regions throw
 * ClassCastException.
 */
package app.dialog

import com.sellerex.id.util.Region

internal class RegionComparator<T>(private val comparator: Comparator<Any?>) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int = comparator.compare((o1 as Region).name, (o2 as Region).name)
}
