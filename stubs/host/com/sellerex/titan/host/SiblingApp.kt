// Stand-in for a sibling app of the same maker on the device: asks this app for its shared data
// the way such an app does (a broadcast with a PendingIntent to answer to), signed with a
// certificate that it makes this app trust.
package com.sellerex.titan.host

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.content.pm.Signature
import android.net.Uri
import com.sellerex.id.SharedDataBroadcastReceiver
import com.sellerex.id.SharedDataReceiverBroadcastReceiver
import java.lang.ref.WeakReference
import java.security.MessageDigest
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shareddata.PackageCheck
import shareddata.SharedDataRegistry

object SiblingApp {
    private const val AUTHORITY = "sibling"

    /** Signs the app's package with a certificate and adds it to the allowed keys (or not). */
    @JvmStatic
    fun trust(trusted: Boolean) {
        val context = RuntimeEnvironment.getApplication()
        val signature = Signature("5349424c494e47")
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signatures = arrayOf(signature)
        val sha512 = MessageDigest.getInstance("SHA-512").digest(signature.toByteArray()).joinToString("") { "%02x".format(it) }
        if (trusted) PackageCheck.allowedKeys[context.packageName] = sha512 else PackageCheck.allowedKeys.remove(context.packageName)
    }

    /** The shared data under the key; "" when refused or absent. */
    @JvmStatic
    fun ask(key: String): Deferred<String> {
        val context = RuntimeEnvironment.getApplication()
        val answer = CompletableDeferred<String>()
        SharedDataRegistry.callbacks.getOrPut(key) { HashMap() }[AUTHORITY] = WeakReference(answer)
        val reply = Intent().setComponent(ComponentName(context, SharedDataReceiverBroadcastReceiver::class.java))
            .setData(Uri.parse("content://$AUTHORITY/?$key"))
        val sender = PendingIntent.getBroadcast(context, 0, reply, PendingIntent.FLAG_MUTABLE)
        context.sendBroadcast(Intent().setComponent(ComponentName(context, SharedDataBroadcastReceiver::class.java))
            .putExtra("sender", sender).putExtra("key", key))
        return answer
    }
}
