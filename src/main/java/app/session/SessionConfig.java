/*
 * Reads image addresses from a config map and a saved local path from preferences.
 */
package app.session;

import android.content.SharedPreferences;
import java.util.Map;

/**
 * The chat's images that the SDK's configuration names by address: the fallback avatars of agents and
 * bots and the chat's header image. storage keeps where each was downloaded to (the key's "Url" as
 * "LocalPath", e.g. agentFallbackImageLocalPath).
 */
public class SessionConfig {

    public final SharedPreferences storage;
    public final Map<String, Object> config;

    public SessionConfig(SharedPreferences storage, Map<String, Object> config) {
        this.storage = storage;
        this.config = config;
    }

    public boolean hasImageConfig() {
        // True when any of the three addresses is present; an absent key reads as null.
        return getAgentFallbackImageUrl() != null || getBotFallbackImageUrl() != null || getHeaderImageUrl() != null;
    }

    public String getAgentFallbackImageUrl() {
        // The cast throws ClassCastException if the config holds a value under this key that isn't
        // a string.
        return (String) config.get("agentFallbackImageUrl");
    }

    public String getBotFallbackImageUrl() {
        return (String) config.get("botFallbackImageUrl");
    }

    public String getHeaderImageUrl() {
        return (String) config.get("headerImageUrl");
    }

    public String getHeaderImageLocalPath() {
        // When no path was saved, the given default comes back instead of null.
        return storage.getString("headerImageLocalPath", "");
    }
}
