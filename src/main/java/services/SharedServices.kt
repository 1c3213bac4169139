/*
 * Holds the SDK's shared state for one game configuration and one account. update() reconfigures
 * the API clients, empties the caches when the account or its token changes, and may start the
 * remote configuration fetch. Device-bound pieces (account storage, analytics, notification queue)
 * sit in Stored and are created lazily for the current application context. Profile, messages and
 * friends flow in one direction: loadProfile fills the profile and friends state, then loads
 * messages, and the message result recomputes the game's badge. Stores load themselves when their
 * first listener arrives.
 */
package services

import analytics.Analytics
import android.content.Context
import android.text.TextUtils
import android.view.View
import events.NotificationEvent
import api.AccountClient
import app.enummap.FriendsState
import app.notification.Outcome
import app.state.ProfileState
import client.ProfileInfoParser
import com.sellerex.id.IdFriend
import com.sellerex.id.model.IdProfile
import com.sellerex.id.util.NormalizedError
import holders.IdMessage
import holders.Messages
import holders.MessagesHolder
import models.BalanceState
import org.json.JSONArray
import api.EventClient
import app.notification.NotificationQueue
import app.service.FriendsService
import app.notification.fail
import app.notification.success
import app.notification.then
import app.service.InvitesService
import assets.Assets
import com.sellerex.id.IdAccount
import com.sellerex.id.IdConfiguration
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.JsonKey
import java.io.File
import java.text.Collator
import java.util.Locale
import kotlinx.coroutines.Deferred

/**
 * The SDK's services for the game's configuration and the current account: API clients, caches,
 * storage, texts. update() points them at the configuration and account that the game gives.
 */
class SharedServices {
    /**
     * Read again on each access; it is null until the SDK is set up, and stored() then fails on
     * !!.
     */
    private val context: Context? get() = SupercellId.applicationContext

    var config: IdConfiguration = IdConfiguration.DEFAULT
        private set
    var currentAccount: IdAccount? = null
        private set

    val session = Session()
    val localization = Localization { context }
    val texts: Localization get() = localization
    val api = AccountClient("", null)
    val eventClient = EventClient("", null)
    val games = Games(api)
    val assets = Assets { context?.let { File(it.cacheDir, "data") } }
    /**
     * notifications, analytics and sharedAccountStorage all go through stored(), so reading them
     * needs a context.
     */
    val notifications: NotificationQueue get() = stored().notifications
    val analytics: Analytics get() = stored().analytics
    val appInfo: AppInfo get() = AppInfo(config.game, localization.isRTL)
    val gameInfo: AppInfo get() = appInfo
    val badgeCounter = BadgeCounter()
    val sharedAccountStorage: SharedAccountStorage get() = stored().sharedAccountStorage
    private val shopItems = ShopItems(api)
    private val friendRequests = FriendRequests(api)
    /**
     * The friends service reloads by calling loadProfile.
     */
    val friendsService = FriendsService(api) { loadProfile() }
    val inviteClient = InvitesService(shopItems)
    /**
     * The first listener of an empty profile store starts loadProfile.
     */
    val profileState = Store<ProfileState> { loadProfile() }
    private var profileLoad: Deferred<*>? = null
    private val balanceState = Store<BalanceState>()
    private val messagesState = Store<MessagesHolder> { loadMessages() }
    val analyticsEvents: Analytics get() = analytics
    val images: Assets get() = assets
    val apiClient: AccountClient get() = api
    private var stored: Stored? = null
    val features = Features()

    /** The SDK's features as the game's and the remote configuration set them. */
    inner class Features {
        val socialFeatureEnabled: Boolean
            get() = config.socialFeatureEnabled && !SupercellId.getRemoteConfiguration().isEnabled(JsonKey.DISABLE_SOCIAL_FEATURE)
    }

    /** What is kept on the device, for the context that the SDK was set up with. */
    private class Stored(val context: Context) {
        val accountStorage = AccountStorage(context)
        val sharedAccountStorage = SharedAccountStorage(context)
        val analytics = Analytics(context, "", false)
        val notifications = NotificationQueue(context)
        var configurationFetched = false
        var fetchingConfiguration = false
    }

    private fun stored(): Stored {
        val context = context!!
        // A new Stored is made whenever the context is a different object (identity, not equals).
        // Its notification queue is then registered with the friends and invite services.
        return stored?.takeIf { it.context === context } ?: Stored(context).also {
            stored = it
            friendsService.listeners.add(it.notifications)
            inviteClient.listeners.add(it.notifications)
        }
    }

    fun accountStorage(): AccountStorage = stored().accountStorage

    fun shopItems(): ShopItems = shopItems

    fun friends(): FriendsService = friendsService
    fun friendsState(): FriendsService = friendsService
    fun profileState(): Store<ProfileState> = profileState
    fun profile(): Store<ProfileState> = profileState
    fun balanceState(): Store<BalanceState> = balanceState
    fun messagesState(): Store<MessagesHolder> = messagesState
    fun invites(): Store<MessagesHolder> = messagesState

    fun scid(): String? = currentAccount?.supercellId
    fun defaultName(): String = scid().orEmpty()

    /** The e-mail address that the account logged in with. */
    val email: String? get() = currentAccount?.email

    /** The friend requests that wait for the account's answer. */
    fun pendingInvites(): Int = friendsService.value?.valueOrNull()?.requests?.size ?: 0

    /**
     * Loads the profile with its friends and received requests; the game is told of the profile
     * and of the badge.
     */
    fun loadProfile() {
        // Only one profile load runs at a time; a call during an active load is dropped, not
        // queued.
        if (profileLoad?.isActive == true) return
        profileLoad = profileInfo().success { (profile, state) ->
            profileState.set(ProfileState(profile))
            friendsService.friends = state.friendEntries
            // Friends state is set before loadMessages runs, so the badge computed after messages
            // load counts the fresh requests.
            friendsService.set(Outcome.Success(state))
            // The avatar image is used when present, otherwise the image URL.
            SupercellId.setProfile(profile.name, profile.avatarImage ?: profile.imageURL, 0)
            loadMessages()
        }.fail { friendsService.set(Outcome.Failure(NormalizedError.from(it))) }
    }

    fun profileInfo(): Deferred<Pair<IdProfile, FriendsState>> = api.post("/api/social/v1/profile.info")
        .then(api::handleResponseData)
        .then { data ->
            val requests = data.optJSONArray("requests") ?: JSONArray()
            // A missing requests array gives an empty list, and entries that are not objects are
            // skipped. A missing profile object makes getJSONObject throw.
            IdProfile(data.getJSONObject("profile")) to FriendsState(ProfileInfoParser(data),
                (0 until requests.length()).mapNotNull { requests.optJSONObject(it)?.let(IdFriend::fromJsonObject) }, emptyList())
        }

    /** Sets the profile's name or avatar (null keeps it); the profile is loaded again. */
    fun updateProfile(name: String?, avatarImage: String?): Deferred<Unit> =
        api.post("/api/social/v1/profile.update", listOfNotNull(name?.let { "name" to it }, avatarImage?.let { "avatarImage" to it }).toMap())
            .then(api::handleResponseData)
            .then { loadProfile() }

    fun loadMessages() {
        // A reply without a messages array makes getJSONArray throw, which sets the failure
        // outcome.
        api.post("/api/account/messages.list").then(api::handleResponseData)
            .then { data -> data.getJSONArray("messages").let { list -> (0 until list.length()).map { IdMessage(list.getJSONObject(it)) } } }
            .success { messagesState.set(MessagesHolder(Outcome.Success(Messages(it)))); updateBadge(it) }
            .fail { messagesState.set(MessagesHolder(Outcome.Failure(NormalizedError.from(it)))) }
    }

    /** Marks the messages read; they are loaded again. */
    fun readMessages(ids: List<String>): Deferred<Unit> =
        api.post("/api/account/messages.read", mapOf("ids" to ids.joinToString(",")))
            .then(api::handleResponseData)
            .then { loadMessages() }

    /** The game's badge: received friend requests and unread messages. */
    private fun updateBadge(messages: List<IdMessage>? = messagesState.value?.outcome?.valueOrNull()?.items) {
        // For example, 2 pending requests and 3 messages of which 1 is read give a count of 4.
        val count = pendingInvites() + (messages?.count { !it.read } ?: 0)
        // The first argument is true when the count is zero.
        SupercellId.setNotificationBadge(count == 0, count)
    }

    fun donations(): FriendRequests = friendRequests

    fun friendsService(): FriendsService = friendsService

    val localizer: Localization get() = localization
    private val notificationStore = Store<NotificationEvent>()
    fun profileStore(): Store<ProfileState> = profileState
    val pendingAccountBindingPromise: Store<ProfileState> get() = profileState
    val friendsPromise: FriendsService get() = friendsService
    fun linkedAccountsStore(): FriendsService = friendsService
    /** The in-game notifications as they come (nothing sets it yet). */
    fun notificationStore(): Store<NotificationEvent> = notificationStore

    /** The game's friends who have an account but are not the account's friends yet. */
    fun ingameFriendsNotificationCount(): Int {
        val known = friendsService.friends.orEmpty().map { it.supercellId }.toSet()
        // Counts in-game friends who have an ID, are not already friends and are not the current
        // account. For example, with 5 in-game friends, one lacking an ID, one already a friend
        // and one being the account itself, the count is 2.
        return SupercellId.ingameFriends.count { it.supercellId != null && it.supercellId !in known && it.supercellId != scid() }
    }

    val gameNames = GameNames { context }

    /** The game's name as the device shows it. */
    class GameNames(private val context: () -> Context?) {
        fun gameLocalizedName(callback: (String) -> Unit) {
            // Nothing is called back while there is no context.
            context()?.let { callback(it.applicationInfo.loadLabel(it.packageManager).toString()) }
        }
    }

    /**
     * Points the services at the game's configuration and account; a new account empties the
     * caches. The remote configuration is fetched once per start, and again while none is held.
     */
    fun update(config: IdConfiguration, account: IdAccount?) {
        // A token change alone counts as a new account; for example, the same ID with a refreshed
        // token still empties the caches.
        val accountChanged = account?.supercellId != currentAccount?.supercellId ||
            account?.scidToken != currentAccount?.scidToken
        this.config = config
        currentAccount = account
        session.gameAccountToken = config.gameAccountPt
        // The clients are configured before the caches are cleared and the shop items are loaded,
        // so that load uses the new URL and token.
        api.configure(config.apiUrl, account?.scidToken)
        eventClient.configure(config.apiUrl, account?.scidToken)
        assets.baseUrl = config.assetsUrl
        if (accountChanged) {
            clearCaches(config, account)
            // notifications goes through stored(), so this needs a context.
            notifications.reset()
            // Shop items are loaded only when a token is present.
            if (!account?.scidToken.isNullOrEmpty()) {
                shopItems.load()
            }
        }
        val stored = stored()
        // Fetches only with an API URL and no fetch in flight, and then only on the first update
        // for this Stored or while no configuration version is held. A new Stored, made for a new
        // context, starts over.
        if (config.apiUrl.isNotEmpty() && !stored.fetchingConfiguration &&
            (!stored.configurationFetched || SupercellId.getRemoteConfiguration().version == null)) {
            // Both flags are set before the request, so another update during the fetch does not
            // start a second one.
            stored.configurationFetched = true
            stored.fetchingConfiguration = true
            fetchRemoteConfiguration().fail { stored.fetchingConfiguration = false }
                .success { stored.fetchingConfiguration = false }
        }
    }

    /**
     * Only in-memory state is emptied; account storage and files on disk are left as they are.
     */
    fun clearCaches(config: IdConfiguration, account: IdAccount?) {
        shopItems.clear()
        friendsService.clear()
        profileState.set(null)
        messagesState.set(null)
        assets.clearMemoryCache()
    }

    /** The backend's configuration for this game, handed to the entry object. */
    private fun fetchRemoteConfiguration(): Deferred<Unit> =
        api.post("/api/config/v1/configuration.get", mapOf("game" to config.game))
            .then(api::handleResponseData)
            .then { SupercellId.setRemoteConfiguration(RemoteConfiguration(it)) }

    /** Whether an account is logged in to the SDK. */
    fun isConnected() = !currentAccount?.scidToken.isNullOrEmpty()

    val isLoggedIn: Boolean get() = isConnected()

    /** The game, as the friends' game accounts name it. */
    class AppInfo(val app: String, val isRTL: Boolean) {
        val game: String get() = app
    }

    /** The friend requests that the game's badge counts. */
    class BadgeCounter {
        var count = 0
            private set

        fun update(delta: Int) {
            // Clamped at zero; for example, a count of 1 updated by -3 becomes 0, and the badge is
            // reported empty.
            count = maxOf(0, count + delta)
            SupercellId.setNotificationBadge(count == 0, count)
        }
    }

    class Session {
        val locale: Locale get() = Locale.getDefault()
        var gameAccountToken: String? = null
    }

    /** The SDK's texts: string resources by name. */
    class Localization(private val context: () -> Context?) {
        fun getString(key: String): String? = context()?.let {
            // getIdentifier returns 0 when no string resource has that name; that case becomes
            // null.
            val id = it.resources.getIdentifier(key, "string", it.packageName)
            if (id == 0) null else it.getString(id)
        }

        fun get(key: String): String? = getString(key)

        fun find(key: String): String? = getString(key)

        fun localize(key: String): String? = getString(key)

        val locale: Locale get() = Locale.getDefault()

        /** All texts by key: those of the user's language (current) and the default ones (fallback). */
        val texts: Texts
            get() {
                val resources = context()?.resources ?: return Texts(emptyMap(), emptyMap())
                // Reads every R.string field by reflection, so current and fallback are the same
                // map, both resolved for the current resource configuration.
                val all = R.string::class.java.fields.associate { it.name to resources.getString(it.getInt(null)) }
                return Texts(all, all)
            }

        class Texts(val current: Map<String, String>, val fallback: Map<String, String>)

        /** Sorts texts as the user's language does. */
        val collator: Collator get() = Collator.getInstance(locale)

        /** The texts run right to left. */
        val isRTL: Boolean get() = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL
    }

    /** The games that the current account is connected to, by name. */
    class Games(private val client: AccountClient) {
        fun connectedGames(): Deferred<Array<String>> =
            client.getAccountInfo().then { it.connectedSystems.toTypedArray() }
    }
}
