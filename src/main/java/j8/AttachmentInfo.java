/*
 * A plain mutable holder; fileSize is boxed, so it can be null.
 */
package j8;

/** A picked image as shown: its path, file name and size in bytes. */
public class AttachmentInfo {
    public String imagePath;
    public String fileName;
    public Long fileSize;
}
