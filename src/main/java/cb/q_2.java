package cb;

import android.content.Context;
import android.content.pm.PackageManager;

/** The check before the camera opens (its name hides what it checks): read as "the device has a camera". */
public final class q_2 {
    private q_2() {
    }

    public static boolean e(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
