/*
 * Fetches a configured image on the dispatcher's background task and records its local path in the
 * session's storage. The path goes under a key derived from the image's key. Nothing happens for a
 * null address or when the app is offline.
 */
package app.model;

import app.platform.AttachmentDownloader;
import app.session.SessionConfig;
import dispatch.TaskDispatcher;
import platform.AppConfig;

/** Downloads an image of the SDK's configuration in the background; the session's storage keeps where it is. */
public final class ImageDownloader {

    private ImageDownloader() {
    }

    // key names the image's address (e.g. agentFallbackImageUrl); its path goes under the key's LocalPath
    public static void downloadImage(AppConfig appConfig, TaskDispatcher dispatcher, SessionConfig config, String url,
                                     String key) {
        if (url == null || !appConfig.isOnline()) {
            return;
        }
        dispatcher.runAsync(() -> {
            try {
                String path = ((AttachmentDownloader) com.helpshift.support.Support.platform.getDownloader())
                        .download(url, key).getPath();
                // replace swaps every Url in the key, and a key without Url is stored under its
                // own name. On an IOException nothing is written, so any path stored before stays.
                config.storage.edit().putString(key.replace("Url", "LocalPath"), path).apply();
            } catch (java.io.IOException e) {
                com.helpshift.util.LogUtil.error("Helpshift_ImageDownloader", "Image not downloaded: " + url, e);
            }
        });
    }
}
