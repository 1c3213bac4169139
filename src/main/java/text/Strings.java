/*
 * Joins the parts with no separator: concat("a", "b") returns "ab".
 */
package text;

public class Strings {
    public static String concat(String... parts) {
        return String.join("", parts);
    }
}
