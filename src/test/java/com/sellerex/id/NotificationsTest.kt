package com.sellerex.id

import android.os.Looper
import android.widget.TextView
import app.notifications.NotificationDialog
import app.notifications.FriendRequestReceivedNotification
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
    private fun push(type: String, data: String, seconds: Long = 3600) =
        SupercellId.handleNotification(app, IdBackend.notification("player-1", type, data, seconds))

    private fun shown(): List<Any> {
        repeat(25) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return SupercellId.sharedServices.notifications.dialogRef?.get()?.items.orEmpty().map { it.notification }
    }

    private fun banner(): android.view.View = SupercellId.sharedServices.notifications.dialogRef!!.get()!!.items.last().view!!

    private fun tap(id: Int) {
        banner().findViewById<android.view.View>(id).performClick()
        shown()
    }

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
        IdBackend.addFriend("alice", "carol")
        push("FRIEND_REQUEST_ACCEPTED", """{"scid":"carol","name":"carol"}""")
        engineGot("IdDelegate.friendsChanged")
        SupercellId.requestFriends()
        assertTrue(engineGot("IdDelegate.friendsReceived").contains("carol"))
        val items = JSONArray().put(JSONObject().put("id", "item-7").put("productId", "pass").put("type", "SEASON_PASS")
            .put("applications", JSONArray().put("titan")).put("status", JSONObject().put("status", "AVAILABLE")))
        push("ITEMS_ADDED_V1", JSONObject().put("token", "t1").put("items", items).toString())
        assertTrue(engineGot("IdDelegate.purchasesReceivedNotification").contains("pass"))
        push("INVITE_TO_PLAY_REJECTED", """{"inviteeAccountId":"dave"}""")
        assertEquals("IdDelegate.inviteToPlayRejected(dave)", engineGot("IdDelegate.inviteToPlayRejected"))
    }

    @Test
    fun theQueueShowsOnceWhatIsDueAndAllowed() {
        val donation = JSONObject().put("token", "t2").put("id", "item-8").put("productId", "pass").put("type", "SEASON_PASS")
            .put("applications", JSONArray().put("titan"))
            .put("status", JSONObject().put("status", "RECEIVE_PENDING").put("donatorAccountId", "bob").put("timestamp", 5L)).toString()
        push("DONATION_RECEIVED_V1", donation.replace("item-8", "item-9"), seconds = -10)
        assertEquals(0, shown().size)
        push("DONATION_RECEIVED_V1", donation)
        push("DONATION_RECEIVED_V1", donation)
        assertEquals(1, shown().size)
        SupercellId.sharedServices.notifications.unmuteDate = Date(Date().time + 3_600_000)
        push("FRIEND_REQUEST_CREATED", """{"scid":"bob","name":"Bob"}""")
        assertEquals(1, shown().size)
        SupercellId.sharedServices.notifications.unmuteDate = null
        Robolectric.buildActivity(MainActivity::class.java).setup()
        push("FRIEND_REQUESTS_PENDING", """{"count":2}""")
        push("FRIEND_REQUEST_CREATED", """{"scid":"carol","name":"Carol"}""")
        assertEquals(2, shown().size)
        SupercellId.setNotificationsAllowed(app, false)
        push("FRIEND_REQUEST_CREATED", """{"scid":"dave","name":"Dave"}""")
        assertEquals(0, shown().size)
        SupercellId.setNotificationsAllowed(app, true)
        assertTrue(shown().toString().contains("dave"))
    }

    @Test
    fun aFriendRequestIsAnsweredFromItsBanner() {
        login("alice")
        IdBackend.requestFriend("bob", "alice")
        IdBackend.requestFriend("carol", "alice")
        push("FRIEND_REQUEST_CREATED", """{"scid":"bob","name":"Bob"}""")
        assertTrue(shown().toString().contains("bob"))
        assertTrue(banner().findViewById<TextView>(R.id.messageTextView).text.contains("Bob"))
        tap(R.id.acceptButton)
        waitUntil { banner().findViewById<TextView>(R.id.messageTextView).text.startsWith("You and Bob") }
        SupercellId.requestFriends()
        assertTrue(engineGot("IdDelegate.friendsReceived").contains("bob"))
        push("FRIEND_REQUEST_CREATED", """{"scid":"carol","name":"Carol"}""")
        shown()
        tap(R.id.rejectButton)
        waitUntil { runCatching { SupercellId.sharedServices.donations().cancel("carol").result() }.isFailure }
    }
}
