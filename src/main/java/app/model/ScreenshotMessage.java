/*
 * A user's screenshot row built from a local file path. The body stays null, and getDate and
 * getCaption both give the row's local time.
 */
package app.model;

/** A screenshot the user sends, as its row shows it. */
public class ScreenshotMessage extends ScreenshotItem {

    // the server refused the file type
    public boolean unsupported;

    public ScreenshotMessage(String serverId, String filePath, long timestamp, Author sender) {
        super(serverId, null, timestamp, sender);
        this.filePath = filePath;
    }

    public ScreenshotMessage(ScreenshotMessage other) {
        super(other);
        // Only unsupported is added here; the rest of the copy comes through ScreenshotItem.
        unsupported = other.unsupported;
    }

    public String getPath() {
        return filePath;
    }

    public String getDate() {
        return getDateText();
    }

    public String getCaption() {
        return getDateText();
    }

    @Override
    public ChatItem copyMessage() {
        return new ScreenshotMessage(this);
    }
}
