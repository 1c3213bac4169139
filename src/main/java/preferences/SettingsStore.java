/*
 * Holds named boolean settings in a ConcurrentHashMap, plus a mutable minimum subject length that
 * starts at 5. A key never set reads as off through isEnabled, while pollEnabled reads as on until
 * set to false. With an empty map, isEnabled("x") is false and isPollEnabled() is true.
 */
package preferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's boolean settings (server config and local switches) by key, e.g. "showConversationInfoScreen".
 */
public class SettingsStore {

    public static final String POLL_ENABLED = "pollEnabled";

    public final Map<String, Boolean> values = new ConcurrentHashMap<>();
    // the fewest characters of a new conversation's subject
    public int minimumLength = 5;

    public void set(String key, boolean value) {
        values.put(key, value);
    }

    public int getMinimumLength() {
        return minimumLength;
    }

    public boolean isEnabled(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    public boolean shouldShowResolutionQuestion() {
        return isEnabled("showConversationResolutionQuestion");
    }

    // polling is on unless switched off
    public boolean isPollEnabled() {
        return !Boolean.FALSE.equals(values.get(POLL_ENABLED));
    }
}
