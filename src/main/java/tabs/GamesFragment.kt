/*
 * Asks the games service for the connected games and, through successUi, adds one text row per
 * game to the tab's list; only a success callback is given, and rows are only appended, never
 * cleared.
 */
package tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.dialog.TabFragment
import app.notification.successUi
import com.sellerex.id.R
import com.sellerex.id.SupercellId

/** The profile's games tab: the games that the account is connected to. */
class GamesFragment : TabFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_profile_tab_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SupercellId.sharedServices.games.connectedGames().successUi { games ->
            val list = this.view?.findViewById<LinearLayout>(R.id.tab_list) ?: return@successUi
            games.forEach { game ->
                list.addView((inflater().inflate(R.layout.fragment_profile_list_item, list, false) as TextView).apply { text = game })
            }
        }
    }

    private fun inflater() = LayoutInflater.from(requireContext())
}
