/*
 * Runnable that, when run, calls Support.showFaqSection with the captured activity, target string
 * and parameter map, in that argument order. It does nothing else, and it reads the three fields
 * only at that moment.
 */
package app.support.bridge;

import android.app.Activity;

import com.helpshift.support.Support;

import java.util.Map;

public final class LaunchActivityWithTargetTask implements Runnable {
    public final Activity activity;
    public final String target;
    public final Map params;

    public LaunchActivityWithTargetTask(Activity acv, String target, Map map) {
        this.activity = acv;
        this.target = target;
        this.params = map;
    }

    @Override
    public void run() {
        Support.showFaqSection(activity, target, params);
    }
}
