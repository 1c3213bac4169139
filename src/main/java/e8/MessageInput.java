/*
 * Holds the kind of input a bot asks for and the platform used to read dates.
 */
package e8;

import platform.Platform;

/** What a bot asks the user to type: inputType 1 text, 2 e-mail, 3 number, 4 date. */
public class MessageInput {

    public int inputType;
    // where the typed date is read in its locale
    public Platform platform = Platform.IMPLEMENTATION;
}
