package settings;

/** Another name of preferences.SettingsStore, the SDK's boolean settings by key. */
public class SdkConfig extends preferences.SettingsStore {
    public boolean getBoolean(String key) {
        return isEnabled(key);
    }

    public boolean isResolutionQuestionEnabled() {
        return shouldShowResolutionQuestion();
    }
}
