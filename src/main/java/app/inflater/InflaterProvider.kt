/*
 * Initializer for the wrapper's lazy inflater, pairing the base context's LayoutInflater with the
 * wrapper itself.
 */
package app.inflater

import android.content.Context
import android.view.LayoutInflater
import app.interceptor.ViewInflater

internal class InflaterProvider(private val host: InflaterContextWrapper) : () -> ViewInflater {
    override fun invoke(): ViewInflater {
        val baseContext: Context = host.baseContext
        // Uses the base context, because LayoutInflater.from on the host would ask it for the
        // inflater service and re-enter the lazy being initialized.
        val inflater: LayoutInflater = LayoutInflater.from(baseContext)
        return ViewInflater(inflater, host, false)
    }
}
