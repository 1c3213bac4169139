package data

/** A game as "<rootId>-<appId>", e.g. the inviter's application of an invite. */
data class GameInfo(val rootId: String, val appId: String)
