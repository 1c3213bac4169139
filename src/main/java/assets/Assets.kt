/*
 * Caches the SDK's downloaded asset files in a map in memory, backed by a directory from the dir
 * function; when that function gives null, only memory is used. downloadManifest fetches, parses
 * and stores the manifest, reloadMemoryCache copies every file on disk into memory, and load
 * decodes an image and reports whether it came from memory or disk. Every access to the map
 * synchronizes on it.
 */
package assets

import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.dispatch.ImageLoader
import app.dispatch.ImageSource
import java.io.File
import java.util.Date
import org.json.JSONObject

/**
 * The SDK's assets on the backend (baseUrl): AssetManifest.json names the files. The manifest and
 * the files are kept on disk (dir) and in memory.
 */
class Assets(private val dir: () -> File?) {
    var baseUrl: String = ""
    var lastManifestFetch: Date? = null
    private val memory = HashMap<String, ByteArray>()

    /** Blocking: run it off the main thread. */
    fun downloadManifest(url: String): JSONObject {
        val bytes = ImageLoader.download(url)
        // Parsing comes before any write, so a body that is not JSON throws and leaves the stored
        // manifest as it was.
        val json = JSONObject(String(bytes, Charsets.UTF_8))
        dir()?.let { it.mkdirs(); File(it, MANIFEST).writeBytes(bytes) }
        synchronized(memory) { memory[MANIFEST] = bytes }
        return json
    }

    fun reloadMemoryCache() {
        val files = dir()?.listFiles() ?: return
        synchronized(memory) { files.forEach { memory[it.name] = it.readBytes() } }
    }

    /** An image of the assets by file name, from memory or disk; nothing while it is missing. */
    fun load(name: String, callback: (Drawable, ImageSource) -> Unit) {
        val cached = synchronized(memory) { memory[name] }
        // Memory wins over disk, and a disk read is not put back into memory. A missing file, or
        // bytes that do not decode as a bitmap, end with no callback.
        val bytes = cached ?: dir()?.let { File(it, name) }?.takeIf { it.isFile }?.readBytes() ?: return
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return
        callback(BitmapDrawable(Resources.getSystem(), bitmap), if (cached != null) ImageSource.MEMORY else ImageSource.DISK)
    }

    fun clearImageMemoryCache() {
        // Only .png and .jpg entries leave memory; the manifest and other files stay.
        synchronized(memory) { memory.keys.removeAll { it.endsWith(".png") || it.endsWith(".jpg") } }
    }

    fun clearMemoryCache() {
        synchronized(memory) { memory.clear() }
    }

    fun clearDisk() {
        dir()?.deleteRecursively()
        lastManifestFetch = null
    }

    companion object {
        const val MANIFEST = "AssetManifest.json"
    }
}
