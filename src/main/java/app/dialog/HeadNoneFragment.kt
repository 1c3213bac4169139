/*
 * Fragment that inflates the empty head layout with attachToRoot false, so the fragment manager
 * attaches it; its teardown hooks add no behaviour of their own.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.ui.BaseFragment

class HeadNoneFragment : BaseFragment() {

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return layoutInflater.inflate(R.layout.fragment_head_none, container, false)
    }

    override fun onDestroyed() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
