/*
 * Answers isOnline from the system ConnectivityManager on every call and writes the answer into
 * the inherited online field, so a later read of that field gives the last checked value. A
 * missing manager or no active network counts as offline.
 */
package platform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The AppConfig the SDK creates at install: online follows the device's connectivity. */
public class DefaultAppConfig extends AppConfig {

    public final Context context;

    public DefaultAppConfig(Context context) {
        this.context = context;
    }

    @Override
    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        online = network != null && network.isConnected();
        return online;
    }
}
