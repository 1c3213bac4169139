/*
 * Lists the friend requests the account has received, one row each with accept and decline
 * buttons. The view subscribes one listener to the friends service when created and unsubscribes
 * it when destroyed, and the listener rebuilds every row on each notification. An answer disables
 * its button. On success it asks the service to refresh, which sends a new value back through the
 * listener. On failure it re-enables the button and shows the error.
 */
package com.sellerex.id.ui.ingame.addfriends

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.enummap.FriendsState
import app.notification.Outcome
import app.notification.failUi
import app.notification.successUi
import app.util.getMainActivity
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.PageEntry
import com.sellerex.id.ui.entryCreator
import com.sellerex.id.util.NormalizedError
import kotlinx.coroutines.Deferred

/** The friend requests that the account received, each accepted or declined. */
class IngameFriendRequestsFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_ingame_friend_requests, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SupercellId.sharedServices.friendsService().subscribe(requestsListener)
        // Called directly with the current value so the rows show before the next notification; a
        // null outcome, or one with no result, gives no rows.
        requestsListener(SupercellId.sharedServices.friendsService().value)
    }

    override fun onDestroyView() {
        // Paired with the subscribe in onViewCreated, so the service stops calling this listener
        // once the view is gone.
        SupercellId.sharedServices.friendsService().unsubscribe(requestsListener)
        super.onDestroyView()
    }

    /** One row a request, each time the friends and requests are loaded. */
    private val requestsListener: (Outcome<FriendsState, NormalizedError>?) -> Unit = { outcome ->
        view?.findViewById<LinearLayout>(R.id.friend_requests_list)?.let { list ->
            list.removeAllViews()
            for (request in outcome?.result?.requests.orEmpty()) {
                val row = layoutInflater.inflate(R.layout.list_item_friend_request, list, false)
                row.findViewById<TextView>(R.id.friend_request_name).text = request.name
                val service = SupercellId.sharedServices.friendsService()
                // The backend call starts at click time, and its Deferred goes to answer with the
                // clicked button, so only that button is disabled.
                row.findViewById<Button>(R.id.friend_request_accept_button).setOnClickListener { answer(it, service.acceptFriendRequest(request.supercellId)) }
                row.findViewById<Button>(R.id.friend_request_decline_button).setOnClickListener { answer(it, service.declineFriendRequest(request.supercellId)) }
                list.addView(row)
            }
        }
    }

    /** Once the backend has the answer, the friends and requests are loaded again. */
    private fun answer(button: View, reply: Deferred<*>) {
        button.isEnabled = false
        reply.successUi { SupercellId.sharedServices.friendsService().refresh() }
            .failUi { button.isEnabled = true; getMainActivity()?.showError(it, null) }
    }

    class BackStackEntry : PageEntry() {
        override fun getBodyFragmentClass(): Class<out BaseFragment> = IngameFriendRequestsFragment::class.java

        companion object {
            @JvmField
            val CREATOR = entryCreator { BackStackEntry() }
        }
    }
}
