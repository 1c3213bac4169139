// Stand-in for the ID SDK's backend (a game's server): HTTPS on 127.0.0.1 with a certificate made
// at start, which only the host (./start and the tests) trusts. Keeps accounts, their items,
// friends, connected games and settings, the acknowledged notifications and the SDK's remote
// configuration in memory; answers with the {"ok", "data" | "error"} envelope.
package com.sellerex.titan.host

import android.util.Base64
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import java.net.InetAddress
import java.net.URLDecoder
import java.util.Random
import javax.net.ssl.HttpsURLConnection
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

object IdBackend {
    class Account(val scid: String) {
        var name: String? = scid
        var avatar: String? = null
        var avatarChangeAllowed = 0L
        val messages = ArrayList<JSONObject>()
        var acceptMarketing = false
        val scopes = LinkedHashMap<String, Boolean>()
        val connected = ArrayList<String>()
        val friends = ArrayList<String>()
        /** Who asked to be a friend, waiting for an answer. */
        val requests = LinkedHashSet<String>()
        val tag get() = scid.uppercase()
        val items = ArrayList<JSONObject>()
        val invitesToPlay = ArrayList<String>()
    }

    private var server: MockWebServer? = null
    private val accounts = LinkedHashMap<String, Account>()
    /** Login codes sent, and the account of each e-mail address or phone number. */
    private val codes = HashMap<String, String>()
    private val scids = HashMap<String, String>()
    private val acknowledged = ArrayList<String>()
    private var configuration = JSONObject().put("version", "1")
    private var manifestFetches = 0
    private var nextId = 1

    /** While true, the assets answer 503. */
    @JvmStatic
    @Volatile
    var assetsDown = false

    /** Starts the server once; its URL, e.g. https://127.0.0.1:40123. */
    @JvmStatic
    @Synchronized
    fun start(): String {
        server?.let { return url() }
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build()
        val serverCertificates = HandshakeCertificates.Builder().heldCertificate(certificate).build()
        val clientCertificates = HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build()
        HttpsURLConnection.setDefaultSSLSocketFactory(clientCertificates.sslSocketFactory())
        server = MockWebServer().apply {
            useHttps(serverCertificates.sslSocketFactory(), false)
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = answer(request)
            }
            start(InetAddress.getByName("127.0.0.1"), 0)
        }
        return url()
    }

    @JvmStatic
    fun url() = "https://127.0.0.1:${server!!.port}"

    /** Forgets all state (tests). */
    @JvmStatic
    @Synchronized
    fun reset() {
        accounts.clear()
        codes.clear()
        scids.clear()
        acknowledged.clear()
        configuration = JSONObject().put("version", "1")
        manifestFetches = 0
        assetsDown = false
    }

    /** The login code last sent to an e-mail address or phone number (tests). */
    @JvmStatic
    @Synchronized
    fun code(address: String): String? = codes[address]

    /** A sign-in token of the account (a JWT whose payload holds its "scid"); makes the account. */
    @JvmStatic
    @Synchronized
    fun token(scid: String): String {
        account(scid)
        return jwt(JSONObject().put("scid", scid))
    }

    /**
     * A push token for the game account pid, as the backend sends the game: a JWT whose payload
     * holds "pid", "exp" (in `seconds`; negative: already expired) and "payload", the type and its
     * data (a JSON object), e.g. `notification player-1 FRIEND_REMOVED {"scid":"bob"} 3600`.
     */
    @JvmStatic
    fun notification(pid: String, type: String, data: String, seconds: Long): String =
        jwt(JSONObject().put("pid", pid).put("exp", java.util.Date().time / 1000 + seconds)
            .put("payload", JSONObject().put("type", type).put("data", JSONObject(data))))

    private fun jwt(payload: JSONObject): String {
        fun part(json: String) = Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        return part("{\"alg\":\"none\"}") + "." + part(payload.toString()) + ".x"
    }

    @JvmStatic
    @Synchronized
    fun addItem(scid: String, productId: String): String = item(account(scid), productId, JSONObject().put("status", "AVAILABLE"))

    /** A donation from one account to another, waiting for the receiver's answer. */
    @JvmStatic
    @Synchronized
    fun donate(fromScid: String, toScid: String, productId: String): String = item(account(toScid), productId,
        JSONObject().put("status", "RECEIVE_PENDING").put("donatorAccountId", fromScid)
            .put("donatorProfileName", account(fromScid).name).put("timestamp", System.currentTimeMillis()))

    /** A friend request from one account to another, waiting for the receiver's answer. */
    @JvmStatic
    @Synchronized
    fun requestFriend(fromScid: String, toScid: String) {
        account(toScid).requests.add(fromScid)
    }

    @JvmStatic
    @Synchronized
    fun addFriend(scid: String, friendScid: String) {
        account(scid).friends.add(friendScid)
        account(friendScid).friends.add(scid)
    }

    /** An unread message to the account; its id. */
    @JvmStatic
    @Synchronized
    fun addMessage(scid: String, title: String, text: String): String {
        val id = "message-${nextId++}"
        account(scid).messages.add(JSONObject().put("id", id).put("title", title).put("text", text).put("read", false))
        return id
    }

    /** The account's profile as set: its name (empty for none), its avatar, when the avatar may change next. */
    @JvmStatic
    @Synchronized
    fun setProfile(scid: String, name: String, avatar: String, avatarChangeAllowed: Long) {
        account(scid).apply { this.name = name.ifEmpty { null }; this.avatar = avatar.ifEmpty { null }; this.avatarChangeAllowed = avatarChangeAllowed }
    }

    @JvmStatic
    @Synchronized
    fun settings(scid: String): String = settings(account(scid)).toString()

    @JvmStatic
    @Synchronized
    fun messages(scid: String): String = JSONArray(account(scid).messages).toString()

    /** How the first account stands with the second: FRIEND, REQUEST_SENT, REQUEST_RECEIVED or STRANGER. */
    @JvmStatic
    @Synchronized
    fun relationship(scid: String, otherScid: String): String = status(account(scid), account(otherScid)).getString("status")

    /** The friend invitations to play the game of that type that the account sent, as "type scid". */
    @JvmStatic
    @Synchronized
    fun invitesToPlay(scid: String): List<String> = ArrayList(account(scid).invitesToPlay)

    private fun status(viewer: Account, other: Account): JSONObject = when {
        other.scid in viewer.friends -> JSONObject().put("status", "FRIEND").put("timestamp", 0L)
        viewer.scid in other.requests -> JSONObject().put("status", "REQUEST_SENT").put("timestamp", 0L)
        other.scid in viewer.requests -> JSONObject().put("status", "REQUEST_RECEIVED").put("timestamp", 0L)
        else -> JSONObject().put("status", "STRANGER")
    }

    /** A player as the viewer sees them; mutual friends are those they both have. */
    private fun player(viewer: Account, other: Account) = JSONObject().put("scid", other.scid).put("name", other.name)
        .put("avatarImage", "avatar_${other.scid}").put("relationship", status(viewer, other))
        .put("mutualFriends", other.friends.count { it in viewer.friends })

    /** The account a social call is about: by "scid", else by "tag". */
    private fun other(params: Map<String, String>): Account? =
        params["scid"]?.let { accounts[it] } ?: params["tag"]?.let { tag -> accounts.values.firstOrNull { it.tag == tag } }

    @JvmStatic
    @Synchronized
    fun profile(scid: String): String = profileJson(account(scid)).toString()

    @JvmStatic
    @Synchronized
    fun connectGame(scid: String, system: String) {
        account(scid).connected.add(system)
    }

    /** Sets a value of the remote configuration ("true"/"false" and numbers as such), a new version. */
    @JvmStatic
    @Synchronized
    fun configure(key: String, value: String) {
        configuration.put(key, value.toBooleanStrictOrNull() ?: value.toLongOrNull() ?: value)
        configuration.put("version", (configuration.optInt("version") + 1).toString())
    }

    /** A configured avatar: its image on this server. */
    @JvmStatic
    @Synchronized
    fun addAvatar(name: String) {
        val avatars = configuration.optJSONObject("avatars") ?: JSONObject().also { configuration.put("avatars", it) }
        avatars.put(name, "${url()}/images/$name.png")
        configuration.put("version", (configuration.optInt("version") + 1).toString())
    }

    @JvmStatic
    @Synchronized
    fun acknowledged(): List<String> = ArrayList(acknowledged)

    @JvmStatic
    @Synchronized
    fun manifestFetches() = manifestFetches

    @JvmStatic
    @Synchronized
    fun items(scid: String): String = JSONArray(account(scid).items).toString()

    private fun account(scid: String) = accounts.getOrPut(scid) { Account(scid) }

    private fun item(account: Account, productId: String, status: JSONObject): String {
        val id = "item-${nextId++}"
        account.items.add(JSONObject().put("id", id).put("productId", productId).put("type", "SEASON_PASS")
            .put("applications", JSONArray().put("titan")).put("status", status))
        return id
    }

    @Synchronized
    private fun answer(request: RecordedRequest): MockResponse {
        val path = request.path!!.substringBefore('?')
        println("backend <- ${request.method} $path")
        if (request.method == "GET") {
            return when {
                path == "/assets/AssetManifest.json" -> {
                    manifestFetches++
                    if (assetsDown) MockResponse().setResponseCode(503)
                    else MockResponse().setBody(JSONObject().put("files", JSONArray().put("AccountIconBig.png")).toString())
                }
                path.startsWith("/qr/") -> MockResponse().setBody(Buffer().write(qrCode("${url()}/p/?p=" + path.removePrefix("/qr/").removeSuffix(".png"))))
                // an avatar: one colour that follows its name
                path.startsWith("/images/") -> MockResponse().setBody(Buffer().write(SupportBackend.png(64, 64, java.awt.Color(path.hashCode() and 0xFFFFFF))))
                else -> MockResponse().setResponseCode(404)
            }
        }
        val params = request.body.readUtf8().split('&').filter { it.contains('=') }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val bearer = request.getHeader("Authorization")?.removePrefix("Bearer ")
        if (path == "/api/config/v1/configuration.get") {
            return ok(configuration)
        }
        if (path == "/api/account/login.request" || path == "/api/account/login.validate") {
            val address = params["email"] ?: params["phone"] ?: return error("invalid_params")
            if (path.endsWith("request")) {
                val code = codes.getOrPut(address) { (100000 + Random().nextInt(900000)).toString() }
                println("backend: login code for $address is $code")
                return ok(JSONObject().put("newAccount", address !in scids))
            }
            if (codes[address] == null || codes[address] != params["pin"]) return error("invalid_pin")
            codes.remove(address)
            val scid = scids.getOrPut(address) { "scid-${nextId++}" }
            return ok(JSONObject().put("scidToken", token(scid)))
        }
        if (path == "/api/event/v1/notification.ack") {
            if (bearer.isNullOrEmpty()) return error("not_authorized")
            acknowledged.add("${params["event"]} ${params["token"]}")
            return ok(JSONObject())
        }
        val scid = bearer?.split('.')?.getOrNull(1)?.let {
            JSONObject(String(Base64.decode(it, Base64.URL_SAFE))).optString("scid")
        }
        val account = scid?.let { accounts[it] } ?: return error("not_logged_in")
        return when (path) {
            "/api/account/info.get" -> ok(JSONObject()
                .put("availableSystems", JSONArray(listOf("titan", "other").map { JSONObject().put("system", it) }))
                .put("connectedSystems", JSONArray(account.connected.map { JSONObject().put("system", it) })))
            "/api/account/settings.get" -> ok(settings(account))
            "/api/account/settings.set" -> {
                account.acceptMarketing = params["accept_marketing"] == "true"
                ok(settings(account))
            }
            "/api/account/settings.setConsent" -> {
                val scope = params["marketing_scope"] ?: return error("invalid_params")
                account.scopes[scope] = params["marketing_scope_consent"] == "true"
                ok(JSONObject().put("id", scope).put("consent", account.scopes[scope]))
            }
            "/api/social/v1/profile.info" -> ok(JSONObject().put("profile", profileJson(account))
                .put("friends", JSONArray(account.friends.map { JSONObject().put("scid", it).put("name", account(it).name).put("avatarImage", "avatar_$it") }))
                .put("requests", JSONArray(account.requests.map { JSONObject().put("scid", it).put("name", account(it).name) })))
            "/api/social/v1/profile.update" -> {
                params["name"]?.let { account.name = it }
                params["avatarImage"]?.let { account.avatar = it }
                ok(profileJson(account))
            }
            "/api/account/messages.list" -> ok(JSONObject().put("messages", JSONArray(account.messages)))
            "/api/account/messages.read" -> {
                val ids = params["ids"].orEmpty().split(',')
                account.messages.filter { it.getString("id") in ids }.forEach { it.put("read", true) }
                ok(JSONObject())
            }
            "/api/social/v2/friends.acceptRequest", "/api/social/v2/friends.rejectRequest" -> {
                val from = params["scid"]
                if (from == null || !account.requests.remove(from)) return error("friend_request_not_found")
                val accepted = path.endsWith("acceptRequest")
                if (accepted) addFriend(account.scid, from)
                ok(JSONObject().put("scid", from).put("relationship",
                    if (accepted) JSONObject().put("status", "FRIEND").put("timestamp", System.currentTimeMillis()) else JSONObject().put("status", "STRANGER")))
            }
            "/api/inventory/v1/items.list" -> ok(JSONObject().put("items", JSONArray(account.items)))
            "/api/inventory/v1/items.claim" -> {
                val item = account.items.firstOrNull { it.productId() == params["productId"] && it.status() == "AVAILABLE" }
                    ?: return error("shop_item_not_found")
                item.put("status", JSONObject().put("status", "CLAIM_IN_PROGRESS").put("claimToken", "claim-${item.getString("id")}"))
                ok(JSONObject().put("item", item))
            }
            "/api/inventory/v1/items.claimComplete" -> {
                val item = account.items.firstOrNull { it.getJSONObject("status").optString("claimToken") == params["claimToken"] }
                    ?: return error("claim_not_found")
                item.put("status", JSONObject().put("status", "RECEIVE_COMPLETE"))
                ok(JSONObject().put("item", item))
            }
            "/api/inventory/v1/items.acceptDonation", "/api/inventory/v1/items.rejectDonation" -> {
                val item = account.items.firstOrNull { it.getString("id") == params["id"] && it.status() == "RECEIVE_PENDING" }
                    ?: return error("shop_item_not_found")
                if (path.endsWith("acceptDonation")) item.put("status", JSONObject().put("status", "AVAILABLE")) else account.items.remove(item)
                ok(JSONObject().put("item", item))
            }
            "/api/social/v1/profile.get" -> ok(player(account, other(params) ?: return error("profile_not_found")))
            "/api/social/v2/friends.list" -> {
                val other = other(params) ?: return error("profile_not_found")
                ok(JSONObject().put("friends", JSONArray(other.friends.filter { it != account.scid }.map { player(account, account(it)) })))
            }
            "/api/social/v1/friends.requests" -> ok(JSONObject().put("requests",
                JSONArray(account.requests.map { player(account, account(it)) })))
            "/api/social/v1/friends.sendRequest" -> {
                val other = other(params)?.takeIf { it !== account } ?: return error("profile_not_found")
                if (other.scid !in account.friends && account.scid !in other.requests) other.requests.add(account.scid)
                ok(JSONObject().put("scid", other.scid))
            }
            "/api/social/v2/friends.cancelRequest" -> {
                other(params)?.takeIf { it.requests.remove(account.scid) } ?: return error("request_not_found")
                ok(JSONObject())
            }
            "/api/social/v1/friends.remove" -> {
                val other = other(params)?.takeIf { account.friends.remove(it.scid) } ?: return error("friend_not_found")
                other.friends.remove(account.scid)
                ok(JSONObject())
            }
            "/api/social/v1/friends.inviteToPlay" -> {
                val scids = params["scids"].orEmpty().split(',').filter { it in account.friends }
                scids.forEach { account.invitesToPlay.add("${params["type"]} $it") }
                ok(JSONObject().put("invited", JSONArray(scids)))
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun profileJson(account: Account) = JSONObject().put("scid", account.scid)
        .put("name", JSONObject().put("name", account.name).put("changeAllowed", 0L))
        .put("avatarImage", JSONObject().put("image", account.avatar).put("changeAllowed", account.avatarChangeAllowed))
        .put("universalLink", "${url()}/p/?p=${account.tag}").put("qrCodeURL", "${url()}/qr/${account.tag}.png").put("forcedOfflineStatus", false)
        .put("availableSystems", JSONArray(listOf("titan", "other").map { JSONObject().put("system", it) }))
        .put("connectedSystems", JSONArray(account.connected.map { JSONObject().put("system", it) }))

    /** A QR code that carries the text, as a PNG (zxing draws it). */
    @JvmStatic
    fun qrCode(text: String): ByteArray {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun JSONObject.productId() = getString("productId")
    private fun JSONObject.status() = getJSONObject("status").getString("status")

    private fun settings(account: Account) = JSONObject().put("acceptMarketing", account.acceptMarketing)
        .put("scopes", JSONArray(account.scopes.map { (id, consent) -> JSONObject().put("id", id).put("consent", consent) }))

    private fun ok(data: JSONObject) = MockResponse().setBody(JSONObject().put("ok", true).put("data", data).toString())

    private fun error(key: String) = MockResponse().setBody(JSONObject().put("ok", false).put("error", key).toString())
}
