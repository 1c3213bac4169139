package com.sellerex.titan.host;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import app.conversation.ConversationPoller;
import app.support.bridge.ClearIndexTask;
import app.support.bridge.LaunchActivityMapTask;
import app.support.bridge.LaunchActivityTask;
import app.support.bridge.LaunchActivityWithExtrasTask;
import app.support.bridge.LaunchActivityWithTargetTask;
import app.support.bridge.OpenSearchTask;
import app.support.bridge.OpenSectionTask;
import app.support.bridge.ShowFaqTask;
import com.helpshift.support.Support;
import app.support.bridge.PushSupportBridge;
import app.support.bridge.ScheduleTask;
import com.sellerex.titan.GameApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the game engine (the native library that is not part of this source): every call
 * that the Java side makes into it is printed and kept, and answered with a plain value. It installs
 * the support SDK at start with the running SupportBackend as its domain, and runs the support
 * bridge's tasks on the UI thread when the game asks for them (support TASK).
 */
public final class Engine {
    private static final List<String> received = new ArrayList<>();

    private Engine() {
    }

    /** Prints and keeps one call that the engine received. */
    public static synchronized void receive(String call) {
        received.add(call);
        System.out.println("engine <- " + call);
    }

    /** The calls received so far, oldest first; cleared by reset. */
    public static synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public static synchronized void reset() {
        received.clear();
    }

    /**
     * Installs the support SDK as the game does at start (again: as after a restart of the game), with the
     * chat's fallback avatars of agents and bots on the backend.
     */
    public static void installSupport() throws java.io.IOException {
        PushSupportBridge.InstanceHolder.instance.install(RuntimeEnvironment.getApplication(), "titan",
                SupportBackend.current().domain(), "titan_android",
                new HashMap<>(Map.of("minimumMessageLength", 5, "showConversationResolutionQuestion", true,
                        "agentFallbackImageUrl", SupportBackend.imageUrl("agent", 32, 32),
                        "botFallbackImageUrl", SupportBackend.imageUrl("bot", 24, 24), "allowUserAttachments", true)));
        com.helpshift.support.Support.attachmentConfig.eventDispatcher.callback =
                (type, value) -> receive("support action " + type + " " + value);
    }

    private static Handler unreadHandler(String which) {
        return new Handler(Looper.getMainLooper(), message -> {
            receive("support unread " + which + " " + message.arg1);
            return true;
        });
    }

    /** The game's player logs in to support (false: refused or not installed). */
    public static boolean supportLogin(String identifier, String email) {
        return PushSupportBridge.InstanceHolder.instance.login(new com.helpshift.SupportUser(identifier, email));
    }

    /** The game's player logs out of support. */
    public static boolean supportLogout() {
        return PushSupportBridge.InstanceHolder.instance.logout();
    }

    /**
     * Runs the support bridge's task for what the game asks: conversation; unread (the unread count); form (configures the
     * new-conversation form with custom metadata, then the conversation).
     */
    public static void support(String task) {
        Activity game = GameApp.getInstance();
        Runnable bridgeTask;
        switch (task) {
            case "conversation":
                bridgeTask = new LaunchActivityTask(game, new HashMap<>());
                break;
            case "unread":
                // the stored count, then the count after the SDK asked the backend
                bridgeTask = new ScheduleTask(unreadHandler("stored"), unreadHandler("fetched"));
                break;
            case "form":
                PushSupportBridge.InstanceHolder.instance.configure(game.getApplication(), "titan", SupportBackend.current().domain(),
                        "titan_android", new HashMap<>(Map.of("minimumMessageLength", 5, "enabled", true, "requireEmail", true,
                                "hs-custom-metadata", new HashMap<>(Map.of("level", "12", "server", "eu")))));
                bridgeTask = new LaunchActivityTask(game, new HashMap<>());
                break;
            default:
                support(task, null);
                return;
        }
        game.runOnUiThread(bridgeTask);
    }

    /**
     * Runs the support bridge's FAQ task: faqs, section ID, faq ID (over the game), showFaq ID, search
     * QUERY, links (the engine listens to the links of answers), clearIndex.
     */
    public static void support(String task, String argument) {
        Activity game = GameApp.getInstance();
        Runnable bridgeTask;
        switch (task) {
            case "faqs":
                bridgeTask = new LaunchActivityMapTask(game, new HashMap<>());
                break;
            case "section":
                bridgeTask = new LaunchActivityWithTargetTask(game, argument, new HashMap<>());
                break;
            case "faq":
                bridgeTask = new LaunchActivityWithExtrasTask(game, argument, new HashMap<>());
                break;
            case "showFaq":
                bridgeTask = new ShowFaqTask(argument);
                break;
            case "search":
                bridgeTask = new OpenSearchTask(argument);
                break;
            case "links":
                bridgeTask = new OpenSectionTask((PushSupportBridge.LinkOpenListener) uri -> receive("linkOpened " + uri));
                break;
            case "clearIndex":
                bridgeTask = new ClearIndexTask(new ConversationPoller(Support.dispatcher, Support.conversationManager));
                break;
            default:
                throw new IllegalArgumentException("no support task " + task);
        }
        game.runOnUiThread(bridgeTask);
    }
}
