/*
 * Runnable that defers a Support.showFaqs call, made with the activity and parameter map captured
 * at construction, until it is run.
 */
package app.support.bridge;

import android.app.Activity;

import com.helpshift.support.Support;

import java.util.Map;

public final class LaunchActivityMapTask implements Runnable {
    public final Activity activity;
    public final Map params;

    public LaunchActivityMapTask(Activity activity1, Map map) {
        this.activity = activity1;
        this.params = map;
    }

    @Override
    public void run() {
        Support.showFaqs(activity, params);
    }
}
