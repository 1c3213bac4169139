/*
 * Drives the ID SDK's entry object as the game does and checks what reaches the engine's call log
 * and the test ID backend. The tests cover manifest fetching and remote configuration, account
 * storage, game-account binding, shop claims and donations, friends, avatar images, error popups
 * and caches, account settings, and data given to sibling apps. Each test starts from the state
 * that IdTestBase sets up and uses its login helper to put accounts in place. The SDK answers from
 * other threads and through the main looper, so checks go through engineGot or waitUntil.
 * Engine.reset empties the log mid-test so that a later engineGot cannot match an earlier call.
 */
package com.sellerex.id

import android.content.Context
import app.util.dpToPx
import com.sellerex.id.util.JsonKey
import com.sellerex.titan.host.Engine
import com.sellerex.titan.host.IdBackend
import com.sellerex.titan.host.ShadowIdDelegate
import com.sellerex.titan.host.SiblingApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import android.widget.TextView
import android.view.ViewGroup

/** The jobs that the game runs through the entry object and the API clients, one test each. */
@RunWith(RobolectricTestRunner::class)
class IdJobsTest : IdTestBase() {
    @Test
    fun setupAndPreloadFetchTheManifestOncePerFiveMinutes() {
        assertTrue(SupercellId.isInitialized())
        // dpToPx(8) must equal eight times the display density exactly, with zero tolerance; at
        // density 2 that is 16 px.
        assertEquals(8f * app.resources.displayMetrics.density, dpToPx(8), 0f)
        SupercellId.preload()
        // The config request reaching the engine shows that preload has started.
        engineGot("IdDelegate.getConfig")
        // Polls up to 100 times at 20 ms, about 2 s, until the backend has counted the first
        // manifest fetch.
        repeat(100) { if (IdBackend.manifestFetches() == 0) Thread.sleep(20) }
        // A second preload soon after a successful fetch must not fetch again. The 300 ms sleep
        // gives any second fetch time to register, so the count staying at 1 means none happened.
        SupercellId.preload()
        Thread.sleep(300)
        assertEquals(1, IdBackend.manifestFetches())
    }

    @Test
    fun remoteConfigurationIsStoredReadBackAndCleared() {
        IdBackend.configure("maintenance", "true")
        var maintenance = false
        val listener = object : SupercellId.ConfigurationListener {
            override fun onSocialFeatureDisabledChanged(disable: Boolean) {}
            // Keeps the flag the SDK reports so that the wait below can see it.
            override fun onMaintenanceChanged(maintenance2: Boolean) { maintenance = maintenance2 }
        }
        SupercellId.addConfigurationListener(listener)
        SupercellId.preload()
        // Both conditions must hold: the listener heard maintenance switch on, and the
        // configuration read back has the key enabled.
        waitUntil { maintenance && SupercellId.getRemoteConfiguration().isEnabled(JsonKey.MAINTENANCE) }
        val prefs = app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        val stored = prefs.getString("storedConfiguration", null)!!
        // Clearing must remove the stored preference as well as the copy in memory.
        SupercellId.clearRemoteConfiguration()
        assertFalse(prefs.contains("storedConfiguration"))
        prefs.edit().putString("storedConfiguration", stored).commit() // as a new start finds it
        // After the clear, the restored preference is the only place the enabled flag can come
        // from, so a read falls back to what is stored.
        assertTrue(SupercellId.getRemoteConfiguration().isEnabled(JsonKey.MAINTENANCE))
    }

    @Test
    fun accountsAreStoredFromTheTokenAndTheGameIsTold() {
        val token = login("alice")
        // The engine's load call must carry the very token the account was logged in with.
        assertTrue(engineGot("IdDelegate.loadAccount").contains(token))
        assertEquals("alice", SupercellId.getCurrentAccount()!!.supercellId)
        // An invalid-token failure drops the current account but keeps it remembered, with the
        // error key on it.
        SupercellId.loginFailed("login_error_invalid_token")
        assertNull(SupercellId.getCurrentAccount())
        assertEquals("login_error_invalid_token", SupercellId.getAccounts().single().error)
        login("alice")
        // Unlike the previous key, account_not_bound removes the account entirely.
        SupercellId.loginFailed("login_error_account_not_bound")
        assertEquals(0, SupercellId.getAccounts().size)
        // An account logged in with remember false is not kept, so logging out leaves no accounts.
        login("bob", remember = false)
        SupercellId.logout()
        engineGot("IdDelegate.logOut")
        assertEquals(0, SupercellId.getAccounts().size)
        login("carol")
        SupercellId.forgetAccount("carol")
        assertEquals(0, SupercellId.getAccounts().size)
        // Pending login and pending registration hold the address or number they were given until
        // cleared.
        SupercellId.setPendingLoginWithEmail("a@example.com", true)
        assertEquals("a@example.com", SupercellId.getPendingLogin()!!.email)
        SupercellId.clearPendingLogin()
        SupercellId.setPendingRegistrationWithPhone("+358401234567")
        assertEquals("+358401234567", SupercellId.getPendingRegistration()!!.phone)
        SupercellId.setTutorialComplete()
        assertTrue(SupercellId.isTutorialComplete())
        SupercellId.clearTutorialComplete()
        assertFalse(SupercellId.isTutorialComplete())
    }

    @Test
    fun bindingTheGameAccountEndsAsTheGameAnswers() {
        val scidToken = IdBackend.token("alice")
        // The returned deferred completes only when the game answers through accountBound,
        // accountBindingFailed or accountAlreadyBound.
        val bound = SupercellId.bindAccount("game-1", scidToken, "alice@example.com", null, true)
        engineGot("IdDelegate.bindAccount(game-1")
        SupercellId.accountBound("game-token")
        // The token passed to accountBound becomes the deferred's result.
        assertEquals("game-token", bound.result())
        val failed = SupercellId.bindAccount("game-1", scidToken, "alice@example.com", null, true)
        SupercellId.accountBindingFailed()
        // Each failure callback makes result() throw with its own error key as the message.
        assertEquals("gameclient_error_accountBindingFailed", runCatching { failed.result() }.exceptionOrNull()!!.message)
        val already = SupercellId.bindAccount("game-1", scidToken, "alice@example.com", null, true)
        SupercellId.accountAlreadyBound()
        assertEquals("gameclient_error_accountAlreadyBound", runCatching { already.result() }.exceptionOrNull()!!.message)
    }

    @Test
    fun claimsCompleteAndDonationsAreAnswered() {
        IdBackend.addItem("alice", "pass")
        // The same item donated twice by the same sender gives two donation ids, and the test
        // accepts the first and rejects the second.
        val accepted = IdBackend.donate("bob", "alice", "pass")
        val rejected = IdBackend.donate("bob", "alice", "pass")
        login("alice")
        SupercellId.preload()
        // Waits until the shop items the engine receives after preload include the second
        // donation, so both donations are known before they are answered.
        waitUntil { Engine.received().any { it.startsWith("IdDelegate.setShopItems") && it.contains(rejected) } }
        SupercellId.claimShopItem("pass")
        val claim = engineGot("IdDelegate.claimShopItemResult")
        // The result carries the item, a generated claim token of the form claim-item-<digits>,
        // and a null error.
        assertTrue(claim, claim.matches(Regex(".*\\(pass, claim-item-\\d+, null\\)")))
        // Takes the text between the first ", " and the next comma. For "...(pass, claim-item-7,
        // null)" that gives "claim-item-7".
        val claimToken = claim.substringAfter(", ").substringBefore(",")
        SupercellId.completeClaimShopItem(claimToken)
        assertEquals("IdDelegate.completeClaimShopItemResult($claimToken, null)", engineGot("IdDelegate.completeClaimShopItemResult"))
        SupercellId.respondToDonation(app, accepted, true)
        assertEquals("IdDelegate.respondToDonationResult($accepted, null)", engineGot("IdDelegate.respondToDonationResult($accepted"))
        SupercellId.respondToDonation(app, rejected, false)
        assertEquals("IdDelegate.respondToDonationResult($rejected, null)", engineGot("IdDelegate.respondToDonationResult($rejected"))
        // A rejected donation is gone from the recipient's items on the backend.
        assertFalse(IdBackend.items("alice").contains(rejected))
        SupercellId.respondToDonation(app, "nothing", true)
        // An unknown donation id reaches the game as shop_item_not_found, not as an exception.
        assertEquals("IdDelegate.respondToDonationResult(nothing, shop_item_not_found)", engineGot("IdDelegate.respondToDonationResult(nothing"))
    }

    @Test
    fun friendsConnectedGamesAndIngameFriends() {
        IdBackend.addFriend("alice", "bob")
        IdBackend.connectGame("alice", "titan")
        login("alice")
        SupercellId.requestFriends()
        assertTrue(engineGot("IdDelegate.friendsReceived").contains("supercellId=bob"))
        IdBackend.addFriend("alice", "carol")
        // Emptying the log keeps the first request's friendsReceived from matching. A second
        // request after a friend was added is reported as friendsChanged.
        Engine.reset()
        SupercellId.requestFriends()
        engineGot("IdDelegate.friendsChanged")
        SupercellId.requestConnectedGames()
        assertEquals("IdDelegate.connectedGamesReceived([titan])", engineGot("IdDelegate.connectedGames"))
        ShadowIdDelegate.addIngameFriend("p1", "bob", "Bob")
        ShadowIdDelegate.addIngameFriend("p2", "", "Dave")
        // The in-game friend added with an empty second argument is left out by default.
        assertEquals(listOf("p1"), SupercellId.ingameFriends.map { it.appAccount })
        SupercellId.setRemoteConfiguration(services.RemoteConfiguration(org.json.JSONObject(
            """{"version":"2","showNotConnectedIngameFriends":true}""")))
        // Turning showNotConnectedIngameFriends on in the remote configuration adds that friend
        // too, with order kept.
        assertEquals(listOf("p1", "p2"), SupercellId.ingameFriends.map { it.appAccount })
    }

    @Test
    fun avatarImagesByUrlAndByConfiguration() {
        IdBackend.addAvatar("knight")
        SupercellId.requestImageDataForAvatarString(IdBackend.url() + "/images/shield.png")
        // A full URL is fetched directly, and the engine is told the image's byte count.
        assertEquals("IdDelegate.imageDataForAvatarString(${IdBackend.url()}/images/shield.png, 156 bytes)",
            engineGot("IdDelegate.imageDataForAvatarString(https"))
        // A bare avatar name is resolved only after preload. A name the backend has no avatar for
        // reaches the engine with null data.
        SupercellId.preload()
        SupercellId.requestImageDataForAvatarString("knight")
        assertEquals("IdDelegate.imageDataForAvatarString(knight, 156 bytes)", engineGot("IdDelegate.imageDataForAvatarString(knight"))
        SupercellId.requestImageDataForAvatarString("nobody")
        assertEquals("IdDelegate.imageDataForAvatarString(nobody, null)", engineGot("IdDelegate.imageDataForAvatarString(nobody"))
    }

    @Test
    fun errorPopupCachesOnlineAndRegion() {
        SupercellId.showErrorPopup(app, "server_error_503")
        // Collected in view order: the title, the message with the error code filled in, and the
        // button.
        assertEquals(listOf("Server error", "The server answered with error 503.", "OK"), dialogTexts())
        SupercellId.showErrorPopup(app, "shop_item_not_found")
        assertEquals("Item not found", dialogTexts().first())
        SupercellId.showErrorPopup(app, "unheard_of")
        // A key with no text of its own falls back to the generic title.
        assertEquals("Something went wrong", dialogTexts().first())
        SupercellId.closeAllWindows()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        SupercellId.requestImageDataForAvatarString(IdBackend.url() + "/images/shield.png")
        engineGot("IdDelegate.imageDataForAvatarString")
        // Fetching an image writes into the images directory under the cache dir, and clearCaches
        // deletes the directory itself.
        assertTrue(java.io.File(app.cacheDir, "images").list()!!.isNotEmpty())
        SupercellId.clearCaches()
        assertFalse(java.io.File(app.cacheDir, "images").exists())
        // After going online with an empty log, a preload asks the engine for its config again.
        SupercellId.setOnline(true)
        Engine.reset()
        SupercellId.preload()
        engineGot("IdDelegate.getConfig")
        ShadowIdDelegate.setPlayerRegion("fi")
        SupercellId.preload()
        // The region the delegate reports in lower case is returned in upper case after the next
        // preload.
        assertEquals("FI", SupercellId.getCurrentRegion())
    }

    @Test
    fun accountSettingsAndAcknowledgements() {
        login("alice")
        SupercellId.preload()
        // result() comes from IdTestBase and blocks until each deferred call completes.
        val client = SupercellId.sharedServices.api
        assertTrue(client.setMarketingOptIn(true).result().acceptMarketing)
        assertTrue(client.setMarketingConsent("news", true).result().consent)
        assertEquals("news", client.getAccountSettings().result().scopes.single().id)
        SupercellId.sharedServices.eventClient.acknowledgeNotification("opened", "tok-1").result()
        // The backend records each acknowledgement as its action and token joined by a space.
        assertEquals(listOf("opened tok-1"), IdBackend.acknowledged())
    }

    @Test
    fun sharedDataGoesOnlyToVerifiedSiblings() {
        login("alice")
        login("bob")
        // After the second account is forgotten, only the first is remembered.
        SupercellId.forgetAccount("bob")
        SiblingApp.trust(true)
        // The same request returns the remembered accounts as JSON only while the sibling is
        // trusted; otherwise the answer is empty.
        assertTrue(SiblingApp.ask("accounts").result().contains("\"scid\":\"alice\""))
        SiblingApp.trust(false)
        assertEquals("", SiblingApp.ask("accounts").result())
    }

    /**
     * Walks the latest dialog's views depth first and collects every TextView's text in child
     * order. Unlike texts in IdTestBase, it keeps hidden views and empty strings.
     */
    private fun dialogTexts(): List<String> {
        val texts = ArrayList<String>()
        fun collect(view: android.view.View) {
            if (view is TextView) texts.add(view.text.toString())
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(ShadowDialog.getLatestDialog().window!!.decorView)
        return texts
    }
}
