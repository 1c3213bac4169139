package conversation;

/** Another name of entity.ConversationUser. */
public class Conversation extends entity.ConversationUser {
}
