/*
 * Hands out its own ViewInflater for the layout-inflater service and delegates every other service
 * lookup to the wrapped context.
 */
package app.inflater

import android.content.Context
import android.content.ContextWrapper

class InflaterContextWrapper private constructor(context: Context) : ContextWrapper(context) {

    companion object {
        fun wrap(context: Context): ContextWrapper {
            return InflaterContextWrapper(context)
        }
    }

    /**
     * Built on first lookup; NONE mode does no locking, so the first lookup must not race between
     * threads.
     */
    private val inflater by lazy(LazyThreadSafetyMode.NONE, InflaterProvider(this))


    override fun getSystemService(name: String): Any? {
        return if (Context.LAYOUT_INFLATER_SERVICE == name) {
            inflater
        } else super.getSystemService(name)
    }
}
