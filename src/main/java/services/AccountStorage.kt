/*
 * Keeps known accounts in memory as a map keyed by account ID, read once from a JSON array in
 * SharedPreferences, and writes them back only when save() runs. storeAccount changes only the
 * map, so its change is lost unless save() follows. The logged-in account is stored by ID and
 * looked up in that map at construction; an ID with no stored account reads back as null. Pending
 * login, pending registration and the tutorial flag skip the map: each setter writes JSON or a
 * marker straight to preferences through setValue, and each getter parses the stored text again.
 */
package services

import android.content.Context
import com.sellerex.id.IdAccount
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.IdPendingRegistration
import com.sellerex.id.SupercellIdAccountStorage
import org.json.JSONArray
import org.json.JSONObject

/**
 * The SDK's own account storage, used when the game gives none: the known accounts by ID, the
 * logged-in one, the pending login and registration and the tutorial flag, in SharedPreferences.
 * Only remembered accounts (and the logged-in one) outlive the process.
 */
class AccountStorage(context: Context) : SupercellIdAccountStorage {
    private val prefs = context.getSharedPreferences("IdAccountStorage", Context.MODE_PRIVATE)

    /**
     * Read once at construction. If the stored array has the same ID twice, associateBy keeps the
     * last entry.
     */
    var accountsById: Map<String, IdAccount> =
        IdAccount.parseList(JSONArray(prefs.getString(ACCOUNTS, "[]"))).associateBy { it.supercellId }
    var loggedInAccount: IdAccount? = prefs.getString(LOGGED_IN, null)?.let { accountsById[it] }

    fun maxRememberedAccounts(): Int = 5

    fun storeAccount(remember: Boolean, account: IdAccount) {
        // Replaces any account with the same ID, and the argument overwrites its rememberMe flag.
        accountsById = accountsById + (account.supercellId to account.copy(rememberMe = remember))
    }

    fun save() {
        val logged = loggedInAccount
        // Accounts that are not remembered are dropped on save unless they are logged in. For
        // example, with three accounts where one is remembered and another is logged in, two are
        // written.
        val kept = accountsById.values.filter { it.rememberMe || it.supercellId == logged?.supercellId }
        // apply() queues the write, so the prior in-memory values are what getters of this object
        // see right away.
        prefs.edit()
            .putString(ACCOUNTS, JSONArray(kept.map { it.toJsonObject() }).toString())
            .putString(LOGGED_IN, logged?.supercellId)
            .apply()
    }

    /** A raw value; null removes it. */
    fun setValue(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }

    override fun getCurrentAccount(): IdAccount? = loggedInAccount

    /**
     * Lists remembered accounts only. A logged-in account stored without remember stays in memory
     * but is left out here.
     */
    override fun getAccounts(): List<IdAccount> = accountsById.values.filter { it.rememberMe }

    override fun forgetAccount(supercellId: String, email: String?) {
        // Drops every account with that ID and, when an email is given, every account with that
        // email, so one call can remove several.
        accountsById = accountsById.filterValues { it.supercellId != supercellId && !(email != null && it.email == email) }
        // The logged-in account is cleared once its ID no longer maps to an account; save() then
        // writes both changes.
        if (loggedInAccount?.let { accountsById[it.supercellId] } == null) {
            loggedInAccount = null
        }
        save()
    }

    /**
     * The JSONObject constructor throws if the stored text is not valid JSON.
     */
    override fun getPendingLogin(): IdLoginDetails? =
        prefs.getString(PENDING_LOGIN, null)?.let { IdLoginDetails(JSONObject(it)) }

    override fun setPendingLoginWithEmail(email: String, requestSent: Boolean) =
        setValue(PENDING_LOGIN, IdLoginDetails(email, null, false, requestSent).toJSONObject().toString())

    override fun setPendingLoginWithPhone(phone: String, requestSent: Boolean) =
        setValue(PENDING_LOGIN, IdLoginDetails(null, phone, false, requestSent).toJSONObject().toString())

    override fun clearPendingLogin() = setValue(PENDING_LOGIN, null)

    override fun getPendingRegistration(): IdPendingRegistration? =
        prefs.getString(PENDING_REGISTRATION, null)?.let { IdPendingRegistration(JSONObject(it)) }

    override fun setPendingRegistrationWithEmail(email: String, acceptMarketing: Boolean) =
        setValue(PENDING_REGISTRATION, IdPendingRegistration.initWithEmail(email, acceptMarketing).toJSONObject().toString())

    override fun setPendingRegistrationWithPhone(phone: String) =
        setValue(PENDING_REGISTRATION, IdPendingRegistration.initWithPhone(phone).toJSONObject().toString())

    override fun clearPendingRegistration() = setValue(PENDING_REGISTRATION, null)

    /**
     * Only the key's presence is checked; the stored text itself is never read.
     */
    override fun isTutorialComplete(): Boolean = prefs.getString(TUTORIAL_COMPLETE, null) != null

    override fun setTutorialComplete() = setValue(TUTORIAL_COMPLETE, "true")

    private companion object {
        const val ACCOUNTS = "accounts"
        const val LOGGED_IN = "loggedInAccount"
        const val PENDING_LOGIN = "pendingLogin"
        const val PENDING_REGISTRATION = "pendingRegistration"
        /** The key clearTutorialComplete removes through setValue. */
        const val TUTORIAL_COMPLETE = "tutorialComplete"
    }
}
