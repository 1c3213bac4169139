package app.support.bridge;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import callbacks.SupportCallback;
import com.helpshift.a_2.a_3;
import com.helpshift.support.f_2;

import java.util.Map;

public class PushSupportBridge implements a_3 {

    public PushSupportBridge(ScheduleTask task) {}

    public static class InstanceHolder {
        public static final PushSupportBridge instance = new PushSupportBridge(null);
    }

    public boolean c(com.helpshift.f_2 config) {
        return f_2.i(config);
    }

    public boolean d() {
        return f_2.j();
    }

    public void a(Context context, Intent intent) {
        f_2.c(context, intent);
    }

    public void b(Application app, String appId, String domainName, String platformId, Map<String, Object> supportConfig) {
        f_2.f(app, supportConfig);
    }

    public void e(Application app, String appId, String domainName, String platformId, Map<String, Object> supportConfig) {
        f_2.k(app, appId, domainName, platformId, supportConfig);
    }

    public void f(Context context, String appId) {
        f_2.l(context, appId);
    }

    public interface LinkOpenListener extends SupportCallback {
        void onLinkOpened(Uri uri);
    }

}
