/*
 * Fetches by boxed conversation id and returns the untyped Result wrapper.
 */
package platform;

import result.Result;

/** Fetches a conversation's messages from the server: a Result whose value is a List<ChatItem>. */
public interface Repository {

    Result fetchConversation(Long conversationId);
}
