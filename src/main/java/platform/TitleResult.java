/*
 * An immutable holder set once in the constructor: title, subtitle and a line count, all public
 * and final.
 */
package platform;

/** Title and subtitle of a conversation view. */
public class TitleResult {

    public final String title;
    public final String subtitle;
    public final int lines;

    public TitleResult(String title, String subtitle, int lines) {
        this.title = title;
        this.subtitle = subtitle;
        this.lines = lines;
    }
}
