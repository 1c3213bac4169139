package com.sellerex.id.ui

import app.dialog.BaseDialogFragment2
import com.sellerex.id.SupercellId

/**
 * An action that calls [SupercellId.dismiss] when being triggered.
 */
internal object DismissAction : (BaseDialogFragment2) -> Unit {
    /**
     * The dialog argument is ignored.
     */
    override fun invoke(it: BaseDialogFragment2) {
        SupercellId.dismiss()
    }
}
