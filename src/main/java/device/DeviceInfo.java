/*
 * Classifies the device by screen size; smallestScreenWidthDp does not change with rotation, so
 * the answer is the same in both orientations.
 */
package device;

import android.content.Context;

/** What kind of device the SDK runs on. */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    // a screen at least 600 dp wide in its narrower direction
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
