package com.sellerex.id.ui

import app.dialog.AnimatedDialogFragment
import com.sellerex.id.SupercellId

/**
 * An action that calls [SupercellId.dismiss] when being triggered.
 */
internal object DismissAction : (AnimatedDialogFragment) -> Unit {
    /**
     * The dialog argument is ignored.
     */
    override fun invoke(it: AnimatedDialogFragment) {
        SupercellId.dismiss()
    }
}
