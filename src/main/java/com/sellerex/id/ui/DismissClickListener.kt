package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.SupercellId

/**
 * A click listener that calls [SupercellId.dismiss] when being triggered.
 */
internal object DismissClickListener : View.OnClickListener {
    /**
     * The clicked view is ignored and may be null.
     */
    override fun onClick(v: View?) {
        SupercellId.dismiss()
    }
}
