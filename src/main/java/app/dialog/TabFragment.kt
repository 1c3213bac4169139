/*
 * Tracks whether a tab page is selected, meaning it is resumed and visible to the user, and calls
 * onTabSelected when that becomes true. The state is refreshed on resume and on each
 * setUserVisibleHint, and it is saved across recreation. onDestroyView is forwarded to
 * onViewDestroyed.
 */
package app.dialog

import android.os.Bundle
import androidx.fragment.app.Fragment

abstract class TabFragment : Fragment() {
    private var tabSelected: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTabSelected(savedInstanceState?.getBoolean("tabSelected") ?: false)
    }

    override fun onResume() {
        super.onResume()
        updateTabSelection()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        tabSelected?.let { outState.putBoolean("tabSelected", it) }
        super.onSaveInstanceState(outState)
    }

    /**
     * @return true if the fragment is resumed and visible to the user
     */
    open fun isTabVisible(): Boolean = isResumed && userVisibleHint

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        updateTabSelection()
    }

    open fun onTabSelected() {
    }

    fun setTabSelected(selected: Boolean?) {
        val prevSelected = tabSelected
        // Fires only on a change from a known false to true. The first value set after null never
        // fires, so the value restored in onCreate stays silent.
        val isNewSelection = prevSelected != null && selected != null && prevSelected != selected && selected
        tabSelected = selected
        if (isNewSelection) onTabSelected()
    }

    fun updateTabSelection() {
        setTabSelected(isTabVisible())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onViewDestroyed()
    }

    open fun onViewDestroyed() {
    }
}
