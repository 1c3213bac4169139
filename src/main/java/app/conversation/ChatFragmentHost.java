package app.conversation;

/** The fragment that holds the open chat. */
public interface ChatFragmentHost {

    /** Opens the device's picker of a file to send (key_attachment_mode, key_refers_id, key_attachment_type). */
    void launchAttachmentPicker(android.os.Bundle arguments);
}
