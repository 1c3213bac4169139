/*
 * Static entry point of the support SDK, holding one shared set of objects per process. install
 * builds them in dependency order: the platform, then the settings, then the dispatcher that takes
 * them, then the user setup and the conversation manager wired to both, and finally it calls
 * configure. configure copies the host's map, puts its Boolean entries and minimumMessageLength
 * into the settings, and rebuilds the session and API configurations. Every other call checks
 * isInstalled first; before install it does nothing, or returns false. The FAQ calls all start
 * SupportActivity with a mode and an argument.
 */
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
import app.util.TextAndViewUtils;
import com.helpshift.util.LogUtil;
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
 * The support SDK's facade: the host app installs it (and configures it again), shows the
 * conversation, hands it pushes, logs users in and out, gives the push token and asks for the unread
 * count. One SDK per process, kept in the static fields. The FAQs: the list, a section, one FAQ,
 * search, the listener of the links in answers, and the search index cleared and made again.
 */
public final class Support {

    public static Application application;
    public static String appId;
    public static String domain;
    public static String platformId;
    /**
     * Starts empty, so getInt works before install; configure replaces it with a copy.
     */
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

    private Support() {
    }

    public static boolean isInstalled() {
        // Only install sets platform, and nothing in this class clears it, so once true this stays
        // true.
        return platform != null;
    }

    /** Installs the SDK: its backend is at domain (host[:port]); config's boolean values become settings. */
    public static synchronized void install(Application app, String appId, String domain, String platformId,
                                      Map<String, Object> config) {
        application = app;
        Support.appId = appId;
        Support.domain = domain;
        Support.platformId = platformId;
        // Made first because the core API, the user setup and the conversation manager all take
        // it.
        platform = new AndroidPlatform(app, domain);
        com.helpshift.util.AppContext.coreApi = new u6.CoreApi(platform);
        attachmentConfig = new app.model.AttachmentConfig(
                new events.ActionEventDispatcher(new Handler(android.os.Looper.getMainLooper())), new analytics.AnalyticsEvents());
        settings = new SdkConfig();
        // The dispatcher takes the settings, so the settings are made first.
        dispatcher = new TaskDispatcher(settings);
        appConfig = new DefaultAppConfig(app);
        userSetup = new UserSetupState(platform, dispatcher);
        conversationManager = new ConversationManager(platform, new Domain(dispatcher));
        // The manager shares the same user setup and settings objects, so later logins and
        // configure calls reach it.
        conversationManager.userSetup = userSetup;
        conversationManager.settings = settings;
        appConfig.repository = conversationManager;
        // Called last, because configure fills the settings and session configuration only once
        // settings and dispatcher exist.
        configure(app, config);
        LogUtil.debug("Helpshift_Support", "Installed for " + domain, null, null);
    }

    /** A new configuration for the installed SDK. */
    public static synchronized void configure(Application app, Map<String, Object> config) {
        // Copied, so later changes to the host's map don't reach the SDK; null becomes an empty
        // map.
        Support.config = config == null ? new HashMap<>() : new HashMap<>(config);
        // Before install settings is null, so only config and apiConfig are set.
        if (settings != null) {
            for (Map.Entry<String, Object> entry : Support.config.entrySet()) {
                if (entry.getValue() instanceof Boolean) {
                    // Only Boolean values become settings; other values are read by name, as
                    // below.
                    settings.set(entry.getKey(), (Boolean) entry.getValue());
                }
            }
            // An absent or non-numeric value keeps the current minimum.
            settings.minimumMessageLength = getInt("minimumMessageLength", settings.minimumMessageLength);
            // Rebuilt on every configure, from the "hs_session" preferences in private mode (0)
            // and the new map.
            dispatcher.sessionConfig = new app.session.SessionConfig(app.getSharedPreferences("hs_session", 0), Support.config);
        }
        // Boolean.TRUE.equals makes absent, null or non-Boolean values count as false.
        apiConfig = new ApiConfig(null, Boolean.TRUE.equals(Support.config.get("enabled")), false, false, null, false,
                Boolean.TRUE.equals(Support.config.get("hideNameAndEmail")), Boolean.TRUE.equals(Support.config.get("requireEmail")),
                null, null, null, 0, false, false, null, new CustomMetadataSupplier(new HashMap(Support.config)).call());
    }

    /** An integer of the configuration, or fallback. */
    public static int getInt(String key, int fallback) {
        Object value = config.get(key);
        // intValue truncates: 12.7 gives 12, while the string "12" gives the fallback.
        return value instanceof Number ? ((Number) value).intValue() : fallback;
    }

    /** Shows the conversation over activity (the bridge's params hold nothing that it reads). */
    public static void showConversation(Activity activity, Map extras) {
        if (!isInstalled()) {
            LogUtil.warn("Helpshift_Support", "Not installed: no conversation to show");
            return;
        }
        // Started from an Activity, so no new-task flag is needed, unlike FAQ calls that start
        // from the application.
        Intent intent = new Intent(activity, SupportActivity.class);
        intent.putExtra(SupportActivity.MODE, SupportActivity.MODE_CONVERSATION);
        activity.startActivity(intent);
    }

    /** Logs a user in: the next setup makes the user's profile. */
    public static boolean login(com.helpshift.SupportUser user) {
        // A blank identifier is refused, while the e-mail may be null.
        if (!isInstalled() || user == null || TextAndViewUtils.isBlank(user.identifier)) {
            return false;
        }
        userSetup.setUser(user.identifier, user.email);
        return true;
    }

    /** Logs the user out: this device's anonymous user is the next. */
    public static boolean logout() {
        if (!isInstalled()) {
            return false;
        }
        userSetup.setUser(null, null);
        return true;
    }

    /** The device's push token, kept for the backend. */
    public static void registerPushToken(Context context, String token) {
        if (isInstalled()) {
            // Before install the token is not kept anywhere.
            platform.keyValueStore.set("push_token", token);
        }
    }

    /** A push from the backend: its conversation is polled at once. */
    public static void handlePush(Context context, Intent intent) {
        if (isInstalled()) {
            conversationManager.onPush(intent);
        }
    }

    /** The unread count: the stored one to handler, the one after a poll of the backend to replyHandler. */
    public static void fetchUnreadCount(Handler handler, Handler replyHandler) {
        // Before install neither handler is ever called.
        if (isInstalled()) {
            conversationManager.fetchUnreadCount(handler, replyHandler);
        }
    }

    /** Shows the FAQ list (its sections) over activity. */
    public static void showFaqs(Activity activity, Map extras) {
        showFaqs(activity, SupportActivity.MODE_FAQS, null);
    }

    /** Shows the FAQs of section sectionPublishId over activity. */
    public static void showFaqSection(Activity activity, String sectionPublishId, Map extras) {
        showFaqs(activity, SupportActivity.MODE_SECTION, sectionPublishId);
    }

    /** Shows the FAQ publishId over activity. */
    public static void showFaq(Activity activity, String publishId, Map extras) {
        showFaqs(activity, SupportActivity.MODE_QUESTION, publishId);
    }

    /** Shows the FAQ publishId over the app. */
    public static void showFaq(String publishId) {
        // The application is not an Activity, so showFaqs adds the new-task flag.
        showFaqs(application, SupportActivity.MODE_QUESTION, publishId);
    }

    /** Shows the FAQ search with the results of query. */
    public static void showSearch(String query) {
        showFaqs(application, SupportActivity.MODE_SEARCH, query);
    }

    /** The listener that the links in FAQ answers are reported to. */
    public static void setLinkOpenListener(PushSupportBridge.LinkOpenListener listener) {
        linkOpenListener = listener;
    }

    /** Clears the FAQ search index: the poller's dispatcher loads it again, which fetches the FAQs and rebuilds it. */
    public static void clearSearchIndex(ConversationPoller poller) {
        if (isInstalled()) {
            // The file is deleted before the task is queued, so the task finds no old index on
            // disk.
            platform.faqData.searchIndex.file.delete();
            // Runs on the poller's dispatcher, not on the caller's thread.
            poller.dispatcher.runAsync(new IndexLoadTask(platform.faqData));
        }
    }

    private static void showFaqs(Context context, int mode, String argument) {
        if (!isInstalled()) {
            LogUtil.warn("Helpshift_Support", "Not installed: no FAQs to show");
            return;
        }
        Intent intent = new Intent(context, SupportActivity.class);
        intent.putExtra(SupportActivity.MODE, mode);
        // The argument is null for the FAQ list; otherwise it is a section id, a publish id or a
        // search query.
        intent.putExtra(SupportActivity.FAQ_ARGUMENT, argument);
        // Starting an activity from a context that isn't an Activity needs FLAG_ACTIVITY_NEW_TASK;
        // otherwise Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
