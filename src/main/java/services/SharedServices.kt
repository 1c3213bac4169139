package services

import android.content.Context
import android.text.TextUtils
import android.view.View
import api.AccountClient
import api.EventClient
import analytics.Analytics
import app.service.FriendsService
import app.notification.fail
import app.notification.success
import app.notification.then
import assets.Assets
import com.sellerex.id.IdAccount
import com.sellerex.id.IdConfiguration
import com.sellerex.id.SupercellId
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
    val notifications: Notifications get() = stored().notifications
    val sharedAccountStorage: SharedAccountStorage get() = stored().sharedAccountStorage
    private val shopItems = ShopItems(api)
    private val friends = Friends()
    private val friendsService = FriendsService(api, friends)
    val apiClient: AccountClient get() = api
    val analytics: Analytics by lazy { Analytics(context!!, "", false) }
    private var stored: Stored? = null

    /** What is kept on the device, for the context that the SDK was set up with. */
    private class Stored(val context: Context) {
        val accountStorage = AccountStorage(context)
        val sharedAccountStorage = SharedAccountStorage(context)
        val notifications = Notifications(context)
        var configurationFetched = false
        var fetchingConfiguration = false
    }

    private fun stored(): Stored {
        val context = context!!
        return stored?.takeIf { it.context === context } ?: Stored(context).also { stored = it }
    }

    fun accountStorage(): AccountStorage = stored().accountStorage

    fun shopItems(): ShopItems = shopItems

    fun friends(): Friends = friends

    fun friendsService(): FriendsService = friendsService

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
        friends.clear()
        assets.clearMemoryCache()
    }

    /** The backend's configuration for this game, handed to the entry object. */
    private fun fetchRemoteConfiguration(): Deferred<Unit> =
        api.post("/api/config/v1/configuration.get", mapOf("game" to config.game))
            .then(api::handleResponseData)
            .then { SupercellId.setRemoteConfiguration(RemoteConfiguration(it)) }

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
