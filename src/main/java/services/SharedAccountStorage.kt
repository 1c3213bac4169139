/*
 * Stores the list of accounts as one JSON string in private preferences and hands that string back
 * raw when asked by key.
 */
package services

import android.content.Context
import com.sellerex.id.IdAccount
import org.json.JSONArray

/**
 * The remembered accounts that sibling apps of this maker may ask for (the "accounts" key of the
 * shared data, see SharedDataBroadcastReceiver).
 */
class SharedAccountStorage(context: Context) {
    private val prefs = context.getSharedPreferences("IdSharedAccounts", Context.MODE_PRIVATE)

    fun setAccounts(accounts: List<IdAccount>) {
        // Replaces the whole stored list each time; nothing is merged with the list already
        // stored.
        prefs.edit().putString(ACCOUNTS, JSONArray(accounts.map { it.toJsonObject() }).toString()).apply()
    }

    /**
     * Every other key gives null, so only the accounts entry can be read through this method.
     */
    fun find(key: String): String? = if (key == ACCOUNTS) prefs.getString(ACCOUNTS, null) else null

    private companion object {
        const val ACCOUNTS = "accounts"
    }
}
