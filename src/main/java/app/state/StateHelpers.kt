/*
 * Chooses the application name that an item's assets and texts are looked up under.
 */
package app.state

import com.sellerex.id.SupercellId

object StateHelpers {
    /** The app that asset and text names take for an item of these applications: this game when it is one, else the first. */
    fun appName(applications: List<String>): String {
        val game = SupercellId.sharedServices.config.game
        // For [a, b] with game b the result is b, with game c it is a, and an empty list gives the
        // game itself.
        return if (applications.contains(game)) game else applications.firstOrNull() ?: game
    }
}
