/*
 * Drives notification tokens from IdBackend through the entry object's handleNotification. It
 * checks two things: which kinds only change friends or call the game delegate, and which kinds
 * queue a banner in the notifications dialog, under what rules. The helpers all read the dialog
 * behind sharedServices.notifications. push hands in a token, shown pumps the main looper and
 * lists the dialog's items, banner takes the last item's view, and tap clicks inside it and pumps
 * again. Because banner dereferences the dialog and its items without null checks, each banner
 * test calls shown before touching a banner.
 */
package com.sellerex.id

import android.os.Looper
import android.widget.TextView
import com.sellerex.id.ui.MainActivity
import com.sellerex.titan.host.Engine
import com.sellerex.titan.host.IdBackend
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Push tokens through the entry object: the side effects per kind, and the queue's rules. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest : IdTestBase() {
    /**
     * Wraps type and JSON data in a token for player-1; seconds defaults to 3600, and the queue
     * test passes -10 and expects that token never to show.
     */
    private fun push(type: String, data: String, seconds: Long = 3600) =
        SupercellId.handleNotification(app, IdBackend.notification("player-1", type, data, seconds))

    /**
     * Idles the main looper 25 times with a 20 ms sleep in between, about half a second, so work
     * finishing on other threads can post back and the dialog can be built; returns an empty list
     * when dialogRef or what it refers to is null.
     */
    private fun shown(): List<Any> {
        repeat(25) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return SupercellId.sharedServices.notifications.dialogRef?.get()?.items.orEmpty().map { it.notification }
    }

    /**
     * Throws when there is no dialog, no item or no view, so callers run shown first; the last
     * item in items is taken.
     */
    private fun banner(): android.view.View = SupercellId.sharedServices.notifications.dialogRef!!.get()!!.items.last().view!!

    /**
     * Pumps through shown after the click so its result, such as a rewritten or removed banner or
     * an opened dialog, is in place before the next assertion.
     */
    private fun tap(id: Int) {
        banner().findViewById<android.view.View>(id).performClick()
        shown()
    }

    /**
     * The friends list is fetched once first so FRIEND_REMOVED has a loaded list to change; the
     * Engine.reset calls between steps keep each engineGot looking at what the latest push caused.
     */
    @Test
    fun sideEffectKindsChangeTheFriendsAndTellTheGame() {
        login("alice")
        IdBackend.addFriend("alice", "bob")
        SupercellId.requestFriends()
        engineGot("IdDelegate.friendsReceived")
        Engine.reset()
        push("FRIEND_REMOVED", """{"scid":"bob"}""")
        engineGot("IdDelegate.friendsChanged")
        assertEquals(emptyList<IdFriend>(), SupercellId.sharedServices.friendsService.friends)
        Engine.reset()
        // carol is made a friend on the backend before the accepted push, so the requestFriends
        // that follows can return her.
        IdBackend.addFriend("alice", "carol")
        push("FRIEND_REQUEST_ACCEPTED", """{"scid":"carol","name":"carol"}""")
        engineGot("IdDelegate.friendsChanged")
        SupercellId.requestFriends()
        assertTrue(engineGot("IdDelegate.friendsReceived").contains("carol"))
        // An AVAILABLE item for product pass, listing titan among its applications; ITEMS_ADDED_V1
        // carrying it is expected to reach the game as purchasesReceivedNotification naming pass.
        val items = JSONArray().put(JSONObject().put("id", "item-7").put("productId", "pass").put("type", "SEASON_PASS")
            .put("applications", JSONArray().put("titan")).put("status", JSONObject().put("status", "AVAILABLE")))
        push("ITEMS_ADDED_V1", JSONObject().put("token", "t1").put("items", items).toString())
        assertTrue(engineGot("IdDelegate.purchasesReceivedNotification").contains("pass"))
        // The rejection reaches the game with the invitee's account id, dave, as its only
        // argument.
        push("INVITE_TO_PLAY_REJECTED", """{"inviteeAccountId":"dave"}""")
        assertEquals("IdDelegate.inviteToPlayRejected(dave)", engineGot("IdDelegate.inviteToPlayRejected"))
    }

    @Test
    fun theQueueShowsOnceWhatIsDueAndAllowed() {
        push("DONATION_RECEIVED_V1", donation("item-9"), seconds = -10)
        assertEquals(0, shown().size)
        // The same donation pushed twice gives one banner, so a duplicate of a held notification
        // is dropped.
        push("DONATION_RECEIVED_V1", donation("item-8"))
        push("DONATION_RECEIVED_V1", donation("item-8"))
        assertEquals(1, shown().size)
        // With unmuteDate an hour ahead, the bob request adds no banner and the count stays at 1.
        SupercellId.sharedServices.notifications.unmuteDate = Date(Date().time + 3_600_000)
        push("FRIEND_REQUEST_CREATED", """{"scid":"bob","name":"Bob"}""")
        assertEquals(1, shown().size)
        SupercellId.sharedServices.notifications.unmuteDate = null
        Robolectric.buildActivity(MainActivity::class.java).setup()
        push("FRIEND_REQUESTS_PENDING", """{"count":2}""")
        push("FRIEND_REQUEST_CREATED", """{"scid":"carol","name":"Carol"}""")
        assertEquals(2, shown().size)
        // Disallowing empties the shown list, and dave's request pushed meanwhile appears once
        // notifications are allowed again, so it is kept rather than thrown away.
        SupercellId.setNotificationsAllowed(app, false)
        push("FRIEND_REQUEST_CREATED", """{"scid":"dave","name":"Dave"}""")
        assertEquals(0, shown().size)
        SupercellId.setNotificationsAllowed(app, true)
        assertTrue(shown().toString().contains("dave"))
    }

    /**
     * bob and carol both have pending requests on the backend, so accept and reject on their
     * banners have real requests to act on.
     */
    @Test
    fun aFriendRequestIsAnsweredFromItsBanner() {
        login("alice")
        IdBackend.requestFriend("bob", "alice")
        IdBackend.requestFriend("carol", "alice")
        push("FRIEND_REQUEST_CREATED", """{"scid":"bob","name":"Bob"}""")
        assertTrue(shown().toString().contains("bob"))
        assertTrue(banner().findViewById<TextView>(R.id.messageTextView).text.contains("Bob"))
        tap(R.id.acceptButton)
        // After accept, the banner is not removed; its message is rewritten to begin with "You and
        // Bob", which this polls for.
        waitUntil { banner().findViewById<TextView>(R.id.messageTextView).text.startsWith("You and Bob") }
        SupercellId.requestFriends()
        assertTrue(engineGot("IdDelegate.friendsReceived").contains("bob"))
        push("FRIEND_REQUEST_CREATED", """{"scid":"carol","name":"Carol"}""")
        shown()
        tap(R.id.rejectButton)
        // The wait ends only when cancel("carol") on the donations service throws; runCatching
        // turns the throw into isFailure.
        waitUntil { runCatching { SupercellId.sharedServices.donations().cancel("carol").result() }.isFailure }
    }

    /**
     * The token is t- plus the id, so the same id always gives the same token and body, as the
     * duplicate pushes in the queue test need.
     */
    private fun donation(id: String) = JSONObject().put("token", "t-$id").put("id", id).put("productId", "pass").put("type", "SEASON_PASS")
        .put("applications", JSONArray().put("titan"))
        .put("status", JSONObject().put("status", "RECEIVE_PENDING").put("donatorAccountId", "bob").put("timestamp", 5L)).toString()

    /**
     * Null when nothing was started; each call takes the started intent off the shadow's queue, so
     * it reads only the latest start.
     */
    private fun openedOn(): Any? = shadowOf(app).nextStartedActivity?.getParcelableExtra<PresentationInfo>("INFO")

    /**
     * Three donations are made before login, and their returned ids feed the three pushes in
     * order.
     */
    @Test
    fun aDonationIsAcceptedOrDeclinedFromItsBanner() {
        val first = IdBackend.donate("bob", "alice", "pass")
        val second = IdBackend.donate("bob", "alice", "pass")
        val third = IdBackend.donate("bob", "alice", "pass")
        login("alice")
        push("DONATION_RECEIVED_V1", donation(first))
        shown()
        tap(R.id.acceptButton)
        // Accepting the first donation is expected to send the game a shop list beginning with
        // product pass that holds the second donation's id.
        assertTrue(engineGot("IdDelegate.setShopItems([IdShopProduct(productId=pass").contains(second))
        push("DONATION_RECEIVED_V1", donation(second))
        shown()
        // A click on the banner itself, not a button, starts a window whose back stack holds only
        // the messages entry.
        banner().performClick()
        val window = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertTrue(window.backStackEntries().single() is com.sellerex.id.ui.messages.MessagesFragment.BackStackEntry)
        push("DONATION_RECEIVED_V1", donation(third))
        shown()
        // Reject first opens a confirmation dialog; Cancel leaves the reject button enabled, and a
        // second reject confirmed with OK removes the third donation from the shop items.
        tap(R.id.rejectButton)
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.cancelButton).performClick()
        assertTrue(banner().findViewById<android.view.View>(R.id.rejectButton).isEnabled)
        tap(R.id.rejectButton)
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.okButton).performClick()
        // load(true) is polled until no item has the third donation's id.
        waitUntil { SupercellId.sharedServices.shopItems().load(true).result().items.none { it.id == third } }
    }

    @Test
    fun aPromotionIsAcknowledgedAndAddFriendsOpensTheWindow() {
        com.sellerex.titan.host.ShadowIdDelegate.setPersonalisedOffers(true)
        com.sellerex.titan.host.ShadowIdDelegate.addIngameFriend("acc-9", "zed", "Zed")
        login("alice")
        // One object is reused for both promotions; put replaces the token key, so the pushes
        // carry p1 and then p2.
        val promotion = JSONObject().put("link", "https://example.com/offer").put("openKey", "o").put("dismissKey", "d").put("messageKey", "m")
            .put("iconKey", IdBackend.url() + "/images/icon.png").put("targetApplication", "titan")
        push("PROMOTION", promotion.put("token", "p1").toString())
        shown()
        tap(R.id.acceptButton)
        // Accept starts an activity whose data is the promotion's link.
        assertEquals("https://example.com/offer", shadowOf(app).nextStartedActivity.dataString)
        push("PROMOTION", promotion.put("token", "p2").toString())
        shown()
        tap(R.id.rejectButton)
        push("ADD_IN_GAME_FRIENDS", """{"token":"a1"}""")
        shown()
        // Logged in, the add-friends button opens the window on IngameFriends; after logout the
        // same banner opens it on Connect.
        tap(R.id.button)
        assertTrue(openedOn() is PresentationInfo.IngameFriends)
        SupercellId.logout()
        push("ADD_IN_GAME_FRIENDS", """{"token":"a2"}""")
        shown()
        tap(R.id.button)
        assertTrue(openedOn() is PresentationInfo.Connect)
        // The backend records each acknowledgement as an action and a token, in push order: link
        // for accept, cancel for reject, add when logged in, connect after logout.
        waitUntil { IdBackend.acknowledged().size == 4 }
        assertEquals(listOf("link p1", "cancel p2", "add a1", "connect a2"), IdBackend.acknowledged())
    }

    /**
     * Five requests are pushed and four banners show; rejecting the last shown banner, e, lets the
     * waiting f appear, while b, c and d keep their order.
     */
    @Test
    fun moreThanFourBannersWait() {
        login("alice")
        for (name in listOf("b", "c", "d", "e", "f")) push("FRIEND_REQUEST_CREATED", """{"scid":"$name","name":"$name"}""")
        assertEquals(4, shown().size)
        tap(R.id.rejectButton)
        assertEquals(listOf("b", "c", "d", "f"), shown().map { (it as app.enummap.Donations.DelayedNotification.FriendRequestReceived).scid })
    }
}
