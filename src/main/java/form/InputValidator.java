/*
 * Lists the errors a form field can have, along with the pattern that flags text made only of
 * symbols, punctuation or spaces.
 */
package form;

import java.util.regex.Pattern;

/** What can be wrong with a form field's text. */
public class InputValidator {

    // no letter or digit in any script
    public static final Pattern SPECIAL_CHARACTERS_ONLY = Pattern.compile("^[^\\p{L}\\p{N}]+$");

    public enum ValidationError {
        EMPTY,
        ONLY_SPECIAL_CHARACTERS,
        LESS_THAN_MINIMUM_LENGTH,
        INVALID_EMAIL,
    }
}
