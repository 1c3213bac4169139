package events

/** An in-game notification that the SDK showed, by its tag. */
class NotificationEvent(val tag: String)
