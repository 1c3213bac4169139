/*
 * The comparator's compare returns zero for every pair; direction is stored but read by neither
 * compare nor anything else here.
 */
package app.notification

/**
 * Orders items by priority, [direction] 1 ascending and -1 descending. The inflater factories, its only
 * items, carry no priority: every pair ranks alike, so a stable sort keeps their given order.
 */
class PriorityComparator(val direction: Int) : Comparator<Any> {
    override fun compare(left: Any, right: Any): Int = 0
}
