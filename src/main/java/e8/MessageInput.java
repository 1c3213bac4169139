package e8;

/** What a bot asks the user to type: inputType 1 text, 2 e-mail, 3 number, 4 date. */
public class MessageInput {

    public int inputType;
}
