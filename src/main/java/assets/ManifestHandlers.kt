/*
 * Turn a manifest fetch's outcome into one Boolean callback: a loaded manifest reports true, and a
 * failure reports false.
 */
package assets

import org.json.JSONObject

class ManifestLoaded(private val callback: (Boolean) -> Unit) : (JSONObject) -> Unit {
    override fun invoke(manifest: JSONObject) = callback(true)
}

/** A failed fetch may be retried at once. */
class ManifestFailed(private val assets: Assets, private val callback: (Boolean) -> Unit) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        // The fetch time is cleared before the callback, so the callback already sees no last
        // fetch.
        assets.lastManifestFetch = null
        callback(false)
    }
}
