/*
 * Looks up the chat's local files and shares them through the app's FileProvider, whose authority
 * is the package name plus ".files".
 */
package files;

import android.content.Context;
import android.net.Uri;
import java.io.File;

/** The chat's files on the device. */
public final class FileHelper {

    private FileHelper() {
    }

    // the file at path, or null when there is none
    public static File getFile(String path) {
        File file = path == null ? null : new File(path);
        // A directory or a missing path also gives null.
        return file != null && file.isFile() ? file : null;
    }

    // the address that an app opening the file reads it from (the app's FileProvider), under fileName
    public static Uri getContentUri(Context context, File file, String fileName) {
        // The authority must match the provider declared for the app, or getUriForFile throws.
        return androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".files", file,
                fileName);
    }
}
