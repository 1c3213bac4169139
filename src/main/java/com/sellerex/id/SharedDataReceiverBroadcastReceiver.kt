/*
 * Takes the reply to a shared-data request and completes the waiting callback. The callback is
 * found first by the query of the Intent's data URI, then by its authority. A reply without a
 * "result" extra completes with an empty string.
 */
package com.sellerex.id

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import shareddata.SharedDataRegistry

class SharedDataReceiverBroadcastReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val authority = intent.data?.authority
        val key = intent.data?.query
        if (authority != null && key != null) {
            val data = intent.getStringExtra("result") ?: ""
            // resume the waiting request for this key and authority
            val callbacks = SharedDataRegistry.callbacks
            val keyCallbacks = callbacks[key]
            // If either lookup misses, or get() returns null, nothing is completed.
            val callback = keyCallbacks?.get(authority)?.get()
            callback?.complete(data)
        }
    }
}
