package holders

import app.notification.Outcome
import com.sellerex.id.util.NormalizedError
import org.json.JSONObject

/** A message to the account. */
data class IdMessage(val id: String, val title: String, val text: String, val read: Boolean) {
    constructor(json: JSONObject) : this(json.getString("id"), json.optString("title"), json.optString("text"), json.optBoolean("read"))
}

class Messages(val items: List<IdMessage>) {
    val invites: List<IdMessage> get() = items
}

/** The account's messages as last loaded, or the error of that load. */
class MessagesHolder(val outcome: Outcome<Messages, NormalizedError>)
