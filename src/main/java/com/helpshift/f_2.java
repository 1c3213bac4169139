package com.helpshift;

/** A user of the support SDK: a is the user's identifier, b the e-mail. */
public class f_2 {

    public final String a;
    public final String b;

    public f_2(String identifier, String email) {
        this.a = identifier;
        this.b = email;
    }
}
