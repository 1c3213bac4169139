/*
 * Only holds the LinkCallback interface; the class itself has no members.
 */
package com.helpshift.util;

/** Text helpers of the chat; LinkCallback is the callback of a message text. */
public class LinkifyUtil {

    /** Callback of a message text: onTextClick() when the text is tapped, onLinkClick(link) when a link in it is. */
    public interface LinkCallback {

        void onTextClick();

        void onLinkClick(String link);
    }
}
