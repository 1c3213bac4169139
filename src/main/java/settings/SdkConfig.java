/*
 * Adds a minimum message length and a few accessors over the parent settings store; both boolean
 * getters forward to parent checks.
 */
package settings;

/** The SDK's boolean settings by key (a preferences.SettingsStore) and the fewest characters of a message. */
public class SdkConfig extends preferences.SettingsStore {
    // the fewest characters of a conversation's first message
    public int minimumMessageLength = 1;

    public int getMinimumMessageLength() {
        return minimumMessageLength;
    }

    public boolean getBoolean(String key) {
        // Forwards to the parent's isEnabled for that key.
        return isEnabled(key);
    }

    public boolean isResolutionQuestionEnabled() {
        return shouldShowResolutionQuestion();
    }
}
