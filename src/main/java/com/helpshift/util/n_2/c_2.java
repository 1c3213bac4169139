package com.helpshift.util.n_2;

/** Callback of a message text: a() when the text is tapped, b(link) when a link in it is. */
public interface c_2 {

    void a();

    void b(String link);
}
