/*
 * Answers a shared-data request. The broadcast carries the requester's PendingIntent under
 * "sender" and a lookup key under "key". The sender's creator package must have an entry in
 * PackageCheck.allowedKeys and must pass PackageCheck.verify against that hash before
 * SharedDataStore is queried. A found value goes back as the "result" extra. In every other case
 * where a PendingIntent was supplied, it is still sent without extras, so the requester gets a
 * reply unless sending throws.
 */
package com.sellerex.id

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import datastore.SharedDataStore
import shareddata.PackageCheck

class SharedDataBroadcastReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            val pendingIntent = intent.getParcelableExtra<PendingIntent>("sender")
            if(pendingIntent != null) {
                val key = intent.getStringExtra("key")

                // debug message, built but not output
                "handle $pendingIntent $key"
                // creatorPackage needs API 17, so older devices skip the check and fall through to
                // the plain reply below.
                if(Build.VERSION.SDK_INT >= 17) {
                    val packageName = pendingIntent.creatorPackage
                    val sha512 = packageName?.let { PackageCheck.allowedKeys[it] }
                    if (packageName != null && sha512 != null && PackageCheck.verify(context, packageName, sha512) && key != null) {
                        val proxyData = SharedDataStore.getInstance(context).source?.find(key)
                        if (proxyData != null) {
                            val data = Intent()
                            data.putExtra("result", proxyData)
                            pendingIntent.send(context, 0, data)
                        } else {
                            pendingIntent.send()
                        }
                        // Returning here stops the plain send below from firing a second reply.
                        return
                    }
                }

                pendingIntent.send()
            }
        } catch(e: Exception) {
            // ignore
        }
    }
}
