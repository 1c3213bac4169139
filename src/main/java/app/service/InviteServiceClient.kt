/*
 * Interface through which the invite screen is told to drop friends or a cancelled request.
 */
package app.service

import com.sellerex.id.IdFriend

/** The invite-friends screen's side of the friends service: told of friends and requests that no longer need an invite. */
interface InviteServiceClient {
    sealed class Command {
        class RemoveFriends(val friends: List<IdFriend>) : Command()
        class CancelRequest(val scid: String) : Command()
    }

    fun send(command: Command)
}
