/*
 * Opens the ID window the way the game does, through the entry object's present calls, and works
 * its friends screens by the text on screen. openWindow builds the last started activity into the
 * shared window field, so every other helper must run after it. texts gathers text from the window
 * and from any dialog fragments. tap finds a view by its exact text and clicks its nearest
 * clickable ancestor, and waitForText advances the main looper clock while it polls. Backend
 * relationships and device state are arranged before login so the screens load them.
 */
package com.sellerex.id.ui

import android.os.Looper
import android.view.View
import java.time.Duration
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.sellerex.id.IdTestBase
import friends.PublicProfileFriendsFragment
import com.sellerex.id.SupercellId
import com.sellerex.titan.host.Device
import com.sellerex.titan.host.IdBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The friends screens of the ID window, opened as the game opens them. */
@RunWith(RobolectricTestRunner::class)
class FriendsJobsTest : IdTestBase() {
    /**
     * Set by openWindow and read by every helper; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var window: MainActivity

    /** The window that the entry object started last. */
    private fun openWindow(): MainActivity {
        // Each call builds a new activity from the next started intent, so each present call is
        // followed by one openWindow, as in the invite-to-play test.
        window = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        return window
    }

    private fun texts(): List<String> {
        // Dialog fragments have their own windows, so their decor views are searched too and
        // appended to the same list; a dialog not yet created is skipped by the null checks.
        val found = texts(window.window.decorView)
        window.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach { texts(it.dialog?.window?.decorView, found) }
        return found
    }

    /**
     * Waiting first ensures the text exists somewhere, since firstNotNullOf below throws when no
     * root holds it.
     */
    private fun tap(text: String) {
        waitForText(text)
        // Depth-first search that skips an invisible view with its whole subtree and needs the
        // full text to match, so "Add friend" never matches "Add friends".
        fun find(view: View): View? = when {
            view.visibility != View.VISIBLE -> null
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        val roots = listOf(window.window.decorView) + window.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }
        // Dialogs come after the window's decor view in roots, so reversing searches them first
        // and a dialog's label wins over the same label underneath.
        var view = roots.reversed().firstNotNullOf { find(it) }
        // A label is often a plain TextView inside a clickable row or button, so this climbs
        // parents until a clickable one or the top view.
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
    }

    /** Waits for the text to show, the clock going on so that views are laid out. */
    private fun waitForText(text: String) = try {
        // On timeout the AssertionError from waitUntil is replaced by one listing every text
        // found.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); texts().contains(text) }
    } catch (e: AssertionError) {
        throw AssertionError("no $text in ${texts()}")
    }

    /**
     * bob's friends are carol and dave, and dave is also alice's friend, so dave is labelled
     * Friend and carol, whose one friend in common with alice is dave, "1 mutual friend".
     */
    @Test
    fun publicProfileAddCancelRemoveAndFriendsTab() {
        IdBackend.addFriend("bob", "carol")
        IdBackend.addFriend("bob", "dave")
        IdBackend.addFriend("alice", "dave")
        IdBackend.addFriend("carol", "dave")
        login("alice")
        SupercellId.presentPublicProfile(app, "bob")
        openWindow()
        waitForText("carol")
        val rows = texts()
        // The slice runs from dave up to but not including the last text, so it fixes dave's row
        // above carol's.
        assertEquals(listOf("dave", "Friend", "carol", "1 mutual friend"), rows.subList(rows.indexOf("dave"), rows.size - 1))
        tap("Add friend")
        tap("Send")
        waitForText("Cancel request")
        waitUntil { IdBackend.relationship("alice", "bob") == "REQUEST_SENT" }
        // When the first tap opens a dialog with the same label, the second tap lands in that
        // dialog, because tap searches dialogs first; only after both does the relationship go
        // back to STRANGER.
        tap("Cancel request")
        tap("Cancel request")
        waitForText("Add friend")
        waitUntil { IdBackend.relationship("alice", "bob") == "STRANGER" }
        // the friends tab stops listening to the friends service with its view
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(window)
        // Destroying the window should take the friends tab out of the friends service's
        // listeners.
        assertTrue(SupercellId.sharedServices.friendsService().listeners.none { it is PublicProfileFriendsFragment })
    }

    /**
     * Sharing must produce a link ending in /p/?p=ALICE, and scanning a code for BOB must lead to
     * a screen that lists his friend carol.
     */
    @Test
    fun inviteFriendsSharesTheLinkAndScansACode() {
        IdBackend.addFriend("bob", "carol")
        Device.setUp()
        login("alice")
        SupercellId.setTutorialComplete()
        SupercellId.present(app, null, null)
        openWindow()
        // The invite screen is pushed only once the profile store holds a value.
        waitUntil { SupercellId.sharedServices.profileStore().value != null }
        window.push(com.sellerex.id.ui.invitefriends.InviteFriendsFragment.BackStackEntry())
        tap("Share invite")
        val chooser = shadowOf(window).nextStartedActivity
        // Everything up to the last colon is cut, then anything before the next slash, such as a
        // port number, so only the path and query /p/?p=ALICE are compared.
        assertEquals("/p/?p=ALICE", chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
            .getStringExtra(android.content.Intent.EXTRA_TEXT)!!.substringAfterLast(':').dropWhile { it != '/' })
        tap("Scan a code")
        // The clock moves half a second after opening the scanner, before the camera prompt is
        // answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        Device.camera(true)
        // A scanned link outside the profile path is expected to come back from Device.scan
        // unchanged and be dismissed with OK.
        assertEquals("https://x/page", Device.scan("https://x/page"))
        tap("OK")
        Device.scan("https://x/p/?p=BOB")
        waitForText("carol")
    }

    @Test
    fun inviteToPlayTellsTheGameAndTheBackend() {
        login("alice")
        SupercellId.presentInviteToPlay(app, "party")
        openWindow()
        waitUntil { SupercellId.sharedServices.profile().value != null }
        // friends made after a window loaded the profile; the game has not asked for friends
        IdBackend.addFriend("alice", "bob")
        IdBackend.addFriend("alice", "carol")
        // The second present and openWindow give a window that loads the profile after bob and
        // carol became friends.
        SupercellId.presentInviteToPlay(app, "party")
        openWindow()
        // The two "+" taps select both friends. The game then gets both names in one invitedToPlay
        // call, and the backend gets one invite per friend tagged with party.
        tap("+")
        tap("+")
        tap("Invite to play")
        assertEquals("IdDelegate.invitedToPlay([bob, carol])", engineGot("IdDelegate.invitedToPlay"))
        assertEquals(listOf("party bob", "party carol"), IdBackend.invitesToPlay("alice"))
    }

    /**
     * Of the two in-game friends only bob has backend data here; the first "Add friend" sends
     * alice's request to bob, and the next one is expected to show the generic error texts.
     */
    @Test
    fun addingAnIngameFriendSendsARequest() {
        IdBackend.addFriend("alice", "carol")
        IdBackend.addFriend("bob", "dave")
        com.sellerex.titan.host.ShadowIdDelegate.addIngameFriend("g1", "bob", "Bob")
        com.sellerex.titan.host.ShadowIdDelegate.addIngameFriend("g2", "zed", "Zed")
        login("alice")
        SupercellId.presentPublicProfile(app, "carol")
        openWindow()
        window.push(com.sellerex.id.ui.invitefriends.friends.IngameFriendsFragment.BackStackEntry())
        tap("Add friend")
        waitUntil { IdBackend.relationship("alice", "bob") == "REQUEST_SENT" }
        waitForText("Request sent")
        tap("Add friend")
        waitForText("Please try again later.")
        assertTrue(texts().contains("Something went wrong"))
    }

    /** The game opens in-game add friends for alice, who has requests from the players given. */
    private fun openAddFriends(vararg requesters: String) {
        // Requests go in before login so the window's first load already counts them; with no
        // requesters, as in the camera test, it only logs in and presents.
        requesters.forEach { IdBackend.requestFriend(it, "alice") }
        login("alice")
        SupercellId.present(app, "add-friends", null)
        openWindow()
    }

    @Test
    fun ingameAddFriendsShowsTheRequestsAndShares() {
        openAddFriends("bob")
        // The count 1 is expected to show for bob's single request.
        waitForText("1")
        tap("Share invite")
        assertTrue(shadowOf(window).nextStartedActivity.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
            .getStringExtra(android.content.Intent.EXTRA_TEXT)!!.endsWith("/p/?p=ALICE"))
    }

    @Test
    fun friendRequestsAcceptedAndDeclined() {
        openAddFriends("bob", "carol")
        waitForText("2")
        tap("Friend requests")
        waitForText("carol")
        // Accept is clicked by id, taking the first accept button in the window, and bob is
        // expected to be the one accepted.
        window.findViewById<View>(com.sellerex.id.R.id.friend_request_accept_button).performClick()
        waitUntil { SupercellId.sharedServices.friends().friends.orEmpty().any { it.supercellId == "bob" } }
        waitUntil { !texts().contains("bob") }
        // Decline then acts on the one row left, carol, who is left a STRANGER on the backend.
        tap("Decline")
        waitUntil { !texts().contains("carol") }
        assertEquals("STRANGER", IdBackend.relationship("alice", "carol"))
    }

    /**
     * Denying the camera twice shows Continue and then a Settings button that starts the app
     * details settings screen.
     */
    @Test
    fun deniedCameraShowsTheRationaleThenTheSettings() {
        Device.setUp()
        openAddFriends()
        tap("Scan a code")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        Device.camera(false)
        tap("Continue")
        Device.camera(false)
        tap("Settings")
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(window).nextStartedActivity.action)
    }
}
