/*
 * Turns a file and its uri into an ACTION_VIEW intent started from the stored context; failing to
 * find a handler becomes an error shown over rootView.
 */
package ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import conversation.ConversationNavigator;
import java.io.File;

/** The chat screen's navigator: its context starts what a row opens, its root view shows errors. */
public class ChatNavigator implements ConversationNavigator {

    public final Context context;
    public final View rootView;

    public ChatNavigator(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    /** Opens the file (at uri) in an app that views its type, or tells the user that no app can. */
    public void launchAttachment(Uri uri, File file) {
        // The type comes from the file name's extension, e.g. a.png gives image/png, or null if
        // unknown; the read grant lets the viewer open a content uri.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, java.net.URLConnection.guessContentTypeFromName(file.getName()))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            util.ErrorNotifier.show(com.helpshift.common.exception.AttachmentError.NO_APPS_FOR_OPENING_ATTACHMENT, rootView);
        }
    }
}
