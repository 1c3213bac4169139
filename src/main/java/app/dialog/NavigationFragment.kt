/*
 * Navigation fragment whose only animated view is the close button, found through a lazily built
 * lookup cache. After the enter transition it sets the button's scale to 0 and hands it to
 * ScaleInAction once it is ready. The duration is 500 ms on tablets and 300 ms elsewhere.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import app.util.doWhenReady
import app.util.isTablet
import app.util.listOfNullable
import com.sellerex.id.R

class NavigationFragment : AnimatedFragment() {
    private var viewCache: HashMap<Int, View?>? = null

    override fun onEnterTransitionEnd(view: View) {
        this.closeButton?.let<ImageButton, Unit> {
            val duration = if (resources.isTablet) 500L else 300L

            // Scale is set to 0 first so the scale-in starts from nothing, even if the button was
            // shown before.
            it.scaleY = 0f
            it.scaleX = 0f
            it.doWhenReady(ScaleInAction(it, duration.toLong()))
        }
    }

    companion object {
        init {
            setOf(R.id.navigation_close_button)
        }
    }

    // cached lookup of the close button, cleared in onDestroyed
    override val closeButton: ImageButton?
        get() {
            val closeButtonId = R.id.navigation_close_button
            if (viewCache == null) {
                viewCache = HashMap()
            }
            var cached = viewCache!![closeButtonId]
            if (cached == null) {
                // With no view yet, null is returned and nothing is cached, so the next call looks
                // again.
                val root = view
                if (root != null) {
                    cached = root.findViewById<View>(closeButtonId)
                    viewCache!![closeButtonId] = cached
                }
            }
            return cached as ImageButton?
        }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(R.layout.fragment_navigation, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onDestroyed()
    }

    override fun onDestroyed() {
        viewCache?.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Makes the close button the set that applyAlpha fades; it is looked up here because the
        // view now exists.
        setAnimatedViews(listOfNullable<View>(closeButton))
        super.onViewCreated(view, savedInstanceState)
    }
}
