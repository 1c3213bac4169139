/*
 * Loads bitmaps for views one at a time on a single daemon thread and delivers them on the main
 * thread. load tags the view with the path first, so the delivery can tell whether the view still
 * wants that image.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The image loader of the chat: shows the placeholder, reads the image (a file path or an http(s)
 * address) in the background and puts it into the view.
 */
public class ImageLoader {

    public interface Callback {
        // bitmap is null when the image could not be read
        void onImageLoaded(Bitmap bitmap);
    }

    private static final ImageLoader INSTANCE = new ImageLoader();

    /**
     * One thread reads every image in the order submitted. As a daemon thread, it doesn't keep the
     * process alive.
     */
    public final ExecutorService reader = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "chat-images");
        thread.setDaemon(true);
        return thread;
    });
    public final Handler ui = new Handler(Looper.getMainLooper());

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void load(String path, ImageView view, Drawable placeholder, Callback callback) {
        view.setImageDrawable(placeholder);
        // Tagging before the read lets the main thread drop the result if the view was rebound to
        // another path in the meantime.
        view.setTag(path);
        reader.execute(() -> {
            Bitmap bitmap = read(path);
            ui.post(() -> {
                // the view may show another row's image by now
                if (bitmap != null && path.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
                // The callback runs even when the view has moved on, and it gets null when the
                // read failed.
                if (callback != null) {
                    callback.onImageLoaded(bitmap);
                }
            });
        });
    }

    static Bitmap read(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        // Anything without an http or https prefix is read as a local file path.
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            try (InputStream in = new java.io.FileInputStream(path)) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return null;
            }
        }
        try (InputStream in = new URL(path).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
