package app.notification

import app.enummap.FriendsState
import com.sellerex.id.IdIngameFriend
import com.sellerex.id.SupercellId

public object FriendsFilter : (FriendsState) -> Boolean {
   // True when some in-game friend is not yet known as a friend or pending friend
   public override operator fun invoke(friends: FriendsState): Boolean {
      // With no in-game friends the result is false.
      val ingameFriends: Array<IdIngameFriend> = SupercellId.ingameFriends
      val friendIds = friends.friendEntries.map { it.supercellId }
      val pendingIds = friends.pendingEntries.map { it.supercellId }
      val appAccounts = friends.appFriendEntries
         .filter { it.app == SupercellId.sharedServices.appInfo.app }
         .map { it.account }

      var found: Boolean = false
      for (friend in ingameFriends) {
         // A friend counts if its app account is unlisted and it has no Supercell ID, or one that
         // is neither a friend nor pending.
         if (!appAccounts.contains(friend.appAccount) && (friend.supercellId == null
            || !friendIds.contains(friend.supercellId) && !pendingIds.contains(friend.supercellId))
         ) {
            found = true
            break
         }
      }

      return found
   }
}
