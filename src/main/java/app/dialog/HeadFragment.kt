/*
 * Gives head fragments a default empty layout and a plain view lookup. findCachedViewById searches
 * the current view each time and returns null when there is no view.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R

/** Base of the head fragments: an empty head unless a subclass has its own view, and a view lookup that subclasses may cache. */
open class HeadFragment : AnimatedFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_head_none, container, false)

    open fun findCachedViewById(id: Int): View? = view?.findViewById(id)
}
