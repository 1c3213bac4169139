/*
 * An agent's screenshot request whose body doubles as titleKey. The copy carries every field and
 * shares the same AttachmentConfig.
 */
package app.model;

/** The agent asks for a screenshot; referenceId names the request the upload answers. */
public class ScreenshotRequestMessage extends ChatItem {

    public String referenceId;
    public String titleKey;
    public boolean hasAttachment;
    public boolean attachEnabled = true;
    // whether images are among the allowed types; worked out on first show
    public Boolean imageAllowed;
    // the types of file that may answer it
    public AttachmentConfig attachmentConfig;

    public ScreenshotRequestMessage(String serverId, String body, long timestamp, Author sender) {
        super(serverId, body, timestamp, sender, null);
        this.titleKey = body;
    }

    public ScreenshotRequestMessage(ScreenshotRequestMessage other) {
        super(other);
        referenceId = other.referenceId;
        titleKey = other.titleKey;
        hasAttachment = other.hasAttachment;
        attachEnabled = other.attachEnabled;
        // A null value stays null in the copy, so the copy still works out the answer on first
        // show.
        imageAllowed = other.imageAllowed;
        attachmentConfig = other.attachmentConfig;
    }

    @Override
    public ChatItem copyMessage() {
        return new ScreenshotRequestMessage(this);
    }
}
