/*
 * Acts as the single entry point between a host game and the in-app account and social UI. The
 * host calls setupWithDelegate first, which stores a weak application context and the delegate,
 * and many methods then skip their work or return a default while that context is gone. Requests
 * come in from the host (present, handleNotification, shop and friends calls) and results go back
 * out through the delegate, usually only if the logged-in account's token still matches the one
 * captured when the request began. Shared state is a lazily built SharedServices, a remote
 * configuration cached in memory and persisted in shared preferences, one pending account-binding
 * promise and a count of open windows. Account bookkeeping goes to internal storage unless an
 * external storage was passed at setup.
 */
package com.sellerex.id

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.UrlQuerySanitizer
import android.telephony.TelephonyManager
import android.util.Base64
import android.util.TypedValue
import assets.AssetThemeSource
import assets.ManifestFailed
import assets.ManifestLoaded
import caches.ClaimedItemsHandler
import caches.CompletedClaimHandler
import caches.FriendsChangeListener
import caches.FriendsChangeNotifier
import caches.FriendsMapper
import caches.ProfileInfoHandler
import caches.clearDataCache
import caches.clearImageCache
import client.ClaimItemsParser
import client.ClaimItemsTransform
import client.ClaimTokenMapper
import client.CompleteClaimParser
import client.CompleteClaimTransform
import client.ProfileInfoParser
import client.ProfileInfoTransform
import com.sellerex.id.api.ApiError
import com.sellerex.id.model.IdShopItem as ShopItem
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.JsonKey
import com.sellerex.id.util.NormalizedError
import data.GameInfo
import app.enummap.Donations
import app.enummap.AvatarImage as ProfileImage
import app.errordialog.ErrorDialog
import display.Dimensions
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.invites.MuteInvitesDialog
import services.AvatarConfigHandler
import services.DefaultThemeLoader
import services.ImageDataFailure
import services.ImageDataSuccess
import app.dispatch.ImageLoader
import services.RemoteConfiguration
import services.SharedServices
import services.ThemeLoadingFlag
import app.notification.fail as onFailure
import services.onFailureUi
import app.notification.success as onSuccess
import app.notification.successUi as onSuccessUi
import app.notification.MainThread.runOnMainThread
import app.notification.then
import theme.ThemeConfig
import java.lang.ref.WeakReference
import java.text.ParseException
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.WeakHashMap

object SupercellId {

    /**
     * Receives the maintenance and social-feature flags; a listener gets both values once when it
     * is added and again on every setRemoteConfiguration, whether or not they changed.
     */
    interface ConfigurationListener {
        fun onSocialFeatureDisabledChanged(disable: Boolean)
        fun onMaintenanceChanged(maintenance: Boolean)
    }

    /**
     * Holds the application context weakly so the singleton does not keep it alive; once it has
     * been collected, the context-guarded methods below quietly skip their work.
     */
    private var weakContext: WeakReference<Context>? = null
    /**
     * SharedServices is built on first access through getSharedServices or sharedServices, not
     * when the object itself loads.
     */
    private val sharedServicesHolder = lazy { SharedServices() }
    private var delegate: SupercellIdDelegate? = null
    private var online = false

    /**
     * Exists only while no versioned configuration is available; every caller of
     * getRemoteConfigurationPromise shares this one instance, and setRemoteConfiguration completes
     * and clears it.
     */
    private var pendingRemoteConfigPromise: CompletableDeferred<RemoteConfiguration>? = null
    /**
     * In-memory copy of the configuration; null means the next getRemoteConfiguration call reloads
     * it from shared preferences.
     */
    private var cachedRemoteConfiguration: RemoteConfiguration? = null

    val versionString: String
    /**
     * Count of window clients started but not yet stopped; the asset memory cache is loaded on the
     * 0 to 1 step and cleared on the 1 to 0 step.
     */
    private var windowClientCount = 0
    /**
     * Used as a weak set: the only value ever stored is 0, and a listener that is no longer
     * referenced elsewhere drops out without removeConfigurationListener being called.
     */
    private val configurationListeners = WeakHashMap<ConfigurationListener, Int>()

    internal fun getSharedServices(): SharedServices {
        return sharedServicesHolder.value
    }

    /**
     * Public view of the same lazily created instance that getSharedServices returns.
     */
    val sharedServices: SharedServices
        get() = sharedServicesHolder.value

    internal val applicationContext: Context?
        get() = weakContext?.get()

    /**
     * True once setupWithDelegate has run; only the WeakReference itself is checked, so the
     * context it points to may already have been collected.
     */
    internal fun isInitialized(): Boolean {
        return weakContext != null && delegate != null
    }

    /** The remote configuration as last received, or as stored by the previous start. */
    val remoteConfiguration: RemoteConfiguration
        get() = getRemoteConfiguration()

    /**
     * Loads the configuration once and caches it: from the stored JSON when a context exists, else
     * from null. Malformed stored JSON is swallowed and also gives RemoteConfiguration(null). The
     * empty result is cached as well, so a call made before setup keeps returning it until
     * setRemoteConfiguration replaces it or clearRemoteConfiguration resets the cache.
     */
    internal fun getRemoteConfiguration(): RemoteConfiguration {
        if (cachedRemoteConfiguration == null) {
            val context = weakContext?.get()
            cachedRemoteConfiguration = if (context != null) {
                val prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                val config = prefs.getString("storedConfiguration", null)

                var obj: JSONObject? = null
                if (config != null) {
                    try {
                        obj = JSONObject(config)
                    } catch (e: JSONException) {}
                }

                RemoteConfiguration(obj)
            } else {
                RemoteConfiguration(null)
            }
        }
        // The elvis branch only satisfies the nullable var type; the assignment above has already
        // filled the cache.
        return cachedRemoteConfiguration ?: RemoteConfiguration(null)
    }

    /**
     * A configuration with a non-null version counts as received and comes back as an already
     * completed Deferred. Otherwise all callers get the same pending Deferred, created on first
     * need, which stays open until setRemoteConfiguration supplies a value.
     */
    internal fun getRemoteConfigurationPromise(): Deferred<RemoteConfiguration> {
        val configuration = getRemoteConfiguration()
        if (configuration.version != null) {
            return CompletableDeferred(configuration)
        }

        return pendingRemoteConfigPromise ?: CompletableDeferred<RemoteConfiguration>().also { pendingRemoteConfigPromise = it }
    }

    /**
     * The cache is set before the pending promise completes, so code resumed by that promise that
     * reads getRemoteConfiguration sees the new value, not the old one.
     */
    internal fun setRemoteConfiguration(value: RemoteConfiguration) {
        cachedRemoteConfiguration = value

        pendingRemoteConfigPromise?.complete(value)
        pendingRemoteConfigPromise = null

        // Notified under the same lock that add and remove take, so the map is not changed during
        // the loop; each listener gets both flags even if neither changed.
        synchronized(configurationListeners) {
            for ((listener, _) in configurationListeners) {
                listener.onMaintenanceChanged(value.isEnabled(JsonKey.MAINTENANCE))
                listener.onSocialFeatureDisabledChanged(value.isEnabled(JsonKey.DISABLE_SOCIAL_FEATURE))
            }
        }

        // Cache lifetimes for shop items and friends are taken from the configuration on every
        // update.
        getSharedServices().shopItems().lifetime = value.getLong(JsonKey.SHOP_ITEMS_CACHE_LIFETIME)
        getSharedServices().friendsService.lifetime = value.getLong(JsonKey.FRIENDS_CACHE_LIFETIME)

        // Persisted as JSON text under storedConfiguration so the next start can read it back in
        // getRemoteConfiguration; apply writes to disk asynchronously.
        weakContext?.get()?.let {context ->
            val prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)

            with (prefs.edit()) {
                putString("storedConfiguration", cachedRemoteConfiguration?.toString())
                apply()
            }
        }
    }

    /**
     * Drops both the stored copy and the in-memory cache, but only while the context is alive;
     * without a context neither is touched.
     */
    fun clearRemoteConfiguration() {
        weakContext?.get()?.let {context ->
            cachedRemoteConfiguration = null
            val prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)

            with (prefs.edit()) {
                remove("storedConfiguration")
                apply()
            }
        }
    }

    /**
     * Delegate-backed queries like this one answer false when no delegate has been set.
     */
    internal val isPersonalisedOffersEnabled: Boolean get() {
        return delegate?.isPersonalisedOffersEnabled() ?: false
    }

    fun isIngameFriendsEnabled(): Boolean {
        return delegate?.isIngameFriendsEnabled() ?: false
    }

    internal fun isSelfHelpPortalAvailable(): Boolean {
        return delegate?.isSelfHelpPortalAvailable() ?: false
    }

    internal fun openSelfHelpPortal() {
        delegate?.openSelfHelpPortal()
    }

    /**
     * Null when no delegate is set or the delegate supplies no activity.
     */
    val presentingActivity: Activity?
        get() {
            return delegate?.presentingActivity()
        }

    /**
     * Must run before the other entry points. It stores the application context of the given
     * context (not the context itself) weakly, the delegate and an optional external account
     * storage, then installs the theme configuration. Leaving accountStorage null makes
     * useInternalAccountStorage true.
     */
    fun setupWithDelegate(
            context: Context,
            delegate: SupercellIdDelegate,
            accountStorage: SupercellIdAccountStorage? = null) {

        this.weakContext = WeakReference(context.applicationContext)
        this.delegate = delegate
        this.externalAccountStorage = accountStorage
        // Theme sources are given in order, and ThemeConfig receives a read-only copy of the list
        // through toList.
        val loaders = arrayListOf(
                AssetThemeSource(),
                ThemeLoadingFlag.HOME_OVERRIDE_COLORS,
                DefaultThemeLoader(0)
        )
        ThemeConfig.current = ThemeConfig(
                loaders.toList(),
                true,
                true,
                false,
                null
        )

        // Converts 1 dp to pixels, which is the display density: 1.0 on a 160 dpi screen, 2.0 on a
        // 320 dpi screen.
        Dimensions.density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f,
                context.applicationContext.resources.displayMetrics)
    }

    /**
     * Refreshes shared services and starts a background asset manifest download, at most one
     * attempt per five minutes; without a live context it does nothing. The callback passed to the
     * handlers is empty, so callers get no signal when loading ends.
     */
    fun preload() {
        val weakContext = this.weakContext
        weakContext?.get()?.let { _ ->
            this.updateSharedServices()

            val assets = this.getSharedServices().assets
            val cb: (Boolean) -> Unit = { }
            val currentTime = Calendar.getInstance().time
            // Example: a last fetch at t = 1,000,000 ms allows the next at 1,300,000 ms; a call at
            // 1,200,000 ms returns early and leaves lastManifestFetch unchanged.
            assets.lastManifestFetch?.let {timeOfLastBackgroundFetch ->
                // the manifest is fetched at most once every five minutes
                val nextFetchAllowed = Date(
                        timeOfLastBackgroundFetch.time + 1000 * 60 * 5)
                if (currentTime.before(nextFetchAllowed)) {
                    cb(false)
                    return
                }
            }
            // The timestamp is recorded before the download starts, so repeated calls within the
            // window are turned away even while a download is still running.
            assets.lastManifestFetch = currentTime
            // Trailing slashes are trimmed, so base URLs ending in 'cdn/assets/' and 'cdn/assets'
            // both give 'cdn/assets/AssetManifest.json'.
            val manifestUrl: String = assets.baseUrl.trimEnd('/') + "/AssetManifest.json"

            // The download runs on the IO dispatcher; the success and failure handlers are
            // attached to the returned Deferred.
            GlobalScope.async(Dispatchers.IO) { assets.downloadManifest(manifestUrl) }.apply {
                onSuccess(ManifestLoaded(cb))
                onFailure(ManifestFailed(assets, cb))
            }
        }
    }

    /**
     * In internal mode, records the login first: the account id is the scid claim in the token
     * payload, and nothing is stored unless the token is non-empty, an email or phone is given and
     * that claim is a non-empty string. The delegate is informed in both modes.
     */
    internal fun loadAccount(email: String?, phone: String?, scidToken: String, rememberMe: Boolean) {
        if (useInternalAccountStorage) {
            val accountStorage = getSharedServices().accountStorage()

            if (scidToken.isNotEmpty() && (!email.isNullOrEmpty() || !phone.isNullOrEmpty())) {
                // Takes the middle dot-separated segment, the payload of a JWT, and decodes it as
                // URL-safe Base64 JSON; for 'h.p.s' it decodes 'p'. A token with no dot gives
                // null, and any decoding or JSON error is caught and also gives null.
                val body = try {
                    scidToken.split('.').getOrNull(1)?.let {it ->
                        JSONObject(String(Base64.decode(it, Base64.URL_SAFE), Charsets.UTF_8))
                    }
                } catch (e: Exception) { null }

                val scid = body?.opt("scid") as? String
                if (!scid.isNullOrEmpty()) {
                    val account = accountStorage.accountsById[scid]
                    if (account == null) {
                        // A new account is remembered only while there is room: with a limit of 5
                        // and 5 accounts already stored, remember is false even if rememberMe is
                        // true.
                        val remember = rememberMe && accountStorage.accountsById.size < accountStorage.maxRememberedAccounts()
                        val newAccount = IdAccount(scid, email, phone, null, scidToken, null, remember)
                        accountStorage.loggedInAccount = newAccount
                        accountStorage.storeAccount(remember, newAccount)
                    } else {
                        // An existing entry keeps its stored email or phone when the new value is
                        // null, loses any stored error and takes the fresh token.
                        val updatedAccount = account.copy(
                                supercellId = scid,
                                email = if (email != null) email else account.email,
                                phone = if (phone != null) phone else account.phone,
                                scidToken = scidToken,
                                error = null,
                                rememberMe = rememberMe)
                        accountStorage.loggedInAccount = updatedAccount
                        accountStorage.storeAccount(rememberMe, updatedAccount)
                    }
                    // Saved once, after the in-memory update.
                    accountStorage.save()
                }
            }

            // The delegate is told after storage is saved, and only in this internal branch are
            // the open windows closed afterwards.
            delegate?.loadAccount(email, phone, scidToken, rememberMe)
            closeAllWindows()
        } else {
            delegate?.loadAccount(email, phone, scidToken, rememberMe)
        }
    }

    /**
     * Does the same storage update as loadAccount, but it checks only that the scid claim is a
     * non-null string, with no emptiness checks on the inputs. In both storage modes it then
     * completes the pending binding promise with the game token through accountBound(token).
     */
    fun accountBound(token: String, scidToken: String, email: String?, phone: String?, rememberMe: Boolean) {
        if (useInternalAccountStorage) {
            val accountStorage = getSharedServices().accountStorage()

            val body = try {
                scidToken.split('.').getOrNull(1)?.let {it ->
                    JSONObject(String(Base64.decode(it, Base64.URL_SAFE), Charsets.UTF_8))
                }
            } catch (e: Exception) { null }

            val scid = body?.opt("scid") as? String
            if (scid != null) {
                val account = accountStorage.accountsById[scid]
                if (account == null) {
                    val remember = rememberMe && accountStorage.accountsById.size < accountStorage.maxRememberedAccounts()
                    val newAccount = IdAccount(scid, email, phone, null, scidToken, null, remember)
                    accountStorage.loggedInAccount = newAccount
                    accountStorage.storeAccount(remember, newAccount)
                } else {
                    val updatedAccount = account.copy(
                            supercellId = scid,
                            email = email ?: account.email,
                            phone = phone ?: account.phone,
                            scidToken = scidToken,
                            error = null,
                            rememberMe = rememberMe)
                    accountStorage.loggedInAccount = updatedAccount
                    accountStorage.storeAccount(rememberMe, updatedAccount)
                }
                accountStorage.save()
            }
        }

        accountBound(token)
    }

    /**
     * Binds the current logged in user with the game's account.
     * @param token Game account token.
     * @param scidToken Supercell ID token of the account.
     * @return Promise completed once the binding finishes.
     */
    internal fun bindAccount(token: String, scidToken: String, email: String?, phone: String?, rememberMe: Boolean): Deferred<String> {
        // Each call replaces the stored binding promise, so only the latest bind is settled by
        // accountBound, accountBindingFailed or accountAlreadyBound.
        val promise = CompletableDeferred<String>()
        pendingAccountBindingPromise = promise

        if (useInternalAccountStorage) {
            getSharedServices().accountStorage()
            var canBind = false
            // Internal mode checks locally before the delegate is involved: both tokens non-empty,
            // an email or phone present and a non-empty scid claim in the payload. If any check
            // fails, the promise fails at once through accountBindingFailed and the delegate is
            // never called.
            if (token.isNotEmpty() && scidToken.isNotEmpty() && (!email.isNullOrEmpty() || !phone.isNullOrEmpty())) {
                val body = try {
                    scidToken.split('.').getOrNull(1)?.let {jwt ->
                        JSONObject(String(Base64.decode(jwt, Base64.URL_SAFE), Charsets.UTF_8))
                    }
                } catch (e: Exception) { null }

                val scid = body?.opt("scid") as? String
                if (!scid.isNullOrEmpty()) {
                    canBind = true
                }
            }

            if (!canBind) {
                accountBindingFailed()
                return promise
            }
        }

        // From here the promise stays pending until one of the three completion methods is called.
        delegate?.bindAccount(token, scidToken, email, phone, rememberMe)
        return promise
    }

    /**
     * Handles a notification opened by the user.
     * @param notificationToken JWT carrying the notification payload.
     */
    fun handleNotification(activity: Activity, notificationToken: String) {
        // Parses a JWT-style token into a typed notification and hands it to the notification
        // service. Nothing happens without a live context, or when both web-socket flags are on. A
        // missing or mistyped required field makes the notification null; the service is still
        // registered, but nothing is handled.
        val weakContext = this.weakContext
        weakContext?.get()?.let {_ ->
            if (getRemoteConfiguration().isEnabled(JsonKey.WEB_SOCKET_ENABLED) &&
                    getRemoteConfiguration().isEnabled(JsonKey.WEB_SOCKET_NOTIFICATIONS_ENABLED)) {
                return@let
            }

            this.updateSharedServices()
            val notificationService = getSharedServices().notifications
            val body = try {
                notificationToken.split('.').getOrNull(1)?.let {jwt ->
                    JSONObject(String(Base64.decode(jwt, Base64.URL_SAFE), Charsets.UTF_8))
                }
            } catch (e: Exception) { null }

            // The type is payload.type and the per-type fields are payload.data, while pid and the
            // timing claims are read from the token body itself.
            val item = body?.optJSONObject("payload")
            val typeStr = item?.opt("type") as? String

            val notification: Donations? = if (body == null || item == null || typeStr == null)
                null
            else {
                // Upper-cased with Locale.US so matching against the constants below does not
                // depend on the device locale; 'friend_removed' matches FRIEND_REMOVED.
                val type = typeStr.uppercase(Locale.US)
                val data = item.optJSONObject("data")
                if (data == null)
                    null
                else {
                    val pid = body.opt("pid") as? String
                    val aid = body.opt("") as? String
                    if (pid == null && aid == null)
                        null
                    else {
                        val iat = body.opt("")
                                .let {
                                    when (it) {
                                        is Int -> it.toLong()
                                        is Long -> it
                                        else -> null
                                    }
                                }
                                ?.let { Date(it * 1000) }
                                ?: Date()
                        // Timestamps are seconds since the epoch and are multiplied by 1000 for
                        // Date: exp = 1000 becomes Date(1,000,000 ms). Values that are neither Int
                        // nor Long, such as missing fields, strings or doubles, take the fallback.
                        val exp = body.opt("exp")
                                .let {
                                    when (it) {
                                        is Int -> it.toLong()
                                        is Long -> it
                                        else -> null
                                    }
                                }
                                ?.let { Date(it * 1000) }
                                ?: Date().apply {
                                    // Without a usable exp claim the notification expires
                                    // 86,400,000 ms (24 hours) after parsing.
                                    time += (24 * 60 * 60 * 1000) // 24 hours
                                }
                        // notBefore is read from the payload, not the token body, and defaults to
                        // now, so the notification is eligible at once.
                        val nbf = item.opt("notBefore")
                                .let {
                                    when (it) {
                                        is Int -> it.toLong()
                                        is Long -> it
                                        else -> null
                                    }
                                }
                                ?.let { Date(it * 1000) }
                                ?: Date()

                        // Id and timing metadata attached to every notification type below.
                        val notificationMeta = Donations.NotificationData(pid, aid, iat, exp, nbf)

                        // Each branch gives null when a required field is missing or not a String;
                        // fields read with as? are optional. FRIEND_REQUEST_ACCEPTED is null when
                        // IdFriend.fromJsonObject returns null. PROMOTION requires every key it
                        // reads except bgImageKey, PROMOTION_V1 every key except bgImageUrl, and
                        // CUSTOM every key except buttonKey and gameIconKey, since buttonKey goes
                        // through a plain let rather than ?.let. Unknown types give null.
                        when (type) {
                            "FRIEND_REQUESTS_PENDING" ->
                                Donations.DelayedNotification.FriendRequestsPending.fromJson(data, notificationMeta)
                            "FRIEND_REQUEST_CREATED" -> data.opt("scid")
                                    .let {
                                        // FRIEND_REQUEST_CREATED needs only scid; the name and
                                        // both avatar fields may be null.
                                        if (it is String)
                                            Donations.DelayedNotification.FriendRequestReceived(
                                                    it,
                                                    data.opt("name") as? String,
                                                    ProfileImage(data.opt("avatarImage") as? String, data.opt("imageURL") as? String),
                                                    notificationMeta
                                            )
                                        else null
                                    }
                            "FRIEND_REQUEST_REJECTED" -> data.opt("scid")
                                    .let {
                                        if (it is String)
                                            Donations.FriendRequestSentNotification(it, notificationMeta)
                                        else null
                                    }
                            "FRIEND_REQUEST_CANCELLED" -> data.opt("scid")
                                    .let {
                                        if (it is String)
                                            Donations.StrangerNotification(it, notificationMeta)
                                        else null
                                    }
                            "FRIEND_REQUEST_ACCEPTED" -> IdFriend.fromJsonObject(data)
                                    ?.let { Donations.FriendAddedNotification(it, notificationMeta) }
                            "FRIEND_REMOVED" -> data.opt("scid")
                                    .let {
                                        if (it is String)
                                            Donations.FriendRemovedNotification(it, notificationMeta)
                                        else null
                                    }
                            "INVITE_TO_PLAY" -> data.opt("inviterAccountId")
                                    .let { if (it !is String) null else it }
                                    ?.let {inviterAccountId ->
                                        data.opt("link")
                                                .let { if (it !is String) null else it }
                                                ?.let {link ->
                                                    data.opt("inviterApplication")
                                                            .let { if (it !is String) null else it }
                                                            ?.let {inviterApplication ->
                                                                val (rootId, appId) = inviterApplication.split("-", limit = 2)
                                                                // INVITE_TO_PLAY splits inviterApplication at the
                                                                // first hyphen only: 'root-app-x' gives rootId
                                                                // 'root' and appId 'app-x'.
                                                                val gameInfo = GameInfo(rootId, appId)

                                                                // After inviterAccountId, link and
                                                                // inviterApplication, the token, messageKey and
                                                                // buttonKey must also be strings; inviterName and
                                                                // the avatar fields stay optional.
                                                                data.opt("token")
                                                                        .let { if (it !is String) null else it }
                                                                        ?.let { token ->
                                                                            data.opt("messageKey")
                                                                                    .let { if (it !is String) null else it }
                                                                                    ?.let {messageKey ->
                                                                                        data.opt("buttonKey")
                                                                                                .let { if (it !is String) null else it }
                                                                                                ?.let { buttonKey ->

                                                                                                    Donations.DelayedNotification.InviteToPlay(
                                                                                                            inviterAccountId,
                                                                                                            data.opt("inviterName") as? String,
                                                                                                            ProfileImage(
                                                                                                                    data.opt("inviterAvatarImage") as? String,
                                                                                                                    data.opt("inviterImageURL") as? String
                                                                                                            ),
                                                                                                            link,
                                                                                                            gameInfo,
                                                                                                            messageKey,
                                                                                                            buttonKey,
                                                                                                            token,
                                                                                                            notificationMeta
                                                                                                    )
                                                                                                }
                                                                                    }
                                                                        }
                                                            }
                                                }
                                    }
                            "INVITE_TO_PLAY_REJECTED" -> data.opt("inviteeAccountId")
                                    .let {
                                        // INVITE_TO_PLAY_REJECTED needs only inviteeAccountId.
                                        if (it is String)
                                            Donations.InviteDeclinedNotification(it, notificationMeta)
                                        else null
                                    }
                            "DONATION_RECEIVED_V1" -> (try {
                                ShopItem(data)
                            } catch (_: Exception) { null })?.let {donation ->
                                data.opt("token")
                                        .let {
                                            if (it is String)
                                                Donations.DelayedNotification.DonationReceivedState(donation, it, notificationMeta, null)
                                            else null
                                        }
                            }
                            "DONATION_ACCEPTED" -> data.opt("")
                                    .let {
                                        if (it is String)
                                            Donations.InviteAcceptedNotification(it, notificationMeta)
                                        else null
                                    }
                            "DONATION_REJECTED" -> data.opt("")
                                    .let {
                                        if (it is String)
                                            Donations.InviteNotification(it, notificationMeta)
                                        else null
                                    }
                            "PROMOTION" -> data.opt("link")
                                    .let { if (it !is String) null else it }
                                    ?.let {link ->
                                        data.opt("openKey")
                                                .let { if (it !is String) null else it }
                                                ?.let {openKey ->
                                                    data.opt("dismissKey")
                                                            .let { if (it !is String) null else it }
                                                            ?.let {dismissKey ->
                                                                data.opt("token")
                                                                        .let { if (it !is String) null else it }
                                                                        ?.let {token ->
                                                                            data.opt("messageKey")
                                                                                    .let { if (it !is String) null else it }
                                                                                    ?.let {messageKey ->
                                                                                        data.opt("iconKey")
                                                                                                .let { if (it !is String) null else it }
                                                                                                ?.let {iconKey ->
                                                                                                    data.opt("targetApplication")
                                                                                                            .let { if (it !is String) null else it }
                                                                                                            ?.let {targetApplication ->
                                                                                                                Donations.DelayedNotification.PromotionData(
                                                                                                                        link,
                                                                                                                        openKey,
                                                                                                                        dismissKey,
                                                                                                                        token,
                                                                                                                        messageKey,
                                                                                                                        iconKey,
                                                                                                                        targetApplication,
                                                                                                                        data.opt("bgImageKey") as? String,
                                                                                                                        notificationMeta
                                                                                                                )
                                                                                                            }
                                                                                                }
                                                                                    }
                                                                        }
                                                            }
                                                }
                                    }
                            "PROMOTION_V1" -> data.opt("link")
                                    .let { if (it !is String) null else it }
                                    ?.let {link ->
                                        data.opt("token")
                                                .let { if (it !is String) null else it }
                                                ?.let {token ->
                                                    data.opt("localizationsUrl")
                                                            .let { if (it !is String) null else it }
                                                            ?.let {localizationsUrl ->
                                                                data.opt("iconUrl")
                                                                        .let { if (it !is String) null else it }
                                                                        ?.let { iconUrl ->
                                                                            Donations.DelayedNotification.PromotionV1(
                                                                                    link,
                                                                                    token,
                                                                                    localizationsUrl,
                                                                                    iconUrl,
                                                                                    data.opt("bgImageUrl") as? String,
                                                                                    notificationMeta
                                                                            )
                                                                        }
                                                            }
                                                }
                                    }
                            "ITEMS_ADDED_V1" -> {
                                // Elements that are not objects, or whose ShopItem construction
                                // throws, are skipped. A missing or non-array items field, or a
                                // list that ends up empty, gives null. Example: three elements
                                // with one malformed give a two-item list.
                                val addedItems: ArrayList<ShopItem>? = try {
                                    val items: JSONArray = data.getJSONArray("items")
                                    val list: ArrayList<ShopItem> = ArrayList()
                                    for (i in 0 until items.length()) {
                                        val element: ShopItem? = try {
                                            items.optJSONObject(i)?.let { ShopItem(it) }
                                        }
                                        catch (e: JSONException) {
                                            null
                                        }
                                        catch (e: ParseException) {
                                            null
                                        }
                                        catch (e: Exception) {
                                            null
                                        }
                                        if (element != null) {
                                            list.add(element)
                                        }
                                    }
                                    if (list.isEmpty()) null else list
                                }
                                catch (e: Exception) {
                                    null
                                }
                                // A missing token turns the whole branch into null through
                                // return@let null.
                                addedItems?.let {
                                    val token = data.opt("token") as? String
                                            ?: return@let null
                                    Donations.PurchasesNotification(it, token, notificationMeta)
                                }
                            }
                            "CUSTOM" -> data.opt("messageKey")
                                    .let { if (it !is String) null else it }
                                    ?.let {messageKey ->
                                        data.opt("buttonKey")
                                                .let { if (it !is String) null else it }
                                                .let {buttonKey ->
                                                    data.opt("link")
                                                            .let { if (it !is String) null else it }
                                                            ?.let {link ->
                                                                data.opt("logoImageKey")
                                                                        .let { if (it !is String) null else it }
                                                                        ?.let {logoImageKey ->
                                                                            Donations.DelayedNotification.Custom(
                                                                                    messageKey,
                                                                                    buttonKey,
                                                                                    link,
                                                                                    logoImageKey,
                                                                                    data.opt("gameIconKey") as? String,
                                                                                    notificationMeta
                                                                            )
                                                                        }
                                                            }
                                                }
                                    }
                            "ADD_IN_GAME_FRIENDS" -> data.opt("token")
                                    .let {
                                        // ADD_IN_GAME_FRIENDS needs only a string token.
                                        if (it is String)
                                            Donations.DelayedNotification.AddIngameFriendsPromotion(it, notificationMeta)
                                        else null
                                    }
                            else -> null
                        }
                    }
                }
            }

            // Registration happens whether parsing succeeded or not; a parsed notification passes
            // through filterDuplicate first, and only a non-null result is handled.
            notificationService.register(activity)
            notification?.let { notificationService.filterDuplicate(it)?.let { model -> notificationService.handleNotification(activity, model) } }
        }
    }

    /**
     * Gets the currently logged in [IdAccount] when the internal account storage is used.
     */
    fun getCurrentAccount(): IdAccount? {
        // Null in external storage mode, even if the host's storage has a logged-in account.
        return if (useInternalAccountStorage) getSharedServices().accountStorage().loggedInAccount else null
    }

    /**
     * Gets all stored [IdAccount]s.
     */
    fun getAccounts(): Array<IdAccount> {
        // Reads from whichever storage is active; every entry passes through
        // copyWithEmptyStringsAsNulls.
        return accountStorage.getAccounts().map { it.copyWithEmptyStringsAsNulls() }.toTypedArray()
    }

    /**
     * Removes a stored [IdAccount].
     * @param supercellId Supercell ID of the removed account.
     * @param email E-mail of the removed account.
     */
    internal fun forgetAccount(supercellId: String, email: String? = null) {
        // keep the remembered accounts that don't match the forgotten one
        val sharedStorage = getSharedServices().sharedAccountStorage
        // Keeps only remembered accounts that differ from the forgotten one by id and, for
        // accounts that have an email, by email. Example: forgetting id A with email x removes A
        // and any other account whose email is x. Shared storage is rewritten before the active
        // storage forgets the account.
        sharedStorage.setAccounts(getAccounts().filter {
            it.rememberMe && it.supercellId != supercellId && !(it.email != null && it.email == email)
        })
        this.accountStorage.forgetAccount(supercellId, email)
    }

    /**
     * Opens a public profile by scid alone, with an empty avatar and no url.
     */
    fun presentPublicProfile(activity: Activity, scid: String) {
        val info = PresentationInfo.PublicProfile(null, scid, null, ProfileImage.EMPTY, null)
        present(activity, info)
    }

    /**
     * Passes a link to the delegate.
     * @return `true` if the delegate consumed the link.
     */
    internal fun consumeLink(url: String): Boolean {
        // False when no delegate is set; otherwise the delegate's answer.
        delegate?.let { return it.consumeLink(url) } ?: return false
    }

    /**
     * page takes priority over url; when both are null, the presentation opens with null info.
     */
    fun present(activity: Activity, page: String?, url: String?) {
        if (page != null) {
            // Unknown page names map to null info rather than failing.
            val info = when (page) {
                "login" -> PresentationInfo.Login
                "connect" -> PresentationInfo.Connect
                "add-friends" -> PresentationInfo.AddFriends
                "profile-selector" -> PresentationInfo.ProfileSelector
                else -> null
            }
            present(activity, info)
        }
        else if (url != null) {
            // allowUnregisteredParamaters, spelled this way in the platform API, lets getValue
            // return any query key, not only registered ones.
            val urlSanitizer = UrlQuerySanitizer()
            urlSanitizer.allowUnregisteredParamaters = true

            urlSanitizer.parseQuery(url)

            val player = urlSanitizer.getValue("")
            if (player != null) {
                present(activity, PresentationInfo.PublicProfile(player, null, null, ProfileImage.EMPTY, url))
                return
            }

            // Any other action, including a missing one, opens the presentation with null info.
            val action = urlSanitizer.getValue("scid_action")
            if (action != "accept_invite") {
                present(activity, null)
                return
            }

            val inviteType = urlSanitizer.getValue("scid_invite_type")
            val inviterId = urlSanitizer.getValue("scid_inviter")
            val inviteeId = urlSanitizer.getValue("scid_invitee")

            // The delegate hears of the accepted invite only when type, inviter and invitee are
            // all present, but the current window is dismissed in every accept_invite case.
            if (inviteType != null && inviterId != null && inviteeId != null) {
                delegate?.inviteToPlayAccepted(inviteType, inviterId, inviteeId)
            }

            prepareForDismiss()
            MainActivity.currentActivity()?.dismissAnimated()
        }
        else {
            present(activity, null)
        }
    }

    /**
     * Preloads assets, then launches MainActivity with the caller's requested orientation and the
     * presentation info as extras.
     */
    internal fun present(activity: Activity, info: PresentationInfo?) {
        preload()
        val intent = Intent(activity, MainActivity::class.java)
        intent.putExtra("ORIENTATION", activity.requestedOrientation)
        intent.putExtra("INFO", info)
        activity.startActivity(intent)
    }

    fun presentInviteToPlay(activity: Activity, type: String) {
        val info = PresentationInfo.InviteToPlay(type)
        present(activity, info)
    }

    /**
     * Checks if notifications are allowed by the user.
     */
    fun getNotificationsAllowed(): Boolean {
        // False without a live context.
        val weakContext = this.weakContext
        return weakContext?.get()?.let { _ ->
            getSharedServices().notifications.enabled
        } ?: false
    }

    /**
     * Allows or disallows notifications for the user.
     */
    fun setNotificationsAllowed(activity: Activity, value: Boolean) {
        // Acts only on a change: enabling registers the service with the activity, disabling
        // closes it, and setting the same value again does nothing.
        val weakContext = this.weakContext
        weakContext?.get()?.let { _ ->
            getSharedServices().notifications.let {
                if (it.enabled != value) {
                    it.enabled = value

                    if (value) {
                        it.register(activity)
                    }
                    else {
                        it.close()
                    }
                }
            }
        }
    }

    internal fun setNotificationBadge(hide: Boolean, badgeCount: Int) {
        delegate?.setNotificationBadge(hide, badgeCount)
    }

    internal fun setProfile(name: String?, avatarImage: String?, level: Int) {
        delegate?.setProfile(name, avatarImage, level)
    }

    internal fun inviteToPlayDeclined(scid: String) {
        delegate?.inviteToPlayRejected(scid)
    }

    internal fun inviteToPlayFailed(scids: Array<String>) {
        delegate?.inviteToPlayFailed(scids)
    }

    internal fun invitedToPlay(scids: Array<String>) {
        delegate?.invitedToPlay(scids)
    }

    /**
     * These asset cache operations are routed through runOnMainThread rather than running on the
     * caller's thread.
     */
    fun reloadAssetsToMemoryCache() {
        runOnMainThread { getSharedServices().assets.reloadMemoryCache() }
    }

    fun clearImageAssetsFromMemoryCache() {
        runOnMainThread { getSharedServices().assets.clearImageMemoryCache() }
    }

    fun clearAssetsFromMemoryCache() {
        runOnMainThread { getSharedServices().assets.clearMemoryCache() }
    }

    fun clearAssetsFromDisk() {
        runOnMainThread { getSharedServices().assets.clearDisk() }
    }

    /**
     * Example: two clients starting take the count 0 to 1 (reload) then 1 to 2; stopping both
     * takes it 2 to 1, then 1 to 0 (clear). Starts and stops must be paired, or the cache is
     * cleared too early or never.
     */
    internal fun onWindowClientStart() {
        if (windowClientCount == 0)
            reloadAssetsToMemoryCache()
        ++windowClientCount
    }

    internal fun onWindowClientStop() {
        if (--windowClientCount == 0)
            clearAssetsFromMemoryCache()
    }

    /**
     * Registers weakly and pushes the current flags right away, so a new listener need not wait
     * for the next configuration update.
     */
    internal fun addConfigurationListener(listener: ConfigurationListener) {
        synchronized(configurationListeners) {
            configurationListeners[listener] = 0

            listener.onMaintenanceChanged(getRemoteConfiguration().isEnabled(JsonKey.MAINTENANCE))
            listener.onSocialFeatureDisabledChanged(getRemoteConfiguration().isEnabled(JsonKey.DISABLE_SOCIAL_FEATURE))
        }
    }

    /**
     * Returns the stored placeholder, or null if the listener was not registered.
     */
    internal fun removeConfigurationListener(listener: ConfigurationListener): Int? {
        return synchronized(configurationListeners) {
            configurationListeners.remove(listener)
        }
    }

    /**
     * Empty email or phone strings from storage become null; a non-empty value is kept as it is.
     */
    internal fun getPendingLogin(): IdLoginDetails? {
        val pendingLogin = accountStorage.getPendingLogin()
        return pendingLogin?.copy(
                email = pendingLogin.email?.ifEmpty { null },
                phone = pendingLogin.phone?.ifEmpty { null })
    }

    internal fun setPendingLoginWithEmail(email: String, requestSent:Boolean) {
        accountStorage.setPendingLoginWithEmail(email, requestSent)
    }

    internal fun setPendingLoginWithPhone(phone: String, requestSent:Boolean) {
        accountStorage.setPendingLoginWithPhone(phone, requestSent)
    }

    internal fun clearPendingLogin() {
        accountStorage.clearPendingLogin()
    }

    /**
     * Same normalisation as getPendingLogin: empty email or phone become null.
     */
    internal fun getPendingRegistration(): IdPendingRegistration? {
        val pendingRegistration = accountStorage.getPendingRegistration()
        return pendingRegistration?.copy(
                email = pendingRegistration.email?.ifEmpty { null },
                phone = pendingRegistration.phone?.ifEmpty { null })
    }

    internal fun setPendingRegistrationWithEmail(email: String, acceptTerms: Boolean) {
        accountStorage.setPendingRegistrationWithEmail(email, acceptTerms)
    }

    internal fun setPendingRegistrationWithPhone(phone: String) {
        accountStorage.setPendingRegistrationWithPhone(phone)
    }

    internal fun clearPendingRegistration() {
        accountStorage.clearPendingRegistration()
    }

    /**
     * Internal mode only, and only with a logged-in account. That account is logged out; for an
     * invalid token its stored entry stays but loses its token and takes the error, and for an
     * unbound account the entry is deleted. Other errors only log it out.
     */
    fun loginFailed(error: String) {
        if (useInternalAccountStorage) {
            val accountStorage = getSharedServices().accountStorage()
            val account = accountStorage.loggedInAccount
            if (account != null) {
                accountStorage.loggedInAccount = null
                if (error == "login_error_invalid_token") {
                    if (accountStorage.accountsById.containsKey(account.supercellId)) {
                        val failedAccount = account.copy(scidToken = "", error = error)
                        // accountsById is replaced with a new map rather than changed in place.
                        accountStorage.accountsById = accountStorage.accountsById + (account.supercellId to failedAccount)
                    }
                } else if (error == "login_error_account_not_bound") {
                    accountStorage.accountsById = accountStorage.accountsById - account.supercellId
                }
                accountStorage.save()
            }
        }
    }

    /**
     * An account that was not remembered is removed on logout, and a remembered one stays. The
     * delegate is told in both storage modes.
     */
    fun logout() {
        if (useInternalAccountStorage) {
            val sharedStorage = getSharedServices().accountStorage()
            val account = sharedStorage.loggedInAccount
            if (account != null && !account.rememberMe) {
                sharedStorage.accountsById = sharedStorage.accountsById - account.supercellId
            }
            sharedStorage.loggedInAccount = null
            sharedStorage.save()
            closeAllWindows()
        }
        delegate?.logOut()
    }

    /**
     * Answers a donation by id from the cached shop state. respondToDonationResult receives
     * 'not_logged_in' without a token, the key for shop_item_not_found when the donation is not
     * cached, null on success or the error key on failure.
     */
    fun respondToDonation(activity: Activity, id: String, accept: Boolean) {
        weakContext?.get()?.let {
            updateSharedServices()

            // The token captured here guards the callbacks: if the account changes or logs out
            // before the response arrives, the result is dropped silently.
            val scidToken = getSharedServices().currentAccount?.scidToken?.takeIf { t -> t.isNotEmpty() } ?: run {
                delegate?.respondToDonationResult(id, "not_logged_in")
                return
            }

            // Only donations already in the shop items cache can be answered; this method does not
            // fetch them.
            val shopItem = getSharedServices().shopItems().state?.result?.value()?.donations?.firstOrNull { it.id == id } ?: run{
                val result = NormalizedError.fromKey("shop_item_not_found")
                showErrorPopup(activity, result.ingameKey)
                delegate?.respondToDonationResult(id, result.ingameKey)

                return
            }

            (if (accept) {
                getSharedServices().shopItems().acceptDonation(shopItem)
            } else {
                getSharedServices().shopItems().rejectDonation(shopItem)
            }).apply {
                onSuccessUi { _ ->
                    if (getSharedServices().currentAccount?.scidToken == scidToken) {
                        delegate?.respondToDonationResult(id, null)
                    }
                }
                onFailureUi { error ->
                    if (getSharedServices().currentAccount?.scidToken == scidToken) {
                        showErrorPopup(activity, error.ingameKey)
                        delegate?.respondToDonationResult(id, error.ingameKey)
                    }
                }
            }
        }
    }

    /**
     * Posts the claim, then runs transform, parser and token mapper in turn. ClaimedItemsHandler
     * is given the success through onSuccess, and the delegate is answered only through the Ui
     * variants, and only while the same token is logged in.
     */
    fun claimShopItem(productId: String) {
        weakContext?.get()?.let {
            updateSharedServices()

            val scidToken = getSharedServices().currentAccount?.scidToken?.takeIf { t -> t.isNotEmpty() }
                    ?: run{
                        delegate?.claimShopItemResult(productId, null, "not_logged_in")
                        return
                    }
            val shopItems = getSharedServices().shopItems()
            val api = getSharedServices().api
            api.post("/api/inventory/v1/items.claim", mapOf("productId" to productId))
                    .then(ClaimItemsTransform(api))
                    .then(ClaimItemsParser)
                    .then(ClaimTokenMapper)
                    .apply {
                        onSuccess(ClaimedItemsHandler(shopItems))
                        onSuccessUi { claimToken ->
                            if (getSharedServices().currentAccount?.scidToken == scidToken) {
                                delegate?.claimShopItemResult(productId, claimToken, null)
                            }
                        }
                        onFailureUi { error ->
                            if (getSharedServices().currentAccount?.scidToken == scidToken) {
                                delegate?.claimShopItemResult(productId, null, error.ingameKey)
                            }
                        }
                    }
        }
    }

    /**
     * Second step of a claim: sends the token obtained from claimShopItem to claimComplete.
     * CompletedClaimHandler gets the success along with that token, and the delegate receives null
     * or an error key.
     */
    fun completeClaimShopItem(claimToken: String) {
        weakContext?.get()?.let {
            updateSharedServices()

            val scidToken = getSharedServices().currentAccount?.scidToken?.takeIf { t -> t.isNotEmpty() }
                    ?: run{
                        delegate?.completeClaimShopItemResult(claimToken, "not_logged_in")
                        return
                    }
            val shopItems = getSharedServices().shopItems()
            val api = getSharedServices().api
            api.post("/api/inventory/v1/items.claimComplete", mapOf("claimToken" to claimToken))
                    .then(CompleteClaimTransform(api))
                    .then(CompleteClaimParser)
                    .apply {
                        onSuccess(CompletedClaimHandler(shopItems, claimToken))
                        onSuccessUi { _ ->
                            if (getSharedServices().currentAccount?.scidToken == scidToken) {
                                delegate?.completeClaimShopItemResult(claimToken, null)
                            }
                        }
                        onFailureUi { error ->
                            if (getSharedServices().currentAccount?.scidToken == scidToken) {
                                delegate?.completeClaimShopItemResult(claimToken, error.ingameKey)
                            }
                        }
                    }
        }
    }

    /**
     * Fetches profile info and reports the friends list. The change listener on the friends
     * service is replaced on every call, so only the latest request's token decides whether
     * friendsChanged reaches the delegate.
     */
    fun requestFriends() {
        weakContext?.get()?.let {
            updateSharedServices()

            // With no non-empty token, friendsFailed is reported at once and no request is sent.
            val scidToken = getSharedServices().currentAccount?.scidToken?.takeIf { it.isNotEmpty() }
                    ?: run {
                        delegate?.friendsFailed()
                        return
                    }

            val friends = getSharedServices().friendsService
            val changeListener = FriendsChangeListener {
                if (getSharedServices().currentAccount?.scidToken == scidToken) {
                    delegate?.friendsChanged()
                }
            }
            friends.changeListener = changeListener
            val api = getSharedServices().api
            val profileInfo = api.post("/api/social/v1/profile.info")
                    .then(ProfileInfoTransform(api))
                    .then(ProfileInfoParser)
            // Both handlers are attached to the parsed profile info before mapping, so they run on
            // the same result the friend list is mapped from.
            profileInfo.onSuccess(FriendsChangeNotifier(changeListener))
            profileInfo.onSuccess(ProfileInfoHandler)
            profileInfo.then(FriendsMapper).apply {
                onSuccessUi { friendList ->
                    if (getSharedServices().currentAccount?.scidToken == scidToken) {
                        delegate?.friendsReceived(friendList)
                    }
                }
                onFailureUi { _ ->
                    if (getSharedServices().currentAccount?.scidToken == scidToken) {
                        delegate?.friendsFailed()
                    }
                }
            }
        }
    }

    /**
     * Uses the same token guard: success or failure reaches the delegate only while the same
     * account is logged in, and with no token connectedGamesFailed is reported at once.
     */
    fun requestConnectedGames() {
        weakContext?.get()?.let {
            updateSharedServices()

            val scidToken = getSharedServices().currentAccount?.scidToken?.takeIf { it.isNotEmpty() }
                    ?: run {
                        delegate?.connectedGamesFailed()
                        return
                    }

            getSharedServices().games.connectedGames().apply {
                onSuccessUi { games ->
                    if (getSharedServices().currentAccount?.scidToken == scidToken) {
                        delegate?.connectedGamesReceived(games)
                    }
                }
                onFailureUi { _ ->
                    if (getSharedServices().currentAccount?.scidToken == scidToken) {
                        delegate?.connectedGamesFailed()
                    }
                }
            }
        }
    }

    internal fun purchasesReceivedNotification(shopProducts: Array<IdShopProduct>) {
        delegate?.purchasesReceivedNotification(shopProducts)
    }

    internal fun donationReceivedNotification(donation: IdShopDonation) {
        delegate?.donationReceivedNotification(donation)
    }

    /**
     * Lists are converted to arrays for the delegate interface.
     */
    internal fun setShopItems(inventory: List<IdShopProduct>, donations: List<IdShopDonation>, claims: List<IdShopClaimInProgress>) {
        delegate?.setShopItems(inventory.toTypedArray(), donations.toTypedArray(), claims.toTypedArray())
    }

    /**
     * Clears the shared service caches with the current config and account, then the image and
     * data caches for the context; nothing happens without a live context.
     */
    fun clearCaches() {
        weakContext?.get()?.let { context ->
            getSharedServices().apply {
                clearCaches(config, currentAccount)
            }

            clearImageCache(context)
            clearDataCache(context)
        }
    }

    /**
     * Answers through imageDataForAvatarString with the original avatar string. Strings starting
     * with 'http', which includes 'https', are downloaded directly. Anything else, null included,
     * waits for a versioned remote configuration and is resolved by AvatarConfigHandler, so with
     * none stored no answer comes until setRemoteConfiguration runs.
     */
    fun requestImageDataForAvatarString(avatar: String?) {
        val callback: (ByteArray?) -> Unit = { imageData ->
            delegate?.imageDataForAvatarString(avatar, imageData)
        }
        if (avatar != null && avatar.startsWith("http")) {
            ImageLoader.load(avatar).apply {
                onSuccessUi(ImageDataSuccess(callback))
                onFailure(ImageDataFailure(callback))
            }
        }
        else {
            getRemoteConfigurationPromise()
                    .then(AvatarConfigHandler(avatar, callback))
        }
    }

    /**
     * Closes in order: the current error dialog, the notification service, then the main window
     * with animation.
     */
    fun closeAllWindows() {
        ErrorDialog.currentDialog?.get()?.let(Dialog::dismiss)
        closeNotifications()
        dismiss()
    }

    /**
     * Does nothing when no MainActivity is current; otherwise the delegate is told before the
     * animation starts.
     */
    fun dismiss() {
        val activity = MainActivity.currentActivity()
        activity?.let {
            prepareForDismiss()
            activity.dismissAnimated()
        }
    }

    /**
     * Finishes the given activity at once, with no animation; the delegate is still told first.
     */
    internal fun dismissWithoutAnimation(activity: Activity) {
        prepareForDismiss()
        activity.finish()
    }

    /**
     * Reports only once both the context reference and the delegate have been set.
     */
    internal fun prepareForDismiss() {
        if (isInitialized()) {
            delegate?.windowDidDismiss()
        }
    }

    /**
     * Preloads assets before showing the dialog on the given activity.
     */
    fun showMuteInvites(activity: Activity) {
        preload()

        MuteInvitesDialog(activity).show()
    }

    /**
     * Picks the region in this order: the configured playerRegion when non-empty, then the SIM
     * country, then the locale country, upper-cased. Example: an empty playerRegion and SIM
     * country 'fr' give 'FR'; without the permission or telephony, a locale country of 'US' is
     * used.
     */
    internal fun getCurrentRegion(): String {
        fun getSimCountryIso(): String? {
            val context = weakContext?.get() ?: return null
            // The SIM country is read only when READ_PHONE_STATE is granted and the device reports
            // telephony support.
            return if (androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                    weakContext?.get()?.packageManager?.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) == true) {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                tm.simCountryIso
            }
            else null
        }

        val localeCountry = Locale.getDefault().country
        val fallbackRegion = getSimCountryIso() ?: localeCountry

        return (getSharedServices().config.playerRegion.takeIf { !it.isNullOrEmpty() } ?: fallbackRegion ?: "DEFAULT").uppercase()
    }

    /**
     * Empty when the in-game friends feature is off or no delegate is set. Unless the remote flag
     * asks for unconnected friends, entries with no supercellId are dropped: three friends with
     * one lacking an id give two.
     */
    val ingameFriends: Array<IdIngameFriend> get() {
        if (!isIngameFriendsEnabled()) {
            return emptyArray()
        }

        val showUnconnected = getRemoteConfiguration().isEnabled(JsonKey.SHOW_NOT_CONNECTED_INGAME_FRIENDS)
        return delegate?.getIngameFriends()?.asSequence()?.mapNotNull {
            it.copyWithEmptyStringsAsNulls().takeIf { showUnconnected || it.supercellId != null }
        }?.toList()?.toTypedArray() ?: emptyArray()
    }

    /**
     * Host-supplied storage from setupWithDelegate; null means internal storage is used.
     */
    private var externalAccountStorage: SupercellIdAccountStorage? = null
    /**
     * Resolves to the host storage when one was given, else the internal one; methods that call
     * getSharedServices().accountStorage() directly use the internal one in either mode.
     */
    private val accountStorage: SupercellIdAccountStorage
        get() = externalAccountStorage ?: getSharedServices().accountStorage()

    /**
     * Single slot for the bind in progress; see bindAccount.
     */
    private var pendingAccountBindingPromise: CompletableDeferred<String>? = null

    internal val useInternalAccountStorage: Boolean
        get() = externalAccountStorage == null

    /**
     * Fails the pending bind with gameclient_error_accountBindingFailed and clears the slot; with
     * no pending bind it does nothing.
     */
    fun accountBindingFailed() {
        pendingAccountBindingPromise?.completeExceptionally(ApiError("gameclient_error_accountBindingFailed"))
        pendingAccountBindingPromise = null
    }

    /**
     * Fails the pending bind with gameclient_error_accountAlreadyBound and clears the slot; with
     * no pending bind it does nothing.
     */
    fun accountAlreadyBound() {
        pendingAccountBindingPromise?.completeExceptionally(ApiError("gameclient_error_accountAlreadyBound"))
        pendingAccountBindingPromise = null
    }

    /**
     * Completes the pending bind with the game token and clears the slot; with no pending bind it
     * does nothing.
     */
    fun accountBound(token: String) {
        pendingAccountBindingPromise?.complete(token)
        pendingAccountBindingPromise = null
    }

    fun closeNotifications() {
        getSharedServices().notifications.close()
    }

    /**
     * Sets the flag, if device is online
     * @param online Flag that represents online/offline state of the device
     */
    fun setOnline(online: Boolean) {
        // Stores the flag, then, once a versioned remote configuration is available, refreshes
        // shared services through onSuccessUi.
        this.online = online
        weakContext?.get()?.let { _ ->
            getRemoteConfigurationPromise().onSuccessUi { _ -> updateSharedServices() }
        }
    }

    /**
     * Pushes the delegate's configuration, or IdConfiguration.DEFAULT without a delegate, and the
     * active storage's current account into the shared services; many entry points call this first
     * so requests use the latest login.
     */
    internal fun updateSharedServices() {
        val sharedServices = getSharedServices()
        val config = delegate?.getConfig() ?: IdConfiguration.DEFAULT
        val account = accountStorage.getCurrentAccount()?.copyWithEmptyStringsAsNulls()
        sharedServices
                .update(config, account)
    }

    /**
     * Refreshes services, clears any pending presentation info and rebuilds the back stack from
     * the profile entries before showing content.
     */
    internal fun enterProfileState(mainActivity: MainActivity) {
        updateSharedServices()
        mainActivity.pendingInfo = null

        val entries = mainActivity.profileEntries()
        mainActivity.replaceBackStack(*entries)
        mainActivity.showContent(true)
    }

    internal fun isTutorialComplete(): Boolean {
        return accountStorage.isTutorialComplete()
    }

    internal fun setTutorialComplete() {
        accountStorage.setTutorialComplete()
    }

    /**
     * Clears the tutorialComplete key in the internal storage, even when an external storage is
     * active.
     */
    fun clearTutorialComplete() {
        getSharedServices().accountStorage().setValue("tutorialComplete", null)
    }

    /**
     * Maps an error key to localization keys. Keys matching the server error pattern use the fixed
     * server texts and pass the pattern's first capture group as error_code. Others use
     * api_error_<key>_* when a heading string exists, else api_error_generic_*; 'timeout' with no
     * api_error_timeout_heading shows the generic texts. The original key is kept either way.
     */
    fun showErrorPopup(activity: Activity, error: String) {
        preload()

        val serverErrorPattern = NormalizedError.serverErrorPattern
        val err = if (serverErrorPattern.matches(error))
            NormalizedError("api_error_server_heading",
                    "api_error_server_description",
                    "api_error_server_btn",
                    Pair("error_code", serverErrorPattern.replace(error, "$1")),
                    error)
        else {
            val headingKey = "api_error_${error}_heading"
            val keyPrefix = "api_error_${if (getSharedServices().localization.getString(headingKey) == null) "generic" else error}"
            NormalizedError("${keyPrefix}_heading", "${keyPrefix}_description", "${keyPrefix}_btn", null, error)
        }

        ErrorDialog(activity, err).show()
    }

    /**
     * Sets versionString, a val declared without an initializer, when the object is first
     * accessed.
     */
    init {
        var version = ""
        version += if ("release" == "debug") " debug" else ""

        versionString = version
    }
}
