/*
 * Processes incoming Donations notifications. For those matching the current game account, it
 * applies their side effects to the friends, invite and shop-item services. It then either
 * displays the DelayedNotification kinds as banners or holds them in pendingQueue.
 * handleNotification runs the side effects, then passes delayed kinds to prepareDisplay when ready
 * is set and to pendingQueue when it is not. prepareDisplay waits until showAt, re-checks
 * eligibility and hands the notification to NotificationHandler. register sets ready and drains
 * the queue through showNext, one entry at a time, earliest showAt first. The seen sets back
 * filterDuplicate, and the listener callbacks prune banners in the dialog held by dialogRef once
 * the underlying state no longer applies.
 */
package app.notification

import android.app.Activity
import android.content.Context
import app.enummap.Donations
import app.enummap.RelationshipUpdate
import app.enummap.NotificationKey
import app.notifications.DonationReceivedNotification
import app.notifications.FriendRequestReceivedNotification
import app.notifications.NotificationDialog
import app.service.FriendsService
import app.service.InviteServiceClient
import app.service.InvitesService
import app.enummap.AvatarImage
import app.util.singletonListOf
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdShopItemStatus
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.NotificationsNoMoreAllowedError
import com.sellerex.id.IdShopDonation
import com.sellerex.id.IdShopProduct
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import java.lang.ref.WeakReference
import java.util.Date
import java.util.LinkedList

class NotificationQueue(val context: Context) : FriendsService.Listener, InvitesService.Listener {
    /**
     * True only between register and close. A display that passes its checks while this is false
     * fails with NotificationsNoMoreAllowedError, which keeps it queued.
     */
    var ready = false
    /**
     * Held weakly so the queue does not keep the dialog reachable; the listener callbacks do
     * nothing when it is null or already cleared.
     */
    var dialogRef: WeakReference<NotificationDialog>? = null
    /**
     * Memory for filterDuplicate, one set per notification kind; all three are emptied only by
     * reset.
     */
    val seenKeys = LinkedHashSet<NotificationKey>()
    val seenFriendIds = LinkedHashSet<String>()
    val seenShopItemIds = LinkedHashSet<String>()
    /**
     * Delayed notifications waiting for display. showNext sorts them by showAt and removes the
     * head only after its display settles.
     */
    val pendingQueue = LinkedList<Donations.DelayedNotification>()
    /**
     * Mute deadline: while it lies in the future, prepareDisplay rejects every notification whose
     * isSubjectToMute is true.
     */
    var unmuteDate: Date?

    /** Whether the user allows the banners (kept); while not, they wait. */
    var enabled: Boolean
        get() = context.getSharedPreferences("NotificationQueue", Context.MODE_PRIVATE).getBoolean("enabled", true)
        set(value) {
            // apply writes asynchronously. The getter reads the same file and key and defaults to
            // true when nothing was stored.
            context.getSharedPreferences("NotificationQueue", Context.MODE_PRIVATE).edit().putBoolean("enabled", value).apply()
        }

    /** Shows the banners over the game's activity from now on, those waiting first. */
    fun register(activity: Activity) {
        // The ready check stops a second register from starting a second showNext chain. While
        // enabled is false, nothing is shown and handleNotification keeps queuing.
        if (enabled && !ready) {
            ready = true
            showNext(activity)
        }
    }

    /** Stops showing: the banners go, and what comes waits for register. */
    fun close() {
        // Displays still waiting on their delay will now throw NotificationsNoMoreAllowedError and
        // stay in pendingQueue for the next register.
        ready = false
        dialogRef?.get()?.dismiss()
    }

    init {
        val prefs = context.getSharedPreferences("NotificationQueue", Context.MODE_PRIVATE)
        // The deadline is stored as epoch milliseconds. An absent key yields null rather than a
        // zero-millisecond date.
        val unmuteDate = if (prefs.contains("unmuteData")) {
            Date(prefs.getLong("unmuteData", 0))
        } else {
            null
        }
        // A stored deadline already in the past is dropped. For example, one from an hour ago
        // becomes null, so nothing starts muted.
        this.unmuteDate = if (unmuteDate != null && unmuteDate.after(Date())) {
            unmuteDate
        } else {
            null
        }
        task(UnmuteDataSaver(this))
    }

    /**
     * When a shop item leaves the DonationReceived status, its visible banners are hidden unless
     * the user is in the middle of accepting. Queued states for the same item are also removed
     * from the dialog's own pendingNotifications, which is not this class's pendingQueue.
     */
    override fun onStatusChanged(id: String, status: IdShopItemStatus) {
        val dialog = dialogRef?.get() ?: return
        for (item in dialog.items.filterIsInstance<DonationReceivedNotification>().filter { it.donation.shopItem.id == id }) {
            if (status !is IdShopItemStatus.DonationReceived && !item.accepting) {
                item.presenter.hide(item)
            }
        }
        if (status !is IdShopItemStatus.DonationReceived) {
            // Looping over the filtered copy lets the removals from pendingNotifications leave the
            // iteration undisturbed.
            for (state in dialog.pendingNotifications.filterIsInstance<Donations.DelayedNotification.DonationReceivedState>().filter { it.shopItem.id == id }) {
                dialog.pendingNotifications.remove(state)
            }
        }
    }

    /**
     * Forgets all duplicates and queued entries and dismisses the dialog. ready and unmuteDate are
     * left as they are, so later notifications still display.
     */
    fun reset() {
        seenKeys.clear()
        seenFriendIds.clear()
        seenShopItemIds.clear()
        pendingQueue.clear()
        dialogRef?.get()?.dismiss()
    }

    override fun onRelationshipChanged(scid: String, relationship: IdRelationshipStatus) {
        val dialog = dialogRef?.get() ?: return
        // For a banner from this scid, Friends dismisses it unless it was already accepted, so the
        // banner that did the accepting stays. Strangers always dismisses it, and any other status
        // leaves it alone.
        for (item in dialog.items.filterIsInstance<FriendRequestReceivedNotification>().filter { it.request.scid == scid }) {
            when (relationship) {
                is IdRelationshipStatus.Acquaintance.Friends -> {
                    if (item.accepted) {
                        continue
                    }
                }
                is IdRelationshipStatus.Strangers -> { /* dismiss */ }
                else -> continue
            }
            item.controller.dismiss(item)
        }
        // Only Friends and Strangers go on to purge queued friend requests; every other status
        // stops here.
        when (relationship) {
            is IdRelationshipStatus.Acquaintance.Friends, is IdRelationshipStatus.Strangers -> { }
            else -> return
        }
        for (deferred in dialog.pendingNotifications.filterIsInstance<Donations.DelayedNotification.FriendRequestReceived>().filter { it.scid == scid }) {
            dialog.pendingNotifications.remove(deferred)
        }
    }

    /**
     * Returns null and logs "duplicate" when everything in the notification was seen before.
     * Otherwise it records what is new and returns a notification to use. Kinds not listed pass
     * through unchanged and are not recorded.
     */
    fun filterDuplicate(notification: Donations): Donations? = when (notification) {
        is Donations.DelayedNotification.DonationReceivedState -> {
            if (seenKeys.contains(notification.shopItem.toModel())) {
                SupercellId.sharedServices.analytics.log("duplicate", notification.tag)
                null
            } else {
                seenKeys.add(notification.shopItem.toModel())
                notification
            }
        }
        is Donations.DelayedNotification.FriendConnectedNotification -> {
            // One unseen key is enough to let the whole notification through, and then all its
            // keys are recorded. With no entries, all is true, so an empty notification counts as
            // a duplicate.
            if (notification.entries.all { seenFriendIds.contains(it.key) }) {
                SupercellId.sharedServices.analytics.log("duplicate", notification.tag)
                null
            } else {
                seenFriendIds.addAll(notification.entries.map { it.key })
                notification
            }
        }
        is Donations.PurchasesNotification -> {
            // Only unseen items survive. For example, with items A and B where A was seen, the
            // result is a new PurchasesNotification with just B, and B is recorded.
            val shopItems = notification.shopItems.filter { !seenShopItemIds.contains(it.id) }
            if (shopItems.isEmpty()) {
                SupercellId.sharedServices.analytics.log("duplicate", notification.tag)
                null
            } else {
                seenShopItemIds.addAll(shopItems.map { it.id })
                Donations.PurchasesNotification(
                    shopItems,
                    notification.tag,
                    Donations.NotificationData(notification.gamePid, notification.gamePt, notification.issuedAt, notification.expiresAt, notification.showAt)
                )
            }
        }
        else -> notification
    }

    fun handleNotification(activity: Activity, notification: Donations) {
        // An expired notification is dropped whole: it gets no side effects and is not queued.
        if (notification.expiresAt.before(Date())) {
            return
        }
        // Side effects run only for the matching account, but delayed kinds are still queued below
        // regardless; prepareDisplay later completes without showing them.
        if (matchesCurrentAccount(notification)) {
            when (notification) {
                is Donations.FriendAddedNotification -> {
                    val service = SupercellId.sharedServices.friendsService
                    val user = notification.friend
                    service.send(FriendsService.Command.AddFriend(user.supercellId))
                    service.inviteService?.send(InviteServiceClient.Command.RemoveFriends(singletonListOf(user)))
                    // Besides sending the command, the new relationship is recorded through
                    // update, stamped with the current time.
                    service.update(singletonListOf(user.supercellId), IdRelationshipStatus.Acquaintance.Friends(Date()))
                }
                is Donations.StrangerNotification -> {
                    val service = SupercellId.sharedServices.friendsService
                    val scid = notification.scid
                    service.send(FriendsService.Command.Forget(scid))
                    service.update(singletonListOf(scid), IdRelationshipStatus.Strangers)
                }
                is Donations.FriendRemovedNotification -> {
                    val service = SupercellId.sharedServices.friendsService
                    val scid = notification.scid
                    service.send(FriendsService.Command.Forget(scid))
                    // Removal lowers the badge count by one, mirroring the increase made for a
                    // received request.
                    SupercellId.sharedServices.badgeCounter.update(-1)
                    service.update(singletonListOf(scid), IdRelationshipStatus.Strangers)
                }
                is Donations.FriendRequestSentNotification -> {
                    val service = SupercellId.sharedServices.friendsService
                    val scid = notification.scid
                    service.send(FriendsService.Command.Forget(scid))
                    service.inviteService?.send(InviteServiceClient.Command.CancelRequest(scid))
                    service.update(singletonListOf(scid), IdRelationshipStatus.Strangers)
                }
                is Donations.DelayedNotification.FriendRequestReceived -> {
                    // The command and the badge increase happen only while shownAt is null.
                    if (notification.shownAt == null) {
                        val service = SupercellId.sharedServices.friendsService
                        val scid = notification.scid
                        service.send(FriendsService.Command.RequestReceived(scid, notification.tag, notification.image))
                        SupercellId.sharedServices.badgeCounter.update(1)
                        service.update(singletonListOf(scid), IdRelationshipStatus.Acquaintance.RequestReceived(Date()))
                    }
                }
                is Donations.InviteNotification -> {
                    val client = SupercellId.sharedServices.inviteClient
                    client.send(InvitesService.Command.Accept(notification.inviteId))
                }
                is Donations.InviteAcceptedNotification -> {
                    val client = SupercellId.sharedServices.inviteClient
                    client.send(InvitesService.Command.Acknowledge(notification.inviteId))
                }
                is Donations.DelayedNotification.DonationReceivedState -> {
                    val client = SupercellId.sharedServices.inviteClient
                    val shopItem = notification.shopItem
                    client.send(InvitesService.Command.ShopItemReceived(shopItem))
                    // Uses the same condition under which prepareDisplay refuses the banner, so
                    // such a donation is shown only in game and never twice.
                    if (shopItem.applications.contains(SupercellId.sharedServices.config.game) && SupercellId.sharedServices.config.gameShowsDonationReceivedNotification) {
                        val status = shopItem.status
                        if (status is IdShopItemStatus.DonationReceived) {
                            SupercellId.donationReceivedNotification(
                                IdShopDonation(shopItem.id, shopItem.productId, status.fromScid, status.name, status.image ?: AvatarImage.EMPTY)
                            )
                            SupercellId.sharedServices.analytics.log("show-ingame", notification.tag)
                        }
                    }
                }
                is Donations.PurchasesNotification -> {
                    val client = SupercellId.sharedServices.inviteClient
                    val items = notification.shopItems
                    client.send(InvitesService.Command.ShopItemsReceived(items))
                    val filtered = items.filter { it.applications.contains(SupercellId.sharedServices.config.game) }
                    if (!filtered.isEmpty()) {
                        // Groups by productId in first-seen order. For example, items with
                        // products p1, p2, p1 give [(p1, 2), (p2, 1)].
                        val grouped = LinkedHashMap<String, MutableList<IdShopItem>>()
                        for (item in filtered) {
                            grouped.getOrPut(item.productId) { ArrayList() }.add(item)
                        }
                        val products = grouped.map { (productId, list) -> IdShopProduct(productId, list.size) }
                        SupercellId.purchasesReceivedNotification(products.toTypedArray())
                        SupercellId.sharedServices.analytics.log("show-ingame", notification.tag)
                    }
                }
                is Donations.InviteDeclinedNotification -> {
                    SupercellId.inviteToPlayDeclined(notification.inviteId)
                }
                else -> { }
            }
        }
        // Non-delayed kinds are finished once their side effects have run.
        if (notification !is Donations.DelayedNotification) {
            return
        }
        if (ready) {
            // If the queue closes while this waits, the NotificationsNoMoreAllowedError failure
            // puts it back in pendingQueue; any other failure drops it.
            prepareDisplay(activity, notification).failUi { error ->
                if (error is NotificationsNoMoreAllowedError) {
                    pendingQueue.add(notification)
                }
            }
        } else {
            pendingQueue.add(notification)
        }
    }

    /**
     * The returned Deferred settles once the notification has been shown, refused or found to
     * belong to another account. showNext relies on this to advance.
     */
    fun prepareDisplay(activity: Activity, notification: Donations.DelayedNotification): Deferred<Unit> {
        val activityRef = WeakReference(activity)
        if (!matchesCurrentAccount(notification)) {
            return CompletableDeferred(Unit)
        }
        // Waits until showAt. For example, showAt five seconds ahead gives a 5000 ms delay, while
        // a past showAt gives no wait.
        val delayMillis = notification.showAt.time - Date().time
        val delayed = if (delayMillis > 0L) {
            GlobalScope.async { delay(delayMillis) }
        } else {
            CompletableDeferred(Unit)
        }
        // Eligibility is evaluated only after the delay, so account, mute, activity and config
        // changes made during the wait are taken into account.
        fun matches(): Deferred<Boolean> {
            // updateSharedServices is called before any check reads sharedServices.
            SupercellId.updateSharedServices()
            if (!matchesCurrentAccount(notification)) {
                return CompletableDeferred(false)
            }
            if (notification.expiresAt.before(Date())) {
                return CompletableDeferred(false)
            }
            if (notification.isSubjectToMute()) {
                val date = unmuteDate
                if (date != null && date.after(Date())) {
                    return CompletableDeferred(false)
                }
            }
            // Unless the kind allows it, nothing is shown while MainActivity.currentActivity()
            // returns an activity.
            if (!notification.isAllowedWhileActive() && MainActivity.currentActivity() != null) {
                return CompletableDeferred(false)
            }
            if (notification.requiresSocialFeature && !SupercellId.sharedServices.config.socialFeatureEnabled) {
                return CompletableDeferred(false)
            }
            if (notification is Donations.DelayedNotification.DonationReceivedState && notification.shopItem.applications.contains(SupercellId.sharedServices.config.game) && SupercellId.sharedServices.config.gameShowsDonationReceivedNotification) {
                return CompletableDeferred(false)
            }
            if (notification is Donations.DelayedNotification.FriendConnectedNotification && SupercellId.sharedServices.isConnected()) {
                SupercellId.sharedServices.analytics.log("already-connected", notification.tag)
                return CompletableDeferred(false)
            }
            if (notification is Donations.DelayedNotification.AddIngameFriendsPromotion) {
                // When not connected, the answer is whether ingameFriends has any entries. When
                // connected, it comes from loading friends through FriendsFilter, with
                // FriendsCheckFallback applied on failure.
                return if (!SupercellId.sharedServices.isConnected()) {
                    CompletableDeferred(SupercellId.ingameFriends.isNotEmpty())
                } else {
                    SupercellId.sharedServices.friendsService.loadFriends().thenUi(FriendsFilter).mapFail(FriendsCheckFallback)
                }
            }
            // Both offer kinds depend on isPersonalisedOffersEnabled and log "not-allowed" when
            // refused.
            if (notification is Donations.DelayedNotification.PersonalisedOfferNotification && !SupercellId.isPersonalisedOffersEnabled) {
                SupercellId.sharedServices.analytics.log("not-allowed", notification.tag)
                return CompletableDeferred(false)
            }
            if (notification is Donations.DelayedNotification.PromotionData && !SupercellId.isPersonalisedOffersEnabled) {
                SupercellId.sharedServices.analytics.log("not-allowed", notification.tag)
                return CompletableDeferred(false)
            }
            return CompletableDeferred(true)
        }
        // The delay and the checks run in order on the main dispatcher. When allowed is false, the
        // result completes without showing anything, so showNext treats it as done.
        return GlobalScope.async(Dispatchers.Main) {
            delayed.await()
            matches().await()
        }.thenUi { allowed: Boolean ->
            if (allowed) {
                // The queue stopped showing notifications while this one was waiting
                if (!ready) {
                    // Failing the chain here is what tells handleNotification and showNext to keep
                    // the notification queued.
                    throw NotificationsNoMoreAllowedError()
                }
                val imageLoader: Deferred<Donations.DelayedNotification>
                // Promotions register their main and fallback image keys and load the main image.
                // A load failure is logged by ImageLoadFailureLogger, and PromotionOnImageLoaded
                // produces the notification to show.
                if (notification is Donations.DelayedNotification.PromotionData) {
                    val resolver = ImageSourceResolver
                    resolver.register(notification.imageKey)
                    notification.fallbackImageKey?.let { resolver.register(it) }
                    val promotionLoader = resolver.load(notification.imageKey, true, ImageUrlSource(notification.imageKey))
                    promotionLoader.fail(ImageLoadFailureLogger)
                    imageLoader = promotionLoader.then(PromotionOnImageLoaded(notification))
                } else {
                    SupercellId.preload()
                    imageLoader = CompletableDeferred(notification)
                }
                // The activity is passed as a weak reference, so the wait does not keep it
                // reachable.
                imageLoader.successUi(NotificationHandler(NotificationContext(activityRef, this@NotificationQueue)))
            }
        }
    }

    fun showNext(activity: Activity) {
        if (pendingQueue.size > 1) {
            // Entries are appended in arrival order, so sorting by ascending showAt is what makes
            // the earliest one go first.
            pendingQueue.sortWith(Comparator { left, right -> left.showAt.compareTo(right.showAt) })
        }
        val next = pendingQueue.peek()
        // Displays one entry at a time, and the next is prepared only after this one settles.
        if (next != null && ready) {
            val display = prepareDisplay(activity, next)
            display.successUi {
                pendingQueue.remove(next)
                showNext(activity)
            }
            // When the queue was closed, the entry stays at the head. The recursive call then
            // stops at the ready check until register resumes it.
            display.failUi { error ->
                if (error !is NotificationsNoMoreAllowedError) {
                    pendingQueue.remove(next)
                }
                showNext(activity)
            }
        }
    }

    override fun onProfileUpdated(profile: RelationshipUpdate) {
        // Profile updates reuse the relationship path, so banners are pruned the same way.
        onRelationshipChanged(profile.scid, profile.relationship)
    }

    fun matchesCurrentAccount(notification: Donations): Boolean {
        val pid = notification.gamePid
        val pt = notification.gamePt
        // A null pid or pt matches any account. For example, pid null with pt equal gives true,
        // while a set pid that differs gives false.
        return (pid == null || pid == SupercellId.sharedServices.config.gameAccountPid) && (pt == null || pt == SupercellId.sharedServices.config.gameAccountPt)
    }

}
