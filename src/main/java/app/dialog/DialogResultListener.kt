/*
 * Contract for being handed a finished dialog fragment as its result.
 */
package app.dialog

interface DialogResultListener {
    fun onDialogResult(dialog: BaseDialogFragment)
}
