package services

import analytics.Analytics
import android.content.Context
import android.text.TextUtils
import android.view.View
import api.AccountClient
import api.EventClient
import app.notification.NotificationQueue
import app.notification.fail
import app.notification.success
import app.notification.then
import app.service.FriendsService
import app.service.InvitesService
import assets.Assets
import com.sellerex.id.IdAccount
import com.sellerex.id.IdConfiguration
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
    val notifications: NotificationQueue get() = stored().notifications
    val analytics: Analytics get() = stored().analytics
    val appInfo: AppInfo get() = AppInfo(config.game, localization.isRTL)
    val gameInfo: AppInfo get() = appInfo
    val badgeCounter = BadgeCounter()
    val sharedAccountStorage: SharedAccountStorage get() = stored().sharedAccountStorage
    private val shopItems = ShopItems(api)
    private val friendRequests = FriendRequests(api)
    val friendsService = FriendsService(api)
    val inviteClient = InvitesService(shopItems)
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
        return stored?.takeIf { it.context === context } ?: Stored(context).also {
            stored = it
            friendsService.listeners.add(it.notifications)
            inviteClient.listeners.add(it.notifications)
        }
    }

    fun accountStorage(): AccountStorage = stored().accountStorage

    fun shopItems(): ShopItems = shopItems

    fun donations(): FriendRequests = friendRequests

    /**
     * Points the services at the game's configuration and account; a new account empties the
     * caches. The remote configuration is fetched once per start, and again while none is held.
     */
    fun update(config: IdConfiguration, account: IdAccount?) {
        val accountChanged = account?.supercellId != currentAccount?.supercellId ||
            account?.scidToken != currentAccount?.scidToken
        this.config = config
        currentAccount = account
        session.gameAccountToken = config.gameAccountPt
        api.configure(config.apiUrl, account?.scidToken)
        eventClient.configure(config.apiUrl, account?.scidToken)
        assets.baseUrl = config.assetsUrl
        if (accountChanged) {
            clearCaches(config, account)
            notifications.reset()
            if (!account?.scidToken.isNullOrEmpty()) {
                shopItems.load()
            }
        }
        val stored = stored()
        if (config.apiUrl.isNotEmpty() && !stored.fetchingConfiguration &&
            (!stored.configurationFetched || SupercellId.getRemoteConfiguration().version == null)) {
            stored.configurationFetched = true
            stored.fetchingConfiguration = true
            fetchRemoteConfiguration().fail { stored.fetchingConfiguration = false }
                .success { stored.fetchingConfiguration = false }
        }
    }

    fun clearCaches(config: IdConfiguration, account: IdAccount?) {
        shopItems.clear()
        friendsService.clear()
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
            val id = it.resources.getIdentifier(key, "string", it.packageName)
            if (id == 0) null else it.getString(id)
        }

        fun get(key: String): String? = getString(key)

        fun find(key: String): String? = getString(key)

        val locale: Locale get() = Locale.getDefault()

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
