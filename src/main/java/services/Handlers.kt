/*
 * Small adapters between promise callbacks and the SDK's callers. They turn a failure into a
 * NormalizedError, and they resolve an avatar name through the remote configuration into image
 * bytes. Avatar loading always reports once through the same nullable-bytes callback, whether the
 * name is unknown, the download succeeds or the download fails.
 */
package services

import app.dispatch.ImageLoader
import app.notification.fail
import app.notification.failUi
import app.notification.success
import com.sellerex.id.util.JsonKey
import com.sellerex.id.util.NormalizedError
import kotlinx.coroutines.Deferred

/** Like failUi, with the failure as the error the user and the game are shown. */
fun <T> Deferred<T>.onFailureUi(block: (NormalizedError) -> Unit): Deferred<T> =
    failUi { block(NormalizedError.from(it)) }

/** The image of a configured avatar (remote configuration's "avatars": name to URL), or null. */
class AvatarConfigHandler(private val avatar: String?, private val callback: (ByteArray?) -> Unit) :
    (RemoteConfiguration) -> Unit {
    override fun invoke(configuration: RemoteConfiguration) {
        // Null when no avatar name was given or the configuration has no avatars object. optString
        // gives an empty string for a name that is missing from it.
        val url = avatar?.let { configuration.json.optJSONObject(JsonKey.AVATARS.key)?.optString(it) }
        if (url.isNullOrEmpty()) {
            callback(null)
        } else {
            // Success passes the bytes and failure passes null, so the caller handles both through
            // one callback.
            ImageLoader.load(url).success(ImageDataSuccess(callback)).fail(ImageDataFailure(callback))
        }
    }
}

class ImageDataSuccess(private val callback: (ByteArray?) -> Unit) : (ByteArray) -> Unit {
    override fun invoke(data: ByteArray) = callback(data)
}

class ImageDataFailure(private val callback: (ByteArray?) -> Unit) : (Exception) -> Unit {
    override fun invoke(error: Exception) = callback(null)
}

/** Flags of how the SDK's theme is loaded (a source of theme.ThemeConfig). */
enum class ThemeLoadingFlag {
    HOME_OVERRIDE_COLORS
}

/** The built-in theme with the given index, for what the assets do not set (a source of theme.ThemeConfig). */
class DefaultThemeLoader(val index: Int)
