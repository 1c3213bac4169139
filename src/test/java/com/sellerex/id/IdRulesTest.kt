/*
 * Checks the rules that the SDK's jobs rest on. Calls that need an account answer not_logged_in,
 * and server and connection errors reach the game as keys or messages. A failed manifest fetch
 * does not hold back a retry, and remembered accounts are capped and persisted. Reply parsing and
 * a few small helpers are checked too. IdTestBase supplies the emptied backend and engine log.
 */
package com.sellerex.id

import com.sellerex.id.model.IdRelationshipStatus
import android.widget.TextView
import app.inflater.InflateRequest
import app.inflater.InflaterRegistry
import app.interceptor.ReflectiveViewFactory
import app.util.takePrefix
import app.util3.SynchronizedLazyImpl
import com.sellerex.id.util.NormalizedError
import com.sellerex.titan.host.IdBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import services.AccountStorage

/** The rules and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class IdRulesTest : IdTestBase() {
    @Test
    fun withoutAnAccountTheGameIsToldNotLoggedIn() {
        // No account is logged in here, so each job answers the engine with not_logged_in or a
        // failed call.
        SupercellId.claimShopItem("pass")
        assertEquals("IdDelegate.claimShopItemResult(pass, null, not_logged_in)", engineGot("IdDelegate.claimShopItemResult"))
        SupercellId.completeClaimShopItem("claim-1")
        assertEquals("IdDelegate.completeClaimShopItemResult(claim-1, not_logged_in)", engineGot("IdDelegate.completeClaimShopItemResult"))
        SupercellId.respondToDonation(app, "item-1", true)
        assertEquals("IdDelegate.respondToDonationResult(item-1, not_logged_in)", engineGot("IdDelegate.respondToDonationResult"))
        SupercellId.requestFriends()
        engineGot("IdDelegate.friendsFailed")
        SupercellId.requestConnectedGames()
        engineGot("IdDelegate.connectedGamesFailed")
    }

    @Test
    fun serverErrorsReachTheGameAsKeys() {
        login("alice")
        SupercellId.claimShopItem("nothing")
        assertEquals("IdDelegate.claimShopItemResult(nothing, null, shop_item_not_found)", engineGot("IdDelegate.claimShopItemResult"))
        SupercellId.completeClaimShopItem("claim-x")
        assertEquals("IdDelegate.completeClaimShopItemResult(claim-x, claim_not_found)", engineGot("IdDelegate.completeClaimShopItemResult"))
        // The backend does not serve this path, so the deferred fails, and NormalizedError turns
        // the 404 into the key server_error_404.
        val refused = runCatching { SupercellId.sharedServices.api.post("/api/unknown").result() }.exceptionOrNull()!!
        assertEquals("server_error_404", NormalizedError.from(refused).ingameKey)
        IdBackend.reset() // the backend forgets the account
        // The account is still held locally but unknown to the backend, so the friends request
        // fails.
        SupercellId.requestFriends()
        engineGot("IdDelegate.friendsFailed")
        // With the client pointed at port 1 on the loopback address, the post fails with this
        // connection message.
        SupercellId.sharedServices.api.configure("http://127.0.0.1:1", null)
        assertEquals("Cannot open connection", runCatching { SupercellId.sharedServices.api.post("/x").result() }.exceptionOrNull()!!.message)
    }

    @Test
    fun aFailedManifestFetchMayBeRetriedAtOnce() {
        // With assets down, the first fetch fails. Unlike the successful case in IdJobsTest, a
        // preload 200 ms later fetches again.
        IdBackend.assetsDown = true
        SupercellId.preload()
        waitUntil { IdBackend.manifestFetches() == 1 }
        Thread.sleep(200)
        SupercellId.preload()
        waitUntil { IdBackend.manifestFetches() == 2 }
    }

    @Test
    fun rememberedAccountsAreCappedAndOutliveTheProcess() {
        for (i in 1..6) login("user$i")
        // Six logins leave five remembered accounts.
        assertEquals(5, SupercellId.getAccounts().size)
        // A new AccountStorage over the same app reads only what was persisted.
        val again = AccountStorage(app) // as a new start reads it
        assertEquals("user6", again.loggedInAccount!!.supercellId)
        // The stored list leaves out the logged-in account, which is stored separately.
        assertFalse(again.getAccounts().any { it.supercellId == "user6" })
        SupercellId.loadAccount("x@example.com", null, "not-a-jwt", true) // no scid: nothing stored
        assertEquals("user6", SupercellId.getCurrentAccount()!!.supercellId)
    }

    @Test
    fun replyShapesParse() {
        val friend = IdRelationshipStatus.fromJson(JSONObject("""{"status":"friend","timestamp":5}"""))
        // A status of "friend" parses to the Friends subtype.
        assertTrue(friend is IdRelationshipStatus.Acquaintance.Friends)
        // An object with only a name gives null instead of a friend.
        assertNull(IdFriend.fromJsonObject(JSONObject("""{"name":"x"}""")))
    }

    @Test
    fun helpersTakeAPrefixKeepTheGivenLockAndInflateWithNoFactories() {
        assertEquals("abc", "abcdef".takePrefix(3))
        val lock = Any()
        // The initializer runs while the lock object that was passed in is held, so holdsLock
        // returns true.
        assertTrue(SynchronizedLazyImpl({ Thread.holdsLock(lock) }, lock, 0).value)
        // With no factories registered, the fallback ReflectiveViewFactory builds the view from
        // its class name.
        val request = InflateRequest("android.widget.TextView", app, fallbackViewCreator = ReflectiveViewFactory())
        assertTrue(InflaterRegistry.getInstance().inflate(request).view is TextView)
    }
}
