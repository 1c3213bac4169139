package ui;

import app.conversation.ConversationRenderer;

/** The chat renderer under the name the suggestion and progress tasks cast it to. */
public class ConversationScreen extends ConversationRenderer {

    // 1 while a request is in progress
    public int state;

    public void updateState(int state) {
        this.state = state;
    }
}
