/*
 * Presents the ID window on its profile screen for alice, whose name, avatar and related data are
 * prepared on IdBackend, and checks each job the screen leads to. present must run first in every
 * test, since it sets the window field that every helper reads. Backend data meant for the first
 * load is set before it, and later changes need an explicit reload. tap waits until a view is
 * shown before clicking it, and tapInPopup adds a wait for the popupDialog fragment's view.
 */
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
        // An empty name also gets an empty avatar, the unfinished profile that sends the window
        // into onboarding. avatarChangeAllowed is in milliseconds, and its default 0 lies in the
        // past, so the avatar can be changed.
        SupercellId.setTutorialComplete()
        IdBackend.addAvatar("cat")
        IdBackend.setProfile("alice", name, if (name.isEmpty()) "" else "cat", avatarChangeAllowed)
        login("alice")
        SupercellId.present(app, "profile", null)
        window = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /**
     * Defaults to the body view, so head texts need their id passed.
     */
    private fun texts(id: Int = R.id.body): List<String> = texts(window.findViewById<View>(id))

    private fun showsText(text: String) = waitUntil { texts().contains(text) }

    @Test
    fun profileShowsNameFriendsRequestsGamesAndTellsTheGame() {
        IdBackend.addFriend("alice", "bob")
        IdBackend.requestFriend("carol", "alice")
        IdBackend.connectGame("alice", "titan")
        present()
        // bob, a friend, is expected above carol, who has only sent a request; the first two body
        // texts are the name and Online.
        showsText("carol")
        showsText("titan")
        assertEquals(listOf("Alice", "Online"), texts().take(2))
        assertTrue(texts().containsAll(listOf("bob", "Friend requests", "titan")))
        assertTrue(texts().indexOf("bob") < texts().indexOf("carol"))
        assertEquals("cat", window.findViewById<View>(R.id.profile_image).contentDescription)
        // The game receives the name, the avatar cat and 0.
        assertEquals("IdDelegate.setProfile(Alice, cat, 0)", engineGot("IdDelegate.setProfile"))
    }

    private fun tap(id: Int) {
        // isShown == true also covers a view not yet inflated, for which findViewById returns
        // null.
        waitUntil { window.findViewById<View>(id)?.isShown == true }
        window.findViewById<View>(id).performClick()
    }

    /** Taps the button that opens a popup dialog, then the dialog's button. */
    private fun tapInPopup(opener: Int, button: Int) {
        tap(opener)
        // The popup's view exists only once its fragment has been created, so this waits before
        // requireView.
        waitUntil { window.supportFragmentManager.findFragmentByTag("popupDialog")?.view != null }
        window.supportFragmentManager.findFragmentByTag("popupDialog")!!.requireView().findViewById<View>(button).performClick()
    }

    /**
     * The badge count 2 comes from carol's request plus one unread message. Opening messages marks
     * the message read on the backend and lowers the count to 1.
     */
    @Test
    fun messagesShowAndAreMarkedReadAndTheBadgeGoesDown() {
        IdBackend.requestFriend("carol", "alice")
        IdBackend.addMessage("alice", "Hello", "Welcome")
        present()
        waitUntil { Engine.received().contains("IdDelegate.setNotificationBadge(false, 2)") }
        tap(R.id.profile_messages_button)
        waitUntil { texts().contains("Hello\nWelcome") }
        // last() makes sure the newest badge call carries the 1, not an earlier one.
        waitUntil { Engine.received().last().startsWith("IdDelegate.setNotificationBadge(false, 1)") }
        assertTrue(IdBackend.messages("alice").contains("\"read\":true"))
        waitUntil { window.findViewById<TextView>(R.id.profile_messages_indicator).text == "1" }
    }

    @Test
    fun settingsKeepMarketingToggleNotificationsOpenHelpAndLogOutAfterConfirming() {
        present()
        tap(R.id.profile_settings_button)
        val marketing = window.findViewById<android.widget.CompoundButton>(R.id.settings_marketing)
        assertEquals(android.graphics.PixelFormat.OPAQUE, (marketing.parent as View).background?.opacity)
        // The toggle is clicked only once enabled, and the backend settings must then accept
        // marketing.
        waitUntil { marketing.isEnabled }
        marketing.performClick()
        waitUntil { IdBackend.settings("alice").contains("\"acceptMarketing\":true") }
        val allowed = SupercellId.getNotificationsAllowed()
        tap(R.id.settings_notifications)
        // The notifications row flips the allowed flag at once, with no wait, whatever it started
        // as.
        assertEquals(!allowed, SupercellId.getNotificationsAllowed())
        tap(R.id.settings_help)
        waitUntil { window.entries.last() is com.sellerex.id.ui.faq.FaqFragment.BackStackEntry }
        window.navigateBack()
        // Cancel on the log-out popup keeps alice logged in; OK then tells the game logOut and
        // clears the current account.
        tapInPopup(R.id.settings_log_out, R.id.cancelButton)
        waitUntil { window.supportFragmentManager.findFragmentByTag("popupDialog") == null }
        assertEquals("alice", SupercellId.getCurrentAccount()?.supercellId)
        tapInPopup(R.id.settings_log_out, R.id.okButton)
        engineGot("IdDelegate.logOut")
        assertEquals(null, SupercellId.getCurrentAccount())
    }

    @Test
    fun avatarIsChosenAndKeptButOnlyOnceChangeIsAllowed() {
        IdBackend.addAvatar("dog")
        present()
        // Samples the top-left pixel of the profile image, or null while it is not a bitmap, so
        // the test sees the picture itself change, not only its description.
        fun avatarColour() = ((window.findViewById<android.widget.ImageView>(R.id.profile_image).drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap?.getPixel(0, 0))
        waitUntil { avatarColour() != null }
        val cat = avatarColour()
        tap(R.id.profile_image)
        waitUntil { texts().contains("dog") }
        // The first child of the avatar list is expected to be dog.
        window.findViewById<android.view.ViewGroup>(R.id.avatar_list).getChildAt(0).performClick()
        engineGot("IdDelegate.setProfile(Alice, dog, 0)")
        assertTrue(IdBackend.profile("alice").contains("\"image\":\"dog\""))
        waitUntil { window.findViewById<View>(R.id.profile_image).contentDescription == "dog" }
        waitUntil { avatarColour().let { it != null && it != cat } }

        // With avatarChangeAllowed an hour ahead and the profile reloaded, tapping the image shows
        // a popup titled "Not yet" instead of the avatar list.
        IdBackend.setProfile("alice", "Alice", "dog", System.currentTimeMillis() + 3_600_000)
        SupercellId.sharedServices.loadProfile()
        // A missing profile counts as 0, so the wait ends only after the reload has delivered the
        // future time.
        waitUntil { SupercellId.sharedServices.profileState.value?.profile?.avatarChangeAllowed?.time ?: 0 > System.currentTimeMillis() }
        tap(R.id.profile_image)
        waitUntil { window.supportFragmentManager.findFragmentByTag("popupDialog")?.view?.findViewById<TextView>(R.id.errorTitleTextView)?.text == "Not yet" }
    }

    @Test
    fun landscapeHeadLeadsToMessagesAndSettings() {
        // Landscape is set before present so the window is built with a head pane next to the
        // body.
        com.sellerex.titan.host.Device.qualifiers("land")
        IdBackend.requestFriend("carol", "alice")
        IdBackend.addMessage("alice", "Hello", "Welcome")
        present()
        waitUntil { window.findViewById<TextView>(R.id.head_messages_indicator)?.text == "2" }
        tap(R.id.head_messages_button)
        waitUntil { window.findViewById<TextView>(R.id.head_messages_indicator).text == "1" }
        waitUntil { window.entries.last() is com.sellerex.id.ui.messages.MessagesFragment.BackStackEntry }
        tap(R.id.head_settings_button)
        // Settings from the head replaces the back stack, so it is the single entry.
        waitUntil { window.entries.single() is com.sellerex.id.ui.settings.SettingsFragment.BackStackEntry }
        // Both panes must be shown and have non-zero size, so both are really laid out.
        waitUntil { listOf(R.id.head, R.id.body).all { window.findViewById<View>(it).run { isShown && width > 0 && height > 0 } } }
    }

    @Test
    fun onboardingCompletesANewProfileThenLeadsToTheProfile() {
        // An empty name opens onboarding on page 0.
        present(name = "")
        waitUntil { texts().contains("Choose your name") }
        val pager = window.findViewById<androidx.viewpager.widget.FlowPager>(R.id.flowPager)
        assertEquals(0, pager.currentItem)
        window.findViewById<android.widget.EditText>(R.id.onboarding_nickname).setText("Alice")
        pageButton(pager, R.id.onboarding_next).performClick()
        waitUntil { pager.currentItem == 1 }
        // On page 1 the fourth child of the content view is clicked; the backend profile then
        // holds cat, the only avatar added for this test.
        pageButton(pager, R.id.onboarding_content).let { (it as android.view.ViewGroup).getChildAt(3) }.performClick()
        waitUntil { pager.currentItem == 2 }
        assertTrue(IdBackend.profile("alice").contains("\"image\":\"cat\""))
        pageButton(pager, R.id.onboarding_next).performClick()
        waitUntil { pager.currentItem == 3 }
        pageButton(pager, R.id.onboarding_next).performClick()
        waitUntil { window.entries.single() is com.sellerex.id.ui.profile.ProfileFragment.BackStackEntry }
    }

    /**
     * The flag is set on the backend and preloaded, and the test waits until the remote
     * configuration reports it before presenting.
     */
    @Test
    fun profileV1OpensOnFaqV1UnderItsHeadWhoseTabsLeadToTheProfile() {
        IdBackend.configure("profileV1Enabled", "true")
        SupercellId.preload()
        waitUntil { SupercellId.getRemoteConfiguration().isEnabled(com.sellerex.id.util.JsonKey.PROFILE_V1_ENABLED) }
        IdBackend.connectGame("alice", "titan")
        present()
        showsText("More help")
        assertTrue(texts(R.id.head).contains("alice@example.com"))
        (window.findViewById<android.view.ViewGroup>(R.id.head_tab_bar)).getChildAt(1).performClick()
        // The second tab of the head's bar leads to the profile V1 screen alone, with its tab
        // pager at index 1.
        waitUntil { window.entries.single() is com.sellerex.id.ui.profile_v1.ProfileV1Fragment.BackStackEntry }
        showsText("titan")
        assertEquals(1, window.findViewById<androidx.viewpager.widget.ViewPager>(R.id.tab_pager_v1).currentItem)
    }

    /** A view of the pager's current page. */
    private fun pageButton(pager: androidx.viewpager.widget.FlowPager, id: Int): View =
        (pager.adapter as FlowFragment.FlowPagerAdapter).pageRefs[pager.currentItem]!!.get()!!.requireView().findViewById(id)
}
