/*
 * Shows the account's messages as text rows and marks the unread ones read. onViewCreated
 * subscribes to the shared messages state, draws its current value, then asks for a refresh; later
 * updates redraw through the same show method, and onDestroyView unsubscribes.
 */
package messaging

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.dialog.TabFragment
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import holders.MessagesHolder

/** The account's messages; those shown unread are marked read. */
class AccountMessagesPage : TabFragment() {
    /**
     * Kept as one instance so removeListener in onDestroyView gets the same object that
     * addListener registered.
     */
    private val messagesObserver: (MessagesHolder?) -> Unit = { show(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_profile_tab_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val messages = SupercellId.sharedServices.messagesState()
        messages.addListener(messagesObserver)
        show(messages.value)
        messages.refresh()
    }

    override fun onDestroyView() {
        SupercellId.sharedServices.messagesState().removeListener(messagesObserver)
        super.onDestroyView()
    }

    private fun show(holder: MessagesHolder?) {
        val list = view?.findViewById<LinearLayout>(R.id.tab_list) ?: return
        // Leaves the current rows untouched when there is no holder or its outcome has no value.
        val items = holder?.outcome?.valueOrNull()?.all ?: return
        list.removeAllViews()
        items.forEach { message ->
            list.addView((LayoutInflater.from(list.context).inflate(R.layout.fragment_profile_list_item, list, false) as TextView).apply {
                text = (if (message.read) "" else "• ") + message.title + "\n" + message.text
            })
        }
        // Unread ids are reported only after drawing, so this pass still shows their bullet; no
        // call is made when every message is already read.
        val unread = items.filter { !it.read }.map { it.id }
        if (unread.isNotEmpty()) {
            SupercellId.sharedServices.readMessages(unread)
        }
    }
}
