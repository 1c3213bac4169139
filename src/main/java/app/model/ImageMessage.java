/*
 * Holds an image from the agent: its address, thumbnail and full-file paths, total size and bytes
 * received. status names how far the thumbnail and the full image have loaded.
 */
package app.model;

/** An image the agent sent: a thumbnail first, the full image on request. */
public class ImageMessage extends ChatItem {

    public enum ImageState {
        DOWNLOAD_NOT_STARTED, THUMBNAIL_DOWNLOADING, THUMBNAIL_DOWNLOADED, IMAGE_DOWNLOADING, IMAGE_DOWNLOADED
    }

    public ImageState status = ImageState.DOWNLOAD_NOT_STARTED;
    public String url;
    public String thumbnailPath;
    public String filePath;
    public long size;
    public long downloadProgress;

    public ImageMessage(String serverId, String url, long timestamp, Author sender) {
        super(serverId, null, timestamp, sender, null);
        this.url = url;
    }

    public ImageMessage(ImageMessage other) {
        super(other);
        status = other.status;
        url = other.url;
        thumbnailPath = other.thumbnailPath;
        filePath = other.filePath;
        size = other.size;
        downloadProgress = other.downloadProgress;
    }

    public String getThumbnail() {
        return thumbnailPath;
    }

    public String getFullPath() {
        return filePath;
    }

    public String getFileSize() {
        return Size.text(size);
    }

    /**
     * Formatted by Size.text; for example, 1536 bytes received gives 2 KB.
     */
    public String getDownloadedSize() {
        return Size.text(downloadProgress);
    }

    // still on its way (no full image yet)
    public boolean isPending() {
        // THUMBNAIL_DOWNLOADED still counts as pending; only IMAGE_DOWNLOADED ends it.
        return status != ImageState.IMAGE_DOWNLOADED;
    }

    @Override
    public ChatItem copyMessage() {
        return new ImageMessage(this);
    }
}
