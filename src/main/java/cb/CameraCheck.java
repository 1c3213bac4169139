/*
 * Asks the package manager whether the device has any camera, front, back or external, through
 * FEATURE_CAMERA_ANY.
 */
package cb;

import android.content.Context;
import android.content.pm.PackageManager;

/** The check before the camera opens: whether the device has a camera. */
public final class CameraCheck {
    private CameraCheck() {
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
