/*
 * Builds list rows from ListItem values: each item's layout resource is its view type, that layout
 * is inflated for the holder, and a subclass does the binding. submitItems only replaces the
 * backing list, so a caller runs DiffUtil with ListDiffCallback over the old and new lists and
 * dispatches the result itself; ListUpdate carries both lists with that result. ListSpacing gives
 * padding only at the list's ends, and ResultRelay delivers only the newest of several pending
 * loads.
 */
package app.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import kotlinx.coroutines.Deferred

/** A row of a list: its layout, and whether another row is the same one and shows the same. */
interface ListItem {
    val layoutRes: Int
    /**
     * Takes a ListItem, so it overloads Any.equals rather than overriding it; ListDiffCallback
     * passes ListItem arguments and so reaches this overload, not identity from Any.
     */
    fun equals(other: ListItem): Boolean
    fun sameContent(other: ListItem): Boolean
}

/** The error row of a list, with a retry button. */
object ErrorItem : ListItem {
    override val layoutRes: Int = R.layout.list_item_error
    /**
     * ErrorItem is a single object, so only itself counts as the same row.
     */
    override fun equals(other: ListItem): Boolean = other === this
    /**
     * With one instance its content can't differ, so a diff never rebinds the error row.
     */
    override fun sameContent(other: ListItem): Boolean = true
}

/** A list's rows, each inflated from its item's layout and bound by bindViewHolder. */
abstract class ListAdapter : RecyclerView.Adapter<ListAdapter.ViewHolder>() {
    var items: List<ListItem> = emptyList()

    class ViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView)

    /** Swaps the rows without telling the list; the caller dispatches the diff. */
    fun submitItems(items: List<ListItem>) {
        this.items = items
    }

    abstract fun bindViewHolder(holder: ViewHolder, position: Int, item: ListItem)

    override fun getItemCount(): Int = items.size

    /**
     * Rows with the same layout share recycled holders, and onCreateViewHolder can inflate
     * viewType directly as a layout id.
     */
    override fun getItemViewType(position: Int): Int = items[position].layoutRes

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = bindViewHolder(holder, position, items[position])
}

class ListDiffCallback(private val oldItems: List<ListItem>, private val newItems: List<ListItem>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldItems.size
    override fun getNewListSize(): Int = newItems.size
    /**
     * Identity picks which rows are kept or moved; sameContent then decides whether a kept row is
     * rebound.
     */
    override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean = oldItems[oldPosition].equals(newItems[newPosition])
    override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean = oldItems[oldPosition].sameContent(newItems[newPosition])
}

/** A list going from friends (the base it was computed on) to updatedFriends (null: loading), with the diff. */
data class ListUpdate(val friends: List<ListItem>?, val updatedFriends: List<ListItem>?, val diff: DiffUtil.DiffResult)

/** The space above and below a row: the list's padding at its ends, none between rows. */
object ListSpacing {
    /**
     * 8 dp converted to pixels and truncated to Int; an empty list gets no padding at all.
     */
    private fun padding(items: List<ListItem>) = if (items.isEmpty()) 0 else
        (app.util.dpToPx(8)).toInt()

    /**
     * With a single row, position 0 is both first and last, so it gets the padding above and
     * below.
     */
    fun before(items: List<ListItem>, position: Int): Int = if (position == 0) padding(items) else 0

    fun after(items: List<ListItem>, position: Int): Int = if (position == items.size - 1) padding(items) else 0
}

/**
 * Hands the result of the last emitted promise to receiver on the main thread (failures to
 * failureHandler); a result of a promise that a later emit replaced is dropped.
 */
class ResultRelay<T>(private val receiver: (T) -> Unit, private val failureHandler: (Exception) -> Unit) {
    /**
     * Each callback compares this with its own promise by identity, so an older promise that
     * finishes after a newer emit reaches neither handler.
     */
    private var current: Deferred<T>? = null

    fun emit(promise: Deferred<T>) {
        current = promise
        promise.subscribe(this, { if (current === promise) receiver(it) }, { if (current === promise) failureHandler(it) })
    }

    operator fun plusAssign(promise: Deferred<T>) = emit(promise)
}
