/*
 * Holds a form field's text, which starts as an empty string.
 */
package ui;

/** The text of a form field (name, email). */
public class TextFieldState {
    public String text = "";

    public String getText() {
        return text;
    }
}
