/*
 * Gives the SDK tests one starting state and the helpers that wait for it. Before each test it
 * empties the backend, clears disk assets and caches, destroys any SDK window still open, resets
 * the delegate shadow, builds the game activity, clears the remote configuration and empties the
 * engine log. engineGot and waitUntil poll up to 250 times at 20 ms, about 5 s, and idle the main
 * looper on each round. This lets posted work run while background threads go on.
 */
package com.sellerex.id

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.titan.GameApp
import com.sellerex.titan.host.Engine
import com.sellerex.titan.host.IdBackend
import com.sellerex.titan.host.ShadowIdDelegate
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** GameApp started as ./start does (it sets the SDK up), the backend emptied, the engine's log too. */
abstract class IdTestBase {
    lateinit var app: GameApp

    @Before
    fun startGame() {
        IdBackend.start()
        // Start and then reset, so the backend is running and holds nothing from earlier tests.
        IdBackend.reset()
        SupercellId.clearAssetsFromDisk() // as a new start: no manifest fetch time kept by an earlier test class
        // nor a window or cached profile and friends that an earlier test left
        SupercellId.clearCaches()
        // Destroys an SDK window that an earlier test left open, so it cannot react to this test's
        // calls.
        com.sellerex.id.ui.MainActivity.currentActivity()?.let { androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(it) }
        ShadowIdDelegate.reset()
        // Building the game activity sets the SDK up. The configuration and engine log are cleared
        // after it, so setup traffic does not count in the test.
        app = Robolectric.buildActivity(GameApp::class.java).setup().get()
        SupercellId.clearRemoteConfiguration()
        Engine.reset()
    }

    /** The first call the engine received that starts with the text, waiting up to 5 s. */
    fun engineGot(start: String): String {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            // The return leaves engineGot itself, not just the repeat lambda.
            Engine.received().firstOrNull { it.startsWith(start) }?.let { return it }
            Thread.sleep(20)
        }
        fail("engine got no $start but ${Engine.received()}")
        // fail always throws; this line only gives the function a value of type String.
        throw AssertionError()
    }

    fun <T> Deferred<T>.result(): T {
        // Polling before await keeps the main looper running while the deferred completes, and
        // await then returns the value or rethrows the failure.
        waitUntil { isCompleted }
        return runBlocking { await() }
    }

    /** Lets the main looper and the threads run until the condition holds, up to 5 s. */
    fun waitUntil(condition: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /** The texts that show under the view (none when it is null), added to found. */
    fun texts(view: View?, found: MutableList<String> = ArrayList()): MutableList<String> {
        // Views that are not visible are skipped together with their children, and empty texts are
        // not added.
        if (view == null || view.visibility != View.VISIBLE) return found
        if (view is TextView && view.text.isNotEmpty()) found.add(view.text.toString())
        if (view is ViewGroup) (0 until view.childCount).forEach { texts(view.getChildAt(it), found) }
        return found
    }

    /** Logs the account in as the SDK's login screens do; its sign-in token. */
    fun login(scid: String, remember: Boolean = true): String {
        val token = IdBackend.token(scid)
        // remember decides whether the account joins the remembered list.
        SupercellId.loadAccount("$scid@example.com", null, token, remember)
        return token
    }
}
