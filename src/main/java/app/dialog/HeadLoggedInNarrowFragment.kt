/*
 * Fragment that inflates the narrow logged-in head layout and caches view lookups by id until
 * onDestroyed empties the cache.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R

class HeadLoggedInNarrowFragment : HeadFragment() {
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return layoutInflater.inflate(
            R.layout.fragment_head_logged_in_narrow,
            container,
            false
        )
    }

    /**
     * Misses and null results are looked up again on each call; with no view yet it returns null
     * and caches nothing.
     */
    override fun findCachedViewById(id: Int): View? {
        if (this.viewCache == null) {
            this.viewCache = HashMap()
        }
        var cached = this.viewCache!![id]
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById<View>(id)
            this.viewCache!![id] = cached
        }
        return cached
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onDestroyed()
    }

    /**
     * Clearing stops views from a destroyed layout being returned once a new view is created.
     */
    override fun onDestroyed() {
        this.viewCache?.clear()
    }
}
