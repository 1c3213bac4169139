/*
 * Navigation fragment with an empty layout that registers no animated views itself, so inherited
 * fades change nothing unless views are set through setAnimatedViews.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R

class NavigationNoneFragment : AnimatedFragment() {

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return layoutInflater.inflate(R.layout.fragment_navigation_none, container, false)
    }

    override fun onDestroyed() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
