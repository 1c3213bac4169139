package app.enummap

import java.util.Date

/** Identifies a shown notification of a shop item: the item and when it was donated. */
data class NotificationKey(val id: String, val timestamp: Date?)
