/*
 * An immutable name and value pair for one response header.
 */
package http;

/** One header of a response. */
public class Header {
    public final String name;
    public final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
