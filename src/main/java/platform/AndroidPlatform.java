/*
 * Builds and holds the SDK's Android services for one context and backend domain. The constructor
 * wires them in dependency order: one UserDatabase, a Storage on it, a KeyValueStore on that, and
 * networkStore on the key/value store. The conversation store, FAQ data and downloader follow.
 * Other parts reach the platform through PlatformHolder, through getNetwork for a per-route
 * request chain, and through the getters here.
 */
package platform;

import android.content.Context;
import android.os.Build;

import app.poll.PollHandler;
import network.HttpNetwork;
import network.Network;
import persistence.RedactionDao;
import persistence.Storage;
import store.KeyValueStore;
import userdb.UserDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * The support SDK on Android: its database, key/value store and network. domain is the backend's
 * host[:port] given at install (the SDK's configuration); requests go to http://domain/route.
 */
public class AndroidPlatform implements Platform, PlatformProvider {
    public final Context context;
    public final String domain;
    public final UserDatabase database;
    public final KeyValueStore keyValueStore;
    // route ETags, idempotent entries and the server time delta, kept in the key/value store
    public final PollHandler networkStore;
    public final AndroidConversationInboxDao inboxDao;
    private final RedactionDao redactionDao;
    public final ConversationStore conversationStore;
    // the FAQs, their sections and search index
    public final com.helpshift.support.FaqData faqData;
    // the chat's downloaded files go to the app's own storage
    public final app.platform.AttachmentDownloader downloader;

    public AndroidPlatform(Context context, String domain) {
        this.context = context;
        this.domain = domain;
        // Storage, the inbox DAO and the redaction DAO all receive this one instance and
        // synchronize on it.
        database = new UserDatabase(context, UserDatabase.SCHEMA);
        keyValueStore = new KeyValueStore(new Storage(database));
        networkStore = new PollHandler(keyValueStore);
        inboxDao = new AndroidConversationInboxDao(database);
        redactionDao = new RedactionDao(database);
        conversationStore = new ConversationStore(new conversations.ConversationDB(database));
        // The platform is published to PlatformHolder before faqData and downloader are set, so
        // anything reading it through the holder in the meantime, including FaqData's constructor,
        // finds those two fields still null.
        com.helpshift.util.PlatformHolder.platform = this;
        faqData = new com.helpshift.support.FaqData(this);
        downloader = new app.platform.AttachmentDownloader(new java.io.File(context.getFilesDir(), "attachments"));
    }

    @Override
    public app.download.Downloader getDownloader() {
        return downloader;
    }

    @Override
    public ConversationStore getConversationStore() {
        return conversationStore;
    }

    /** This install's id, made once and kept in the key/value store. */
    public synchronized String getDeviceId() {
        Object id = keyValueStore.get("device_id");
        if (id == null) {
            id = java.util.UUID.randomUUID().toString();
            keyValueStore.set("device_id", (String) id);
        }
        return (String) id;
    }

    public RedactionDao getRedactionDao() {
        return redactionDao;
    }

    /** Headers that every request carries. */
    public Map<String, String> getNetworkMetadata() {
        Map<String, String> headers = new HashMap<>();
        headers.put("HS-Platform", "android");
        headers.put("HS-OS-Version", String.valueOf(Build.VERSION.SDK_INT));
        return headers;
    }

    @Override
    public float getServerTimeDelta() {
        return networkStore.getServerTimeDelta();
    }

    /**
     * The network of one route: HTTP, wrapped by the 413 retry without custom metadata (kind 14),
     * wrapped by the 422 clock correction (any kind but 14 and 15).
     */
    public Network getNetwork(String route, String method) {
        // A new three-layer chain on every call: the kind-13 PollHandler sees each request first
        // and passes it to the kind-14 one, which reaches the HttpNetwork for this route and
        // method.
        return new PollHandler(new PollHandler(new HttpNetwork(route, method, this), this, 14), this, 13);
    }
}
