/*
 * Builds the public profile's friends tab. FriendItem is one row, matched by scid for identity and
 * by all fields for content. The two comparators order rows by name or by relationship. ErrorState
 * and FriendsLoading produce a ListUpdate with a DiffUtil diff from the current rows to the error
 * row or to nothing. FriendAddFailure restores a row's relationship and shows the error, and
 * PublicProfileState models the profile screen.
 */
package friends

import androidx.recyclerview.widget.DiffUtil
import app.enummap.AvatarImage
import app.enummap.FriendsProfile
import app.notification.ErrorItem
import app.notification.ListDiffCallback
import app.notification.ListItem
import app.notification.ListUpdate
import com.sellerex.id.R
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.util.NormalizedError
import java.text.Collator

/** A row of a public profile's friends tab. */
data class FriendItem(
    val scid: String,
    val nickname: String?,
    val image: AvatarImage,
    val mutualFriendCount: Int,
    val relationship: IdRelationshipStatus,
    val presence: IdPresenceStatus?,
    val isPending: Boolean
) : ListItem {
    override val layoutRes: Int get() = R.layout.list_item_public_profile_friend
    /**
     * Identity is the scid alone, so a row whose relationship or nickname changes is still the
     * same item, only with different content.
     */
    override fun equals(other: ListItem): Boolean = other is FriendItem && isSameFriend(other)
    /**
     * Data-class equality, so a change in any field counts as changed content.
     */
    override fun sameContent(other: ListItem): Boolean = this == other
    fun isSameFriend(other: FriendItem): Boolean = scid == other.scid
}

/** The separator row between two friends of a section. */
object FriendsSectionHeaders {
    val header: ListItem = object : ListItem {
        override val layoutRes: Int = R.layout.list_item_separator
        // An identity check, so the header matches only itself.
        override fun equals(other: ListItem): Boolean = other === this
        // The header carries no data, so whenever it matches itself its content is the same.
        override fun sameContent(other: ListItem): Boolean = true
    }
}

/** Friends by name (a player without one by scid), as the collator orders them. */
class CollatorComparator(private val collator: Collator) : Comparator<FriendItem> {
    /**
     * A null nickname sorts by scid instead; for example, a nameless player with scid "a1" sorts
     * as "a1" among the names.
     */
    override fun compare(a: FriendItem, b: FriendItem): Int = collator.compare(a.nickname ?: a.scid, b.nickname ?: b.scid)
}

/** Friends first, then received and sent requests, then strangers by their mutual friends (most first). */
object FriendSortOrder : Comparator<FriendItem> {
    /**
     * Lower ranks sort first; for example, a received request (1) comes before a sent one (2).
     */
    private fun rank(item: FriendItem) = when (item.relationship) {
        is IdRelationshipStatus.Acquaintance.Friends -> 0
        is IdRelationshipStatus.Acquaintance.RequestReceived -> 1
        is IdRelationshipStatus.Acquaintance.RequestSent -> 2
        else -> 3
    }

    /**
     * The second key negates the count so more mutual friends sort first: 5 becomes -5 and
     * precedes the -2 of 2. Every non-stranger gets 0, so this key never separates them.
     */
    private val order = compareBy<FriendItem>({ rank(it) }, { if (it.relationship is IdRelationshipStatus.Strangers) -it.mutualFriendCount else 0 })

    override fun compare(a: FriendItem, b: FriendItem): Int = order.compare(a, b)
}

/** A failed load: the list becomes the error row. */
class ErrorState(private val error: NormalizedError, private val friends: List<ListItem>?) : () -> ListUpdate {
    override fun invoke(): ListUpdate {
        // The new list is the error row alone.
        val rows = listOf<ListItem>(ErrorItem)
        // orEmpty lets a first load with no rows yet diff from an empty list, while the list
        // itself, possibly null, goes into the update unchanged.
        return ListUpdate(friends, rows, DiffUtil.calculateDiff(ListDiffCallback(friends.orEmpty(), rows)))
    }
}

/** Loading again: no list (the progress shows). */
class FriendsLoading(private val friends: List<ListItem>?) : () -> ListUpdate {
    override fun invoke(): ListUpdate =
        ListUpdate(friends, null, DiffUtil.calculateDiff(ListDiffCallback(friends.orEmpty(), emptyList())))
}

/** A request that failed: the row shows the old relationship again and the error shows. */
class FriendAddFailure(private val item: FriendItem) : (PublicProfileFriendsFragment, Exception) -> Unit {
    override fun invoke(fragment: PublicProfileFriendsFragment, error: Exception) {
        // Puts the row back to the relationship captured in item before the request.
        fragment.updateRelationship(item.scid, item.relationship)
        // The elvis return skips the dialog unless the parent fragment is a PublicProfileFragment.
        ErrorDialogHandler.invoke(fragment.parentFragment as? com.sellerex.id.ui.publicprofile.PublicProfileFragment ?: return, error)
    }
}

/** The public profile shown: loading, its profile with the relationship, or the error of its load. */
sealed class PublicProfileState {
    /**
     * Loading carries no data, so one shared object serves every load.
     */
    object Loading : PublicProfileState()
    class ProfileWithStatus(val profile: FriendsProfile, val status: IdRelationshipStatus) : PublicProfileState()
    class Error(val error: Exception) : PublicProfileState()
}
