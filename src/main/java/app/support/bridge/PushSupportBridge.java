/*
 * Implements SupportApi by forwarding each call directly to the matching static Support method,
 * with no state or checks of its own. login and logout return Support's result unchanged. A shared
 * instance is reachable through the nested InstanceHolder. The nested LinkOpenListener interface
 * is the callback type that OpenSectionTask passes to Support.setLinkOpenListener.
 */
package app.support.bridge;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import callbacks.SupportCallback;
import com.helpshift.a_2.SupportApi;
import com.helpshift.support.Support;

import java.util.Map;

public class PushSupportBridge implements SupportApi {

    public PushSupportBridge(ScheduleTask task) {}

    public static class InstanceHolder {
        /**
         * Created when InstanceHolder is first accessed, which class loading makes thread-safe,
         * and built with a null task.
         */
        public static final PushSupportBridge instance = new PushSupportBridge(null);
    }

    public boolean login(com.helpshift.SupportUser user) {
        return Support.login(user);
    }

    public boolean logout() {
        return Support.logout();
    }

    public void handlePush(Context context, Intent intent) {
        Support.handlePush(context, intent);
    }

    public void configure(Application app, String appId, String domainName, String platformId, Map<String, Object> supportConfig) {
        Support.configure(app, supportConfig);
    }

    public void install(Application app, String appId, String domainName, String platformId, Map<String, Object> supportConfig) {
        Support.install(app, appId, domainName, platformId, supportConfig);
    }

    public void registerPushToken(Context context, String token) {
        Support.registerPushToken(context, token);
    }

    /**
     * Link callback that receives the opened Uri.
     */
    public interface LinkOpenListener extends SupportCallback {
        void onLinkOpened(Uri uri);
    }

}
