package tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.dialog.TabFragment
import app.enummap.FriendsState
import app.notification.Outcome
import app.util.setTextKey
import com.sellerex.id.IdFriend
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.NormalizedError

/** The profile's friends tab: the friends, then the requests that wait for an answer. */
class FriendsFragment : TabFragment() {
    private val friendsObserver: (Outcome<FriendsState, NormalizedError>?) -> Unit = { show(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_profile_tab_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val friends = SupercellId.sharedServices.friendsState()
        friends.addListener(friendsObserver)
        show(friends.value)
        friends.refresh()
    }

    override fun onDestroyView() {
        SupercellId.sharedServices.friendsState().removeListener(friendsObserver)
        super.onDestroyView()
    }

    private fun show(outcome: Outcome<FriendsState, NormalizedError>?) {
        val list = view?.findViewById<LinearLayout>(R.id.tab_list) ?: return
        list.removeAllViews()
        when (outcome) {
            is Outcome.Failure -> list.addView(row(list).apply { setTextKey(outcome.error.message) })
            is Outcome.Success -> {
                outcome.result.friends.forEach { list.addView(friendRow(list, it)) }
                if (outcome.result.requests.isNotEmpty()) {
                    list.addView(row(list).apply { setTextKey("account_friend_requests_heading") })
                    outcome.result.requests.forEach { list.addView(friendRow(list, it)) }
                }
            }
            null -> Unit
        }
    }

    private fun row(list: ViewGroup) = LayoutInflater.from(list.context).inflate(R.layout.fragment_profile_list_item, list, false) as TextView

    private fun friendRow(list: ViewGroup, friend: IdFriend) = row(list).apply { text = friend.name.ifEmpty { friend.supercellId } }
}
