/*
 * Runnable that defers a Support.showConversation call, made with the activity and parameter map
 * captured at construction, until it is run.
 */
package app.support.bridge;

import android.app.Activity;

import com.helpshift.support.Support;

import java.util.Map;

public final class LaunchActivityTask implements Runnable {
    public final Activity activity;
    public final Map params;

    public LaunchActivityTask(Activity activity2, Map map) {
        this.activity = activity2;
        this.params = map;
    }

    @Override
    public void run() {
        Support.showConversation(activity, params);
    }
}
