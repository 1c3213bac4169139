package com.helpshift.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import app.conversation.ConversationPoller;
import app.support.bridge.ApiConfig;
import app.support.bridge.CustomMetadataSupplier;
import app.support.bridge.IndexLoadTask;
import app.support.bridge.PushSupportBridge;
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
 * asks for the unread count (b). One SDK per process, kept in the static fields. The FAQs: the list
 * (s), a section (r), one FAQ (t, h), search (p), the listener of the links in answers (n), and the
 * search index cleared and made again (o).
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
    // where the links in FAQ answers are reported
    public static PushSupportBridge.LinkOpenListener linkOpenListener;
    // the configuration's fields: enabled (the new-conversation form, else the first message starts the
    // conversation), hideNameAndEmail, requireEmail, and the custom metadata ("hs-custom-metadata")
    public static ApiConfig apiConfig;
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
            dispatcher.sessionConfig = new app.session.SessionConfig(app.getSharedPreferences("hs_session", 0), f_2.config);
        }
        apiConfig = new ApiConfig(null, Boolean.TRUE.equals(f_2.config.get("enabled")), false, false, null, false,
                Boolean.TRUE.equals(f_2.config.get("hideNameAndEmail")), Boolean.TRUE.equals(f_2.config.get("requireEmail")),
                null, null, null, 0, false, false, null, new CustomMetadataSupplier(new HashMap(f_2.config)).call());
    }

    /** An integer of the configuration, or fallback. */
    public static int getInt(String key, int fallback) {
        Object value = config.get(key);
        return value instanceof Number ? ((Number) value).intValue() : fallback;
    }

    /** Shows the conversation over activity (the bridge's params hold nothing that it reads). */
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

    /** Shows the FAQ list (its sections) over activity. */
    public static void s(Activity activity, Map extras) {
        showFaqs(activity, SupportActivity.MODE_FAQS, null);
    }

    /** Shows the FAQs of section sectionPublishId over activity. */
    public static void r(Activity activity, String sectionPublishId, Map extras) {
        showFaqs(activity, SupportActivity.MODE_SECTION, sectionPublishId);
    }

    /** Shows the FAQ publishId over activity. */
    public static void t(Activity activity, String publishId, Map extras) {
        showFaqs(activity, SupportActivity.MODE_QUESTION, publishId);
    }

    /** Shows the FAQ publishId over the app. */
    public static void h(String publishId) {
        showFaqs(application, SupportActivity.MODE_QUESTION, publishId);
    }

    /** Shows the FAQ search with the results of query. */
    public static void p(String query) {
        showFaqs(application, SupportActivity.MODE_SEARCH, query);
    }

    /** The listener that the links in FAQ answers are reported to. */
    public static void n(PushSupportBridge.LinkOpenListener listener) {
        linkOpenListener = listener;
    }

    /** Clears the FAQ search index: the poller's dispatcher loads it again, which fetches the FAQs and rebuilds it. */
    public static void o(ConversationPoller poller) {
        if (isInstalled()) {
            platform.faqData.a.file.delete();
            poller.dispatcher.runAsync(new IndexLoadTask(platform.faqData));
        }
    }

    private static void showFaqs(Context context, int mode, String argument) {
        if (!isInstalled()) {
            x_2.c("Helpshift_Support", "Not installed: no FAQs to show");
            return;
        }
        Intent intent = new Intent(context, SupportActivity.class);
        intent.putExtra(SupportActivity.MODE, mode);
        intent.putExtra(SupportActivity.FAQ_ARGUMENT, argument);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
