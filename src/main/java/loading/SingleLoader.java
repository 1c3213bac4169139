/*
 * Reuses the ascending sort, then keeps only the last element.
 */
package loading;

import entity.ConversationUser;
import java.util.List;

/** Only the latest conversation. */
public class SingleLoader extends ConversationLoader {

    public SingleLoader(ConversationStore store) {
        super(store);
    }

    @Override
    public void postProcess(List<ConversationUser> list) {
        super.postProcess(list);
        if (list.size() > 1) {
            // Sorted ids 3, 5 and 7 give subList(0, 2), and clearing it leaves only 7; an empty
            // list or a list of one is left as is.
            list.subList(0, list.size() - 1).clear();
        }
    }
}
