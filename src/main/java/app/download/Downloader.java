package app.download;

/** What downloads the files of the chat's messages (an app.platform.AttachmentDownloader). */
public interface Downloader {

    /** Where a downloaded file is kept. */
    enum StorageType {
        // the app's own storage
        INTERNAL_ONLY
    }
}
