/*
 * Adds the picked file's path and an optional agent request id to the inherited attachment info.
 */
package attachment;

/** A picked attachment: filePath is the file that is sent. */
public class Attachment extends j8.AttachmentInfo {
    public String filePath;
    // the server id of the agent's screenshot request that it answers, or null
    public String refersId;
}
