/*
 * Shows the friends of the profile owned by the parent PublicProfileFragment as a sectioned list,
 * with a progress bar while loading and an error row on failure. loadFriends emits a request into
 * friendsLoader, whose success handler maps each FriendEntry to a FriendItem and passes the list
 * to showFriends. showFriends sorts and sections the items on a task and emits a ListUpdate into
 * friendsUpdater, which applies it only if it was built from the list still on screen.
 * Relationship changes reported through FriendsService.Listener, and a tap on the add button,
 * patch the current items and go back through showFriends.
 */
package friends

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.FriendsListMapper
import app.api.JsonListParser
import app.dialog.TabFragment
import app.dispatch.loadImage
import app.util.setLocalizedText
import app.util.setLocalizedTextWithParams
import app.enummap.FriendEntry
import app.enummap.FriendsProfile
import app.util.setMargins
import app.notification.ErrorItem
import app.notification.ListAdapter
import app.notification.ListDiffCallback
import app.notification.ListItem
import app.notification.ListSpacing
import app.notification.ListUpdate
import app.notification.ResultRelay
import app.notification.failWeak
import app.util.fallbackName
import app.util.heightOf
import app.util.marginLayoutParams
import app.util.setHeight
import app.notification.task
import app.notification.then
import app.notification.thenAsync
import app.service.FriendsService
import app.util.getMainActivity
import app.util.isTablet
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlinx.coroutines.CompletableDeferred
import java.util.Date

class PublicProfileFriendsFragment : TabFragment(), FriendsService.Listener {
    companion object {
        const val DEFAULT_OFFSET = 0
    }

    /**
     * The list on screen, including the separator rows added by showFriends. Null means nothing
     * has loaded yet, which shows the progress bar instead of the list.
     */
    var friends: List<ListItem>? = null
    // the listener this view added to the parent's toolbar, removed with the view
    private var toolbarLayoutListener: View.OnLayoutChangeListener? = null
    /**
     * The success handler turns every entry into a FriendItem one to one and passes the whole list
     * to showFriends, so sorting and sectioning always happen there.
     */
    val friendsLoader = ResultRelay<List<FriendEntry>>({ entries ->
        showFriends(entries.map { friendEntry ->
            FriendItem(
                friendEntry.scid, friendEntry.nickname, friendEntry.image,
                friendEntry.mutualFriendCount, friendEntry.relationship, friendEntry.presence,
                friendEntry.isPending
            )
        })
    }) { error ->
        val normalizedError = NormalizedError.from(error)
        // A failure is routed through friendsUpdater with the current list as its base, so it
        // passes the same staleness check in the receiver as a normal update.
        friendsUpdater.emit(task(ErrorState(normalizedError, friends)))
    }
    /**
     * The receiver destructures a ListUpdate into the list it was computed from, the new list and
     * the DiffUtil result.
     */
    val friendsUpdater = ResultRelay<ListUpdate>(receiver = { (friends, updatedFriends, diff) ->
        if (this.friends === friends) {
            // An update computed from an older list is dropped, because its diff would not match
            // what the adapter holds. For example, if two showFriends calls start from list A and
            // the first result replaces A with B, the second result, still based on A, is ignored.
            this.friends = updatedFriends

            // A null new list means loading, so the list is hidden and the progress bar shown. Any
            // non-null list, even an empty one, shows the list.
            when (updatedFriends) {
                null -> {
                    view?.findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.INVISIBLE
                    view?.findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
                }

                else -> {
                    view?.findViewById<RecyclerView>(R.id.friendsList)?.visibility = View.VISIBLE
                    view?.findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
                }
            }

            (view?.findViewById<RecyclerView>(R.id.friendsList)?.adapter as? FriendsAdapter)
                ?.let { adapter ->
                    adapter.submitItems(this.friends.orEmpty())
                    // The adapter's items are replaced before the diff is dispatched, so the
                    // rebind notifications from the diff read the new items.
                    diff.dispatchUpdatesTo(adapter)
                }
        }
    }, failureHandler = { throwable ->
        getMainActivity(this)?.showError(throwable, null)
    })

    /**
     * Applies a relationship change for one scid and rebuilds the list only when that scid is
     * actually present.
     */
    override fun updateRelationship(scid: String, relationship: IdRelationshipStatus) {
        var listUpdated = false
        // mapNotNull keeps only FriendItem rows and drops the separator and error rows.
        // showFriends adds the separators again, so only friend rows are needed here. If nothing
        // is loaded yet, the result is null and nothing happens.
        val newFriends = friends?.mapNotNull {
            val item = it as? FriendItem

            if (item != null && item.scid == scid) {
                listUpdated = true
                item.copy(relationship = relationship)
            } else {
                item
            }
        }

        // When no row matches the scid, no update is emitted. This avoids resorting and diffing
        // for changes about people who are not in this list.
        if (listUpdated && newFriends != null) {
            showFriends(newFriends)
        }
    }

    override fun onProfileUpdated(friendsProfile: FriendsProfile) {
        updateRelationship(friendsProfile.scid, friendsProfile.idRelationshipStatus)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_public_profile_friends, container, false)
    }

    /**
     * On tablets, the progress bar and the list are sized to follow the height of the parent's
     * toolbar container, which is watched through a layout listener that is saved so onDestroyView
     * can remove it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (isTablet(resources)) {
            val listPadding = resources.getDimensionPixelSize(R.dimen.list_padding_vertical)

            (parentFragment as? PublicProfileFragment)?.view?.findViewById<FrameLayout>(R.id.toolbar_container)?.addOnLayoutChangeListener(View.OnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
                this.view?.findViewById<View>(R.id.progressBar)?.let { progressBar ->
                    val parentToolbarHeight = v.height
                    // The height is compared first because setting it inside a layout callback
                    // would trigger another layout, and with it another call of this listener. The
                    // change is posted so that it runs after the current layout pass.
                    if (parentToolbarHeight != progressBar.heightOf) {
                        progressBar.post { progressBar.setHeight(parentToolbarHeight) }
                    }
                }

                this.view?.findViewById<RecyclerView>(R.id.friendsList)?.let { friendsList ->
                    val newHeight = v.height + listPadding

                    if (newHeight != friendsList.heightOf) {
                        // Changing the height can lose the scroll position, so the layout manager
                        // state is saved before the resize and restored after it.
                        friendsList.post {
                            val layoutManager = friendsList.layoutManager
                            val savedState = layoutManager?.onSaveInstanceState()

                            friendsList.setHeight(newHeight)

                            // Restore the scroll position after resizing
                            friendsList.layoutManager?.onRestoreInstanceState(savedState)
                        }
                    }
                }
            }.also { toolbarLayoutListener = it })
        }

        // The same loading-or-list visibility rule as in friendsUpdater, applied to a freshly
        // created view when the list was already loaded before.
        if (friends == null) {
            requireView().findViewById<RecyclerView>(R.id.friendsList).visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.friendsList).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.progressBar).visibility = View.INVISIBLE
        }

        requireView().findViewById<RecyclerView>(R.id.friendsList).setHasFixedSize(true)

        // A new adapter is seeded with the list already held, so a view that is recreated shows
        // the data at once while loadFriends refreshes it.
        val adapter = FriendsAdapter(view.context, this).apply {
            items = friends.orEmpty()
        }
        requireView().findViewById<RecyclerView>(R.id.friendsList).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.friendsList).adapter = adapter

        // Registered here and removed in onDestroyView, so relationship callbacks only arrive
        // while a view exists.
        SupercellId.sharedServices.friendsService().addListener(this)

        loadFriends()
    }

    override fun onDestroyView() {
        (parentFragment as? PublicProfileFragment)?.view?.findViewById<FrameLayout>(R.id.toolbar_container)?.removeOnLayoutChangeListener(toolbarLayoutListener)
        // Unregistering before super.onDestroyView stops callbacks that would otherwise update a
        // list whose view has gone.
        SupercellId.sharedServices.friendsService().removeListener(this)
        super.onDestroyView()
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Public Profile Friends")
    }

    fun loadFriends() {
        // If the parent is not a PublicProfileFragment, a deferred that has already failed with
        // ApiError("generic") is used, so the request is never sent and the failure reaches
        // friendsLoader's error handler.
        friendsLoader.emit(((parentFragment as? PublicProfileFragment)?.scidState
            ?: CompletableDeferred<String>().apply { completeExceptionally(ApiError("generic")) }).thenAsync { scid ->
            val apiClient = SupercellId.sharedServices.apiClient
            // The call chain runs in order. After the POST for the scid, checkOk validates the
            // response, then FriendsListMapper and JsonListParser(FriendEntry) turn it into the
            // entry list.
            apiClient.post(
                "/api/social/v2/friends.list",
                mapOf("scid" to scid)
            ).then(apiClient::checkOk)
                .then(FriendsListMapper)
                .then(JsonListParser(FriendEntry))
        })
    }

    /**
     * The old list is captured before the task runs, so the resulting ListUpdate records the base
     * it was diffed against.
     */
    fun showFriends(friends: List<FriendItem>) {
        val oldFriends = this.friends

        friendsUpdater.emit(task {
            val collator = SupercellId.sharedServices.localization.collator
            // Kotlin's sortedWith is stable. The second sort by FriendSortOrder therefore keeps
            // the collator's name order among items that FriendSortOrder ranks equal. groupBy then
            // splits strangers (true) from everyone else (false).
            val friendsList = friends.sortedWith(CollatorComparator(collator))
                .sortedWith(FriendSortOrder)
                .groupBy { it.relationship is IdRelationshipStatus.Strangers }
            // Friends first, then strangers; empty sections are skipped
            val newFriends = listOfNotNull(
                friendsList[false],
                friendsList[true],
            ).filterNot(List<*>::isEmpty)
                .map { sectionFriends ->
                    sectionFriends.flatMapIndexed { index, friend ->
                        if (index == 0) {
                            listOf(friend)
                        } else {
                            // Every item after the first in a section is preceded by
                            // FriendsSectionHeaders.header. For example, a section [A, B, C]
                            // becomes [A, header, B, header, C], while a section with one item
                            // gains no extra row.
                            listOf(FriendsSectionHeaders.header, friend)
                        }
                    }
                }.flatten()

            // The diff is computed against the old list, or an empty one when nothing was loaded,
            // inside the task rather than on the receiver.
            ListUpdate(oldFriends, newFriends, DiffUtil.calculateDiff(ListDiffCallback(oldFriends.orEmpty(), newFriends)))
        })
    }

    /**
     * Binds friend rows and the error row. The click handlers call back into the fragment, which
     * owns the list and the loading.
     */
    class FriendsAdapter(context: Context, val fragment: PublicProfileFriendsFragment) :
            ListAdapter() {
        override fun bindViewHolder(holder: ListAdapter.ViewHolder, position: Int, item: ListItem) {
            val view = holder.containerView

            when (item) {
                is FriendItem -> {
                    // The last row gets no end margin. Every other row uses the horizontal list
                    // padding.
                    val marginEnd = if (position == items.size - 1) {
                        0
                    } else {
                        view.resources.getDimensionPixelSize(R.dimen.list_padding_horizontal)
                    }

                    view.findViewById<LinearLayout>(R.id.friendContainer).setMargins(
                        ListSpacing.before(items, position),
                        ListSpacing.after(items, position),
                        0,
                        marginEnd
                    )

                    loadImage(view.findViewById<ImageView>(R.id.friendImageView), item.image)
                    // When there is no nickname, a name derived from the scid is shown in gray
                    // instead of black.
                    view.findViewById<TextView>(R.id.friendNameLabel).text = item.nickname ?: fallbackName(item.scid)

                    view.findViewById<TextView>(R.id.friendNameLabel).setTextColor(
                        ContextCompat.getColor(
                            view.context, if (item.nickname == null) R.color.gray40 else R.color.black
                        )
                    )

                    val relationship = item.relationship

                    if (relationship is IdRelationshipStatus.Strangers) {
                        val statusLabel = view.findViewById<TextView>(R.id.friendStatusLabel)

                        // The status text for strangers depends on the mutual friend count: 0 and
                        // 1 have their own strings, and any other count, such as 5, uses the text
                        // that takes a "number" parameter.
                        if (item.mutualFriendCount == 0) {
                            setLocalizedText(
                                statusLabel,
                                "account_friend_profile_friend_status_no_mutual_friends",
                                null
                            )
                        } else if (item.mutualFriendCount == 1) {
                            setLocalizedText(
                                statusLabel,
                                "account_friend_profile_friend_status_single_mutual_friend",
                                null
                            )
                        } else {
                            setLocalizedTextWithParams(
                                statusLabel,
                                "account_friend_profile_friend_status_more_than_one_mutual_friends",
                                arrayOf("number" to item.mutualFriendCount.toString()),
                                null
                            )
                        }
                    } else if (relationship is IdRelationshipStatus.Acquaintance.RequestSent) {
                        setLocalizedText(view.findViewById(R.id.friendStatusLabel), "account_friend_profile_friend_status_invite_sent", null)
                    } else if (relationship is IdRelationshipStatus.Acquaintance.RequestReceived) {
                        setLocalizedText(view.findViewById(R.id.friendStatusLabel), "account_friend_profile_friend_status_invite_received", null)
                    } else if (relationship is IdRelationshipStatus.Acquaintance.Friends) {
                        setLocalizedText(view.findViewById(R.id.friendStatusLabel), "account_friend_profile_friend_status_friend", null)
                    }

                    // Strangers get the add button and its separator but no arrow. All other
                    // relationships get only the arrow.
                    view.findViewById<ImageView>(R.id.arrowImageView).apply {
                        visibility = if (item.relationship is IdRelationshipStatus.Strangers) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                    }

                    view.findViewById<View>(R.id.buttonSeparator).apply {
                        visibility = if (item.relationship is IdRelationshipStatus.Strangers) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }

                    view.findViewById<Button>(R.id.addButton).apply {
                        visibility = if (item.relationship is IdRelationshipStatus.Strangers) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }

                        // A pending row keeps its add button visible but dims it to 40% opacity.
                        alpha = if (item.isPending) {
                            0.4f
                        } else {
                            1f
                        }
                    }

                    // Opens the tapped person's profile. The relationship, presence and pending
                    // flag are passed along so the new screen can show them before it loads.
                    view.findViewById<LinearLayout>(R.id.friendContainer).setOnClickListener {
                        getMainActivity(fragment)?.pushEntry(PublicProfileFragment.BackStackEntry(
                            null, item.scid, item.nickname, item.image, item.relationship, item.presence,
                            item.isPending, null
                        ), null)
                    }
                    view.findViewById<Button>(R.id.addButton).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent(
                            "Public Profile Friends", "click", "Add"
                        )

                        // Show the request as sent right away
                        fragment.friends?.let { friendsList ->
                            fragment.showFriends(friendsList.mapNotNull { friend ->
                                friend as? FriendItem
                            }.map { friend ->
                                if (friend.isSameFriend(item)) {
                                    // The row is marked as RequestSent with the current time
                                    // before the service call, so the add button disappears at
                                    // once.
                                    friend.copy(relationship = IdRelationshipStatus.Acquaintance.RequestSent(
                                        Date()
                                    ))
                                } else {
                                    friend
                                }
                            })
                        }

                        // The request is sent after the optimistic update. failWeak attaches
                        // FriendAddFailure for this item to a failure, tied to the fragment.
                        SupercellId.sharedServices.friendsService()
                            .sendFriendRequest(item.scid, null)
                            .failWeak(fragment, FriendAddFailure(item))
                    }
                }

                is ErrorItem -> {
                    view.findViewById<LinearLayout>(R.id.errorContainer).apply {
                        // The top margin of the error row is reset to zero each time it is bound.
                        marginLayoutParams?.topMargin = 0
                        requestLayout()
                    }
                    view.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton).setOnClickListener {
                        SupercellId.sharedServices.analytics.trackEvent(
                            "Public Profile Friends", "click", "Retry"
                        )
                        // Retry first emits the loading state (a null list), which hides the list
                        // and shows the progress bar, and then starts a new load.
                        fragment.friendsUpdater.emit(task(FriendsLoading(fragment.friends)))

                        fragment.loadFriends()
                    }
                }
            }
        }
    }
}
