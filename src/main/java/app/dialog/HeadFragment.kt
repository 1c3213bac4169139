package app.dialog

import android.view.View
import com.sellerex.id.ui.BaseFragment

/** Base of the head fragments: a view lookup that subclasses may cache. */
open class HeadFragment : BaseFragment() {
    open fun findCachedViewById(id: Int): View? = view?.findViewById(id)
}
