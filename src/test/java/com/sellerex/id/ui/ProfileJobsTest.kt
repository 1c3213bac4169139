package com.sellerex.id.ui

import android.view.View
import android.widget.TextView
import com.sellerex.id.IdTestBase
import com.sellerex.id.SupercellId
import com.sellerex.id.R
import com.sellerex.titan.host.Engine
import com.sellerex.titan.host.IdBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The window's own-profile jobs, one test each, from a login and `present`. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest : IdTestBase() {
    private lateinit var window: MainActivity

    /** alice logged in with a complete profile; the window presented. */
    private fun present(name: String = "Alice", avatarChangeAllowed: Long = 0) {
        IdBackend.addAvatar("cat")
        IdBackend.setProfile("alice", name, if (name.isEmpty()) "" else "cat", avatarChangeAllowed)
        login("alice")
        SupercellId.present(app, "profile", null)
        window = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    private fun texts(id: Int = R.id.body): List<String> {
        val found = ArrayList<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotEmpty()) found.add(view.text.toString())
            if (view is android.view.ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        window.findViewById<View>(id)?.let(::walk)
        return found
    }

    private fun showsText(text: String) = waitUntil { texts().contains(text) }

    @Test
    fun profileShowsNameFriendsRequestsGamesAndTellsTheGame() {
        IdBackend.addFriend("alice", "bob")
        IdBackend.addRequest("alice", "carol")
        IdBackend.connectGame("alice", "titan")
        present()
        showsText("carol")
        assertEquals(listOf("Alice", "Online"), texts().take(2))
        assertTrue(texts().containsAll(listOf("bob", "Friend requests", "titan")))
        assertTrue(texts().indexOf("bob") < texts().indexOf("carol"))
        assertEquals("cat", window.findViewById<View>(R.id.profile_image).contentDescription)
        assertEquals("IdDelegate.setProfile(Alice, cat, 0)", engineGot("IdDelegate.setProfile"))
    }

    private fun tap(id: Int) {
        waitUntil { window.findViewById<View>(id)?.isShown == true }
        window.findViewById<View>(id).performClick()
    }

    /** Taps the button that opens a popup dialog, then the dialog's button. */
    private fun tapInPopup(opener: Int, button: Int) {
        tap(opener)
        waitUntil { window.supportFragmentManager.findFragmentByTag("popupDialog")?.view != null }
        window.supportFragmentManager.findFragmentByTag("popupDialog")!!.requireView().findViewById<View>(button).performClick()
    }

    @Test
    fun messagesShowAndAreMarkedReadAndTheBadgeGoesDown() {
        IdBackend.addRequest("alice", "carol")
        IdBackend.addMessage("alice", "Hello", "Welcome")
        present()
        waitUntil { Engine.received().contains("IdDelegate.setNotificationBadge(false, 2)") }
        tap(R.id.profile_messages_button)
        waitUntil { texts().contains("Hello\nWelcome") }
        waitUntil { Engine.received().last().startsWith("IdDelegate.setNotificationBadge(false, 1)") }
        assertTrue(IdBackend.messages("alice").contains("\"read\":true"))
    }

    @Test
    fun settingsKeepMarketingToggleNotificationsAndLogOutAfterConfirming() {
        present()
        tap(R.id.profile_settings_button)
        val marketing = window.findViewById<android.widget.CompoundButton>(R.id.settings_marketing)
        waitUntil { marketing.isEnabled }
        marketing.performClick()
        waitUntil { IdBackend.settings("alice").contains("\"acceptMarketing\":true") }
        val allowed = SupercellId.getNotificationsAllowed()
        tap(R.id.settings_notifications)
        assertEquals(!allowed, SupercellId.getNotificationsAllowed())
        tapInPopup(R.id.settings_log_out, R.id.cancelButton)
        waitUntil { window.supportFragmentManager.findFragmentByTag("popupDialog") == null }
        assertEquals("alice", SupercellId.getCurrentAccount()?.supercellId)
        tapInPopup(R.id.settings_log_out, R.id.okButton)
        engineGot("IdDelegate.logOut")
        assertEquals(null, SupercellId.getCurrentAccount())
    }
}
