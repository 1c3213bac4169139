package manager;

import app.conversation2.ConversationModel;

/** Another name of app.conversation2.ConversationController. */
public class ConversationController extends app.conversation2.ConversationController {
    public ConversationController(ConversationModel conversation) {
        super(conversation);
    }
}
