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
            File file = new File(internalDir, request.fileName);
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
                if (connection.getResponseCode() != 200) {
                    throw new java.io.IOException("status " + connection.getResponseCode());
                }
                internalDir.mkdirs();
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                callback.onSuccess(file.getPath());
            } catch (java.io.IOException | RuntimeException e) {
                com.helpshift.util.x_2.d("Helpshift_Downloader", "Download failed: " + request.url, e);
                callback.onFailure();
            }
        });
    }
}
