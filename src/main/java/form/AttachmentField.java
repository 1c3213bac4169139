/*
 * Holds the attachment chosen in the form and tells its observers on every set, including when
 * null clears it.
 */
package form;

import attachment.Attachment;

/** The attachment field of the new-conversation form; its binders get the field itself. */
public class AttachmentField extends bb.AttachmentState {
    public Attachment attachment;
    public boolean enabled = true;

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
        // info is given the same object, so both fields stay in step.
        this.info = attachment;
        notifyChanged(this);
    }

    public String getPath() {
        return attachment == null ? null : attachment.filePath;
    }
}
