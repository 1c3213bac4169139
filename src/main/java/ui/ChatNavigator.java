package ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import conversation.ConversationNavigator;
import java.io.File;
import java.net.URLConnection;

/** The chat screen's navigator: its context starts what a row opens, its root view shows errors. */
public class ChatNavigator implements ConversationNavigator {

    public final Context context;
    public final View rootView;

    public ChatNavigator(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    /** Opens a file of the chat in the app that views its type. */
    public void launchAttachment(Uri uri, File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
