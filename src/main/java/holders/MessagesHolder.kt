/*
 * Parses account messages from JSON and groups them: Messages derives the unread ones from all on
 * every access, and MessagesHolder pairs the last load's result or error as one Outcome.
 */
package holders

import app.notification.Outcome
import com.sellerex.id.util.NormalizedError
import org.json.JSONObject

/** A message to the account. */
data class IdMessage(val id: String, val title: String, val text: String, val read: Boolean) {
    /**
     * The id key is required, so getString throws JSONException without it; title and text fall
     * back to empty text, and read falls back to false.
     */
    constructor(json: JSONObject) : this(json.getString("id"), json.optString("title"), json.optString("text"), json.optBoolean("read"))
}

/** The account's messages (all); items and invites are the unread ones, which the badges count. */
class Messages(val all: List<IdMessage>) {
    val items: List<IdMessage> get() = all.filter { !it.read }
    val invites: List<IdMessage> get() = items
}

/** The account's messages as last loaded, or the error of that load. */
class MessagesHolder(val outcome: Outcome<Messages, NormalizedError>)
