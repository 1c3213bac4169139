/*
 * Fetches a file over HTTP into a fixed directory on a private background thread. startDownload
 * queues the work and passes the saved file's path to onSuccess, or logs any I/O or runtime error
 * and calls onFailure. download does the blocking fetch itself and can also be called directly.
 */
package app.platform;

import app.download.DownloadRequest;
import app.download.Downloader;
import app.model.AttachmentDownloadCallback;
import app.request.DownloadOptions;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Downloads a message's file in the background into the app's storage and tells the callback where it is. */
public class AttachmentDownloader implements Downloader {

    // the app's own storage of downloaded files
    public final File internalDir;
    /**
     * A single daemon thread: downloads run one at a time in the order submitted, and queued ones
     * don't keep the process alive.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "chat-downloads");
        thread.setDaemon(true);
        return thread;
    });

    public AttachmentDownloader(File internalDir) {
        this.internalDir = internalDir;
    }

    public void startDownload(DownloadRequest request, Downloader.StorageType storageType, DownloadOptions options,
                              AttachmentDownloadCallback callback) {
        worker.execute(() -> {
            try {
                callback.onSuccess(download(request.url, request.fileName).getPath());
            } catch (java.io.IOException | RuntimeException e) {
                com.helpshift.util.LogUtil.error("Helpshift_Downloader", "Download failed: " + request.url, e);
                callback.onFailure();
            }
        });
    }

    /** Downloads url into the app's storage as fileName, on the calling thread; returns the file. */
    public File download(String url, String fileName) throws java.io.IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getResponseCode sends the request; any status other than 200 becomes an IOException,
        // which startDownload turns into onFailure.
        if (connection.getResponseCode() != 200) {
            throw new java.io.IOException("status " + connection.getResponseCode());
        }
        File file = new File(internalDir, fileName);
        // Creates the directory if it is missing, before the copy opens the target file.
        internalDir.mkdirs();
        try (InputStream in = connection.getInputStream()) {
            // An existing file with the same name is overwritten instead of causing a failure.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }
}
