package ui;

import android.content.Context;
import android.view.View;
import conversation.ConversationNavigator;

/** The chat screen's navigator: its context starts what a row opens, its root view shows errors. */
public class ChatNavigator implements ConversationNavigator {

    public final Context context;
    public final View rootView;

    public ChatNavigator(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }
}
