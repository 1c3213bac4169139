package files;

import android.content.Context;
import android.net.Uri;
import androidx.core.content.FileProvider;
import java.io.File;

/** The chat's files: a stored path as a file, and the content URI that another app opens it by. */
public final class FileHelper {

    private FileHelper() {
    }

    // the file at path, or null when it is not there
    public static File getFile(String path) {
        File file = path == null ? null : new File(path);
        return file != null && file.isFile() ? file : null;
    }

    // name: the message whose file it is (the provider's URI names the file by its path)
    public static Uri getContentUri(Context context, File file, String name) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".attachments", file);
    }
}
