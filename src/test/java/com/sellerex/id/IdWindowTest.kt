/*
 * Opens the SDK window the way the game does and drives its screens. The tests cover the tutorial,
 * e-mail and phone login, connecting the game account, the account selector, maintenance, muting
 * invites, dismissal, back navigation, help answers and input checks. present() queues the
 * activity's start on the app, and open() builds that intent into a MainActivity. open() then
 * advances the looper 400 ms so that transitions and posted work finish. configure() pushes a
 * backend setting and reloads the SDK's copy until the copy matches.
 */
package com.sellerex.id

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.ui.MainActivity
import com.sellerex.titan.host.IdBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Date
import app.notification.NotificationQueue

/** The SDK window's jobs, opened as the game opens it, one test each; then its rules. */
@RunWith(RobolectricTestRunner::class)
class IdWindowTest : IdTestBase() {
    private lateinit var window: MainActivity

    private fun open(page: String?): MainActivity {
        SupercellId.present(app, page, null)
        // Building from the intent that present queued hands the page argument to the window.
        window = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        settle()
        return window
    }

    /**
     * Advances the main looper's clock, so delayed work such as transitions runs too.
     */
    private fun settle(ms: Long = 400) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun view(id: Int): View = window.findViewById(id)

    private fun text(id: Int) = (view(id) as TextView).text.toString()

    private fun tap(id: Int) {
        view(id).performClick()
        settle()
    }

    private fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    /** A value of the backend's remote configuration, fetched again until the SDK holds it. */
    private fun configure(key: String, value: String) {
        IdBackend.configure(key, value)
        waitUntil {
            (SupercellId.getRemoteConfiguration().json.opt(key)?.toString() == value).also {
                if (!it) {
                    SupercellId.clearRemoteConfiguration()
                    SupercellId.preload()
                }
            }
        }
    }

    /** Types the address, asks for a code and sends the code that the backend sent. */
    private fun logInWithCode(address: String) {
        (view(R.id.login_field) as EditText).setText(address)
        tap(R.id.login_button)
        // The code step appears only after the backend has answered the code request.
        waitUntil { view(R.id.code_step).visibility == View.VISIBLE }
        (view(R.id.code_field) as EditText).setText(IdBackend.code(address))
        tap(R.id.code_button)
    }

    @Test
    fun theTutorialPagesOnThenLeadsToLogin() {
        SupercellId.clearTutorialComplete()
        open(null)
        // The action button moves the pager on by one page.
        tap(R.id.intro_action_button)
        assertEquals(1, (view(R.id.pager) as ViewPager).currentItem)
        tap(R.id.skip_button)
        assertEquals("Log in", text(R.id.login_title))
        // Once the tutorial has been skipped, opening with no page goes straight to login.
        open(null)
        assertEquals("Log in", text(R.id.login_title))
    }

    @Test
    fun logInByEmail() {
        open("login")
        tap(R.id.login_button)
        // An empty field is reported without sending anything.
        assertEquals("Enter your e-mail address.", text(R.id.login_error))
        (view(R.id.login_field) as EditText).setText("alice@example.com")
        tap(R.id.login_button)
        waitUntil { SupercellId.getPendingLogin()?.loginRequestSent == true }
        // Reopening after the request was sent resumes at the code step.
        open("login")
        assertEquals(View.VISIBLE, view(R.id.code_step).visibility)
        (view(R.id.code_field) as EditText).setText("1")
        tap(R.id.code_button)
        // A wrong code brings up the error dialog instead of logging in.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Wrong code", (dialogView(R.id.errorTitleTextView) as TextView).text.toString())
        (view(R.id.code_field) as EditText).setText(IdBackend.code("alice@example.com"))
        tap(R.id.code_button)
        engineGot("IdDelegate.loadAccount(alice@example.com")
        // A correct code loads the account into the engine, and the window then closes.
        waitUntil { window.isFinishing }
    }

    @Test
    fun logInByPhoneWithTheRegionPicker() {
        // Phone login and its region list depend on the remote configuration, so both keys are set
        // before the window opens.
        configure("smsEnabled", "true")
        configure("smsRegions", "US,FI,FR,SE")
        open("login")
        tap(R.id.use_phone_button)
        tap(R.id.region_button)
        // the first row, "Current location", has no section letter to cover it; a scrolled row's letter shows
        val sticky = dialogView(R.id.region_header_title_sticky) as TextView
        assertFalse(sticky.isShown)
        ((dialogView(R.id.list) as RecyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(3, 0)
        settle()
        assertEquals("F", if (sticky.isShown) sticky.text.toString() else null)
        (dialogView(R.id.searchField) as EditText).setText("land")
        settle()
        val list = dialogView(R.id.list) as RecyclerView
        assertEquals(0, list.adapter!!.itemCount)
        (dialogView(R.id.searchField) as EditText).setText("Fin")
        settle()
        assertEquals(1, list.adapter!!.itemCount)
        list.getChildAt(0).performClick()
        settle()
        // Picking a region sets the button to its code and dialling prefix.
        assertEquals("FI +358", text(R.id.region_button))
    }

    @Test
    fun connectBindsTheGameAccount() {
        open("connect")
        logInWithCode("bob@example.com")
        // After logging in from the connect page, the SDK asks the engine to bind with the game
        // token. Answering with accountBound shows the confirmation text.
        engineGot("IdDelegate.bindAccount(game-token-1")
        SupercellId.accountBound("game-token-1")
        waitUntil { text(R.id.login_error) == "Your game is connected." }
    }

    @Test
    fun rememberedAccountsArePickedOrForgottenAfterConfirming() {
        login("alice")
        open("profile-selector")
        assertEquals("alice@example.com", text(R.id.account_name))
        tap(R.id.account_forget)
        // Forgetting asks first: cancel keeps the account and OK removes it.
        dialogView(R.id.cancelButton).performClick()
        settle()
        assertEquals(1, SupercellId.getAccounts().size)
        tap(R.id.account_forget)
        dialogView(R.id.okButton).performClick()
        settle()
        assertEquals(0, SupercellId.getAccounts().size)
        login("bob")
        open("profile-selector")
        // Tapping a remembered account's name logs that account in.
        tap(R.id.account_name)
        engineGot("IdDelegate.loadAccount(bob@example.com")
    }

    @Test
    fun maintenanceShowsWhileTheWindowIsOpen() {
        open("login")
        configure("maintenance", "true")
        // Maintenance switched on while the window is open brings up a page whose button dismisses
        // the window.
        waitUntil { window.findViewById<View>(R.id.button) != null }
        tap(R.id.button)
        engineGot("IdDelegate.windowDidDismiss")
    }

    @Test
    fun mutingInvitesKeepsTheUnmuteDate() {
        SupercellId.showMuteInvites(app)
        val rows = ShadowDialog.getLatestDialog().findViewById<android.view.ViewGroup>(R.id.rowsContainer)
        rows.getChildAt(1).findViewById<View>(R.id.selectButton).performClick()
        waitUntil { NotificationQueue(app).unmuteDate != null }
        val unmute = NotificationQueue(app).unmuteDate!!.time - Date().time
        // The second row mutes for between 7 and 8 hours, that is 25,200,000 to 28,800,000 ms from
        // now.
        assertTrue(unmute in 7 * 3600_000L..8 * 3600_000L)
    }

    @Test
    fun dismissClosesTheWindowAndTellsTheGame() {
        open("login")
        SupercellId.dismiss()
        engineGot("IdDelegate.windowDidDismiss")
        settle()
        assertTrue(window.isFinishing)
        open("login")
        // Both dismiss and closeAllWindows finish the window, and dismiss also tells the engine.
        SupercellId.closeAllWindows()
        settle()
        assertTrue(window.isFinishing)
    }

    @Test
    fun backPopsPushedScreensAndClosesOnTheFirst() {
        open("login")
        window.push(com.sellerex.id.ui.MaintenanceModeFragment.BackStackEntry())
        settle()
        // A pushed screen makes the back stack two deep. Back pops it to one, and back on the
        // first screen closes the window and tells the game.
        assertEquals(2, window.backStackSize())
        window.navigateBack()
        settle()
        assertEquals(1, window.backStackSize())
        window.navigateBack()
        engineGot("IdDelegate.windowDidDismiss")
    }

    @Test
    fun aPopWhoseTransitionEndsAfterTheStateIsSavedHidesThePageAndNothingReplacesTheTop() {
        open("login")
        window.push(com.sellerex.id.ui.MaintenanceModeFragment.BackStackEntry())
        settle()
        window.navigateBack()
        // the window goes to the background before the transition ends
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(window, android.os.Bundle())
        // Each poll advances the looper 100 ms until every maintenance fragment is hidden, so the
        // pop still hides the page after the state was saved.
        waitUntil { settle(100); window.supportFragmentManager.fragments.filterIsInstance<com.sellerex.id.ui.MaintenanceModeFragment>().all { it.isHidden } }
        // replaceTop refuses once the state is saved, and the stack stays at one entry.
        assertFalse(window.backStack.replaceTop(com.sellerex.id.ui.MaintenanceModeFragment.BackStackEntry()))
        assertEquals(1, window.backStackSize())
    }

    @Test
    fun helpFromTheLoginOpensAnswersAndTheirLinks() {
        open("login")
        tap(R.id.help_button)
        val rows = view(R.id.faq_content) as android.view.ViewGroup
        assertEquals(3, rows.childCount)
        // Help shows three answers on an opaque background.
        assertEquals(android.graphics.PixelFormat.OPAQUE, (view(R.id.faqScrollView).parent as View).background?.opacity)
        rows.getChildAt(0).findViewById<View>(R.id.titleRow).performClick()
        // Tapping a title row expands that answer.
        assertTrue(rows.getChildAt(0).findViewById<com.sellerex.id.view.ExpandableLayout>(R.id.descriptionContainer).expanded)
        val answer = rows.getChildAt(2).findViewById<TextView>(R.id.descriptionTextView)
        (answer.text as android.text.Spanned).getSpans(0, answer.length(), android.text.style.ClickableSpan::class.java)[0].onClick(answer)
        assertEquals("https://help.example.com/", shadowOf(window).nextStartedActivity.dataString)
    }

    @Test
    fun aMistypedAddressSendsNoCode() {
        open("login")
        (view(R.id.login_field) as EditText).setText("alice.example.com")
        tap(R.id.login_button)
        // A malformed address is rejected before any code request, so no pending login is created.
        assertEquals("That does not look like an e-mail address.", text(R.id.login_error))
        assertNull(SupercellId.getPendingLogin())
    }
}
