/*
 * The identifier and e-mail that Support.login takes; login refuses a blank identifier.
 */
package com.helpshift;

/** A user of the support SDK: the user's identifier and e-mail. */
public class SupportUser {

    public final String identifier;
    public final String email;

    public SupportUser(String identifier, String email) {
        this.identifier = identifier;
        this.email = email;
    }
}
