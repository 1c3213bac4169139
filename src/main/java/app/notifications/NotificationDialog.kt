/*
 * Turns delayed notifications into swipeable banner views stacked in one top-aligned, non-modal
 * dialog. addToExisting builds a DialogItem for a supported kind, inflates and binds its view,
 * attaches ItemHandlers, restacks with relayout and then calls onShown. Taps go to the item's
 * openProfile and onMessagesClick; swipes go to onDismissed and then dismiss(item), which removes
 * the view, promotes the oldest pending notification and closes the dialog once no item is left.
 * In items, index 0 is the oldest banner and the last is the newest.
 */
package app.notifications

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import app.enummap.Donations
import app.notification.Outcome
import app.util.dpToPx
import com.sellerex.id.R
import kotlin.math.abs

/**
 * The one dialog that shows the banners over the game's activity, at its top, leaving the game
 * touchable: up to four stacked in R.id.root, the newest on top; the rest wait in
 * pendingNotifications and show as banners go. With no banner left it dismisses itself.
 */
class NotificationDialog(val activity: Activity) : Dialog(activity) {
    val items = ArrayList<DialogItem>()
    val pendingNotifications = ArrayList<Donations.DelayedNotification>()
    val inflater: LayoutInflater = LayoutInflater.from(activity)

    init {
        setContentView(R.layout.dialog_notification)
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setGravity(Gravity.TOP)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // No dimming, and FLAG_NOT_TOUCH_MODAL passes touches outside the window to the
            // activity underneath, so the game stays usable while banners show.
            it.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            it.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        }
        setCanceledOnTouchOutside(false)
    }

    /** The banner of a kind that has one, else null. */
    fun createItem(notification: Donations.DelayedNotification): DialogItem? = when (notification) {
        is Donations.DelayedNotification.FriendRequestReceived -> FriendRequestReceivedNotification(this, notification)
        is Donations.DelayedNotification.DonationReceivedState -> DonationReceivedNotification(this, notification)
        is Donations.DelayedNotification.PromotionData -> PromotionNotification(this, notification)
        is Donations.DelayedNotification.AddIngameFriendsPromotion -> AddIngameFriendsNotification(this, notification)
        else -> null
    }

    /** Puts a banner on top of those shown. */
    fun addToExisting(notification: Donations.DelayedNotification) {
        // A kind with no banner returns here before anything is added, so items and the layout
        // stay unchanged.
        val item = createItem(notification) ?: return
        val root = findViewById<FrameLayout>(R.id.root)
        // The item joins items before relayout, which needs items.size for each banner's depth;
        // the view is in root before bindView and the handlers, and onShown runs only after the
        // stack is positioned.
        items.add(item)
        val view = item.inflate(inflater, root)
        root.addView(view)
        item.bindView(view)
        item.handlers = ItemHandlers(view, ItemAction(this, item), ItemRemoval(item))
        relayout()
        item.onShown()
    }

    /** Stacks the banners: each older one a little lower and smaller behind the newer. */
    fun relayout() {
        items.forEachIndexed { index, item ->
            val depth = items.size - 1 - index
            item.view?.apply {
                translationY = depth * 8.dpToPx()
                scaleX = 1f - depth * 0.04f
                scaleY = scaleX
            }
        }
    }

    /** Takes a banner away (by its own buttons, the server or a swipe); a waiting one takes its place. */
    fun dismiss(item: DialogItem) {
        // remove returns false for an item already gone, so a repeated dismiss of the same banner
        // does nothing.
        if (!items.remove(item)) return
        item.view?.let { findViewById<FrameLayout>(R.id.root).removeView(it) }
        if (pendingNotifications.isNotEmpty()) {
            addToExisting(pendingNotifications.removeAt(0))
        }
        // The no-argument dismiss closes the dialog itself; otherwise the remaining banners are
        // restacked to close the gap.
        if (items.isEmpty()) dismiss() else relayout()
    }

    fun hide(item: DialogItem) = dismiss(item)

    /**
     * One banner: its view (made by createView, filled by bindView), what a tap on it does
     * (openProfile or onMessagesClick, by kind), and onDismissed when the user swipes it away.
     */
    abstract class DialogItem(val notification: Donations.DelayedNotification) {
        var view: View? = null
        var handlers: ItemHandlers? = null

        abstract fun createView(inflater: LayoutInflater, parent: ViewGroup?): View

        abstract fun bindView(view: View)

        open fun onShown() {}

        open fun onDismissed() {}

        open fun openProfile() {}

        open fun onMessagesClick() {}

        // Keeps the created view in view for relayout and dismiss; before inflate it is null, and
        // both of them skip the item.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): View = createView(inflater, parent).also { view = it }
    }
}

/** A banner whose accept answers later: the accept callbacks show the outcome in it. */
interface DonationDialog<T> {
    val controller: NotificationDialog
    val view: View?

    fun showResult(view: View, outcome: Outcome<T, Exception>)
}

/** A tap on a banner: the item's own action. */
class ItemAction(val dialog: NotificationDialog, val item: NotificationDialog.DialogItem) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Both hooks run on every tap and default to doing nothing, so each item overrides
        // whichever one applies to its kind.
        item.openProfile()
        item.onMessagesClick()
    }
}

/** The user took the banner away: the item hears of it. */
class ItemRemoval(val item: NotificationDialog.DialogItem) : Runnable {
    override fun run() = item.onDismissed()
}

/** Touch on a banner: a tap runs the action, a swipe sideways past a third of its width removes it. */
class ItemHandlers(view: View, val action: ItemAction, val removal: ItemRemoval) : View.OnTouchListener {
    private var downX = 0f

    init {
        view.setOnClickListener(action)
        view.setOnTouchListener(this)
    }

    /**
     * Returns false except at the end of a swipe, so ordinary touches still reach the click
     * listener, while a swipe's release is consumed and fires no click.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = event.rawX
            MotionEvent.ACTION_MOVE -> view.translationX = event.rawX - downX
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Example: a 300 px wide banner is removed only when released more than 100 px to
                // either side; otherwise it snaps back.
                val swiped = abs(view.translationX) > view.width / 3f
                view.translationX = 0f
                if (swiped) {
                    // onDismissed runs while the item is still in the dialog's list; only then
                    // does dismiss remove it.
                    removal.run()
                    action.dialog.dismiss(action.item)
                    return true
                }
            }
        }
        return false
    }
}

/** Fades the first banner in once it is laid out, and tells it that it shows. */
class ShowAnimator(private val view: View, private val item: NotificationDialog.DialogItem, private val target: View) : () -> Unit {
    override fun invoke() {
        // onShown is called right away, not when the 200 ms fade ends.
        target.animate().alpha(1f).setDuration(200).start()
        item.onShown()
    }
}
