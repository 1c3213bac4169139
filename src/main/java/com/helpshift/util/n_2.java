package com.helpshift.util;

/** Text helpers of the chat; c_2 is the callback of a message text. */
public class n_2 {

    /** Callback of a message text: a() when the text is tapped, b(link) when a link in it is. */
    public interface c_2 {

        void a();

        void b(String link);
    }
}
