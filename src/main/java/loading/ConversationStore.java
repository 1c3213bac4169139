/*
 * One query method; ConversationManager answers it with the user's conversations and creates one
 * if none exist.
 */
package loading;

import entity.ConversationUser;
import java.util.List;

/** Where the conversations of the user are kept: query(selection, selectionArgs, orderBy). */
public interface ConversationStore {

    List<ConversationUser> query(String selection, String[] selectionArgs, String orderBy);
}
