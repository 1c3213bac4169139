package com.helpshift.util;

/** Text helpers of the chat; LinkCallback is the callback of a message text. */
public class LinkifyUtil {

    /** Callback of a message text: a() when the text is tapped, b(link) when a link in it is. */
    public interface LinkCallback {

        void a();

        void b(String link);
    }
}
