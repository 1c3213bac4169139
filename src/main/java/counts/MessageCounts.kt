/*
 * Counts the unread items in a holder's outcome; no value or no items gives 0.
 */
package counts

import holders.MessagesHolder

object MessageCounts {
    fun unreadCount(holder: MessagesHolder): Int = holder.outcome.valueOrNull()?.items?.count { !it.read } ?: 0
    fun count(holder: MessagesHolder): Int = unreadCount(holder)
}
