/*
 * Fills an attachment's inherited name, size and image path from its filePath, and the image path
 * is the same file. File.length gives 0 for a missing file.
 */
package attachment;

import java.io.File;

/** Takes in the form's picked attachment: its file's name and size, and the image to show. */
public class AttachmentHandler {

    public void handle(Attachment attachment) {
        File file = new File(attachment.filePath);
        attachment.fileName = file.getName();
        attachment.fileSize = file.length();
        attachment.imagePath = attachment.filePath;
    }
}
