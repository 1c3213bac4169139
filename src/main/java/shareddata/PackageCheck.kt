/*
 * Compares an installed package's signing certificates against an expected SHA-512 hex string.
 */
package shareddata

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest

/** Which apps may read the shared data: only those whose signing certificate is known. */
object PackageCheck {
    /** Package name to the SHA-512 (hex) of its signing certificate; none is known here. */
    val allowedKeys = HashMap<String, String>()

    /** True when one of the package's signing certificates has that SHA-512. */
    @SuppressLint("PackageManagerGetSignatures")
    @Suppress("DEPRECATION")
    fun verify(context: Context, packageName: String, sha512: String): Boolean = try {
        // Each signature's bytes are hashed and written as lowercase hex, then compared ignoring
        // case. A package with no signatures gives false.
        context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures.orEmpty().any { signature ->
            MessageDigest.getInstance("SHA-512").digest(signature.toByteArray())
                .joinToString("") { "%02x".format(it) }.equals(sha512, ignoreCase = true)
        }
    } catch (e: PackageManager.NameNotFoundException) {
        // A package that is not installed gives false instead of throwing.
        false
    }
}
