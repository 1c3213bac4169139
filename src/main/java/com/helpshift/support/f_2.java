package com.helpshift.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import com.helpshift.util.x_2;
import core.UserSetupState;
import dispatch.TaskDispatcher;
import domain.Domain;
import java.util.HashMap;
import java.util.Map;
import manager.ConversationManager;
import platform.AndroidPlatform;
import platform.DefaultAppConfig;
import settings.SdkConfig;

/**
 * The support SDK's facade: the host app installs it (k; f again with a new configuration), shows the
 * conversation (q), hands it pushes (c), logs users in and out (i, j), gives the push token (l) and
 * asks for the unread count (b). One SDK per process, kept in the static fields.
 */
public final class f_2 {

    public static Application application;
    public static String appId;
    public static String domain;
    public static String platformId;
    public static Map<String, Object> config = new HashMap<>();
    public static AndroidPlatform platform;
    public static TaskDispatcher dispatcher;
    public static SdkConfig settings;
    public static DefaultAppConfig appConfig;
    public static UserSetupState userSetup;
    public static ConversationManager conversationManager;
    // the host's callback of action cards, and the analytics events
    public static app.model.AttachmentConfig attachmentConfig;

    private f_2() {
    }

    public static boolean isInstalled() {
        return platform != null;
    }

    /** Installs the SDK: its backend is at domain (host[:port]); config's boolean values become settings. */
    public static synchronized void k(Application app, String appId, String domain, String platformId,
                                      Map<String, Object> config) {
        application = app;
        f_2.appId = appId;
        f_2.domain = domain;
        f_2.platformId = platformId;
        platform = new AndroidPlatform(app, domain);
        com.helpshift.util.AppContext.coreApi = new u6.CoreApi(platform);
        attachmentConfig = new app.model.AttachmentConfig(
                new events.ActionEventDispatcher(new Handler(android.os.Looper.getMainLooper())), new analytics.AnalyticsEvents());
        settings = new SdkConfig();
        dispatcher = new TaskDispatcher(settings);
        appConfig = new DefaultAppConfig(app);
        userSetup = new UserSetupState(platform, dispatcher);
        conversationManager = new ConversationManager(platform, new Domain(dispatcher));
        conversationManager.userSetup = userSetup;
        conversationManager.settings = settings;
        appConfig.repository = conversationManager;
        f(app, config);
        x_2.b("Helpshift_Support", "Installed for " + domain, null, null);
    }

    /** A new configuration for the installed SDK. */
    public static synchronized void f(Application app, Map<String, Object> config) {
        f_2.config = config == null ? new HashMap<>() : new HashMap<>(config);
        if (settings != null) {
            for (Map.Entry<String, Object> entry : f_2.config.entrySet()) {
                if (entry.getValue() instanceof Boolean) {
                    settings.set(entry.getKey(), (Boolean) entry.getValue());
                }
            }
            settings.minimumMessageLength = getInt("minimumMessageLength", settings.minimumMessageLength);
        }
    }

    /** An integer of the configuration, or fallback. */
    public static int getInt(String key, int fallback) {
        Object value = config.get(key);
        return value instanceof Number ? ((Number) value).intValue() : fallback;
    }

    /** Shows the conversation over activity; extras go with it. */
    public static void q(Activity activity, Map extras) {
        if (!isInstalled()) {
            x_2.c("Helpshift_Support", "Not installed: no conversation to show");
            return;
        }
        Intent intent = new Intent(activity, SupportActivity.class);
        intent.putExtra(SupportActivity.MODE, SupportActivity.MODE_CONVERSATION);
        activity.startActivity(intent);
    }

    /** Logs a user in: the next setup makes the user's profile. */
    public static boolean i(com.helpshift.f_2 user) {
        if (!isInstalled() || user == null || com.google.android.play.core.appupdate.t_2.p(user.a)) {
            return false;
        }
        userSetup.setUser(user.a, user.b);
        return true;
    }

    /** Logs the user out: this device's anonymous user is the next. */
    public static boolean j() {
        if (!isInstalled()) {
            return false;
        }
        userSetup.setUser(null, null);
        return true;
    }

    /** The device's push token, kept for the backend. */
    public static void l(Context context, String token) {
        if (isInstalled()) {
            platform.keyValueStore.set("push_token", token);
        }
    }

    /** A push from the backend: its conversation is polled at once. */
    public static void c(Context context, Intent intent) {
        if (isInstalled()) {
            conversationManager.onPush(intent);
        }
    }

    /** The unread count: the stored one to handler, the one after a poll of the backend to replyHandler. */
    public static void b(Handler handler, Handler replyHandler) {
        if (isInstalled()) {
            conversationManager.fetchUnreadCount(handler, replyHandler);
        }
    }
}
