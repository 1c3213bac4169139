/*
 * On a tap of an FAQ row's title, logs an FAQ click event with the title to the shared analytics
 * service, then toggles the row's ExpandableLayout.
 */
package app.ui

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.ExpandableLayout

/** An FAQ row's title: opens or closes the row's answer, and reports the title. */
class TitleRowClickListener(private val itemRow: View, private val title: String) : View.OnClickListener {
    override fun onClick(view: View) {
        SupercellId.sharedServices.analytics.trackEvent("FAQ", "click", title)
        // The row must contain descriptionContainer, or this call fails on null.
        itemRow.findViewById<ExpandableLayout>(R.id.descriptionContainer).toggle()
    }
}
