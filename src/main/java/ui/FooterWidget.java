/*
 * Holds one footer state, NONE at first; setState maps the poll's enum onto FooterState by name.
 */
package ui;

import model.FooterState;

/** What the chat shows below the messages. */
public class FooterWidget {

    public FooterState state = FooterState.NONE;

    public void update(FooterState state) {
        this.state = state;
    }

    // the poll's footer rules name the same states ConversationFooterState
    public void setState(messages.ConversationFooterState state) {
        // A name with no FooterState of the same name makes valueOf throw
        // IllegalArgumentException.
        update(FooterState.valueOf(state.name()));
    }
}
