/*
 * When the broadcast arrives, waits one second on a background coroutine, fires the stored
 * PendingIntent and then completes the shared deferred with an empty string. complete returns
 * false if the deferred has already finished, so an earlier result is never overwritten.
 */
package com.sellerex.id

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RequestSharedDataReceiver(val key: String, val pendingIntent: PendingIntent, val callback: CompletableDeferred<String>):
    BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // wait a second before sending the pending intent
        GlobalScope.launch {
            delay(1000L)
            try {
                // Any exception from sending is swallowed, so the deferred is still completed
                // afterwards.
                pendingIntent.send()
            } catch(e: Exception) {
                // ignore
            }

            if (callback.complete("")) {
                // key is read but not used further
                key
            }
        }
    }
}
