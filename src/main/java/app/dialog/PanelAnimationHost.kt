/*
 * Gives panel animation listeners the activity in which they find views.
 */
package app.dialog

import com.sellerex.id.ui.MainActivity

/** The owner of a panel relayout animation: the window whose panel moves. */
interface PanelAnimationHost {
    val activity: MainActivity
}
