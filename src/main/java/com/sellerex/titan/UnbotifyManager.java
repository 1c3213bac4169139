/*
 * Static front for the Adjust SDK's Unbotify features. The constructor records the GameApp,
 * enable() configures and starts the SDK once, and the other calls forward pause and resume,
 * contexts, key values and custom events. The shared started and optedOut flags gate every
 * forwarding call: each is a no-op before enable() and stays a no-op after an opt-out. sendPackage
 * and sendReports are implemented in native code.
 */
package com.sellerex.titan;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;

public class UnbotifyManager {
    public static UnbotifyManager instance;
    public static GameApp app;
    public static boolean started;
    public static boolean optedOut;

    /**
     * The constructor must run before enable(), which reads the static app and passes instance to
     * the observation listener.
     */
    public UnbotifyManager(GameApp activity) {
        instance = this;
        app = activity;
    }

    public static void setAppToken(String token) {
    }

    public static void enable(boolean enableCertainTypes, int platformVersion, boolean allDisabled) {
        // enable() runs only once: both branches below set started, so any later call returns here
        // without reconfiguring.
        if (started) {
            return;
        }

        if (enableCertainTypes) {
            String appToken = (String) app.getBuildConfigFromGame("ADJUST_APP_TOKEN");
            String environment;
            // allDisabled sets both the environment and the logging: true gives production with
            // suppressed logs, and false gives sandbox with INFO logs.
            if (allDisabled) {
                environment = "production";
            } else {
                environment = "sandbox";
            }

            Integer label = (Integer) app.getBuildConfigFromGame("UNBOTIFY_LABEL");

            AdjustConfig config = new AdjustConfig(app, appToken, environment);

            config.setLogLevel(allDisabled ? LogLevel.SUPRESS : LogLevel.INFO);
            config.setUnbotifyLabel(label);
            config.setOnObservationPackageListener(new ObservationPackageListener(instance));

            Adjust.setEnabled(false);

            Adjust.onCreate(config);
        } else {
            optedOut = true;
        }
        started = true;
    }

    public static void onPause() {
        if (started && !optedOut) {
            Adjust.onPause();
        }
    }

    public static void onResume() {
        if (started && !optedOut) {
            Adjust.onResume();
        }
    }

    public static void startContext(String context) {
        if (started && !optedOut) {
            Adjust.startContext(context);
        }
    }

    public static void endContext() {
        if (started && !optedOut) {
            Adjust.endContext();
        }
    }

    public static void setKeyValue(String key, String value) {
        if (started && !optedOut) {
            // The PlayerId key becomes the correlation id; every other key becomes a plain
            // Unbotify parameter.
            if (key.equals("PlayerId")) {
                Adjust.setUnbotifyCorrelationId(value);
            } else {
                Adjust.setUnbotifyParameter(key, value);
            }
        }
    }

    public static void onCustomEvent(int customEvent) {
        if (started && !optedOut) {
            Adjust.sendUnbotifyCustomEvent(customEvent);
        }
    }

    public native static void sendPackage(byte[] packageBytes);

    public native static void sendReports(byte[] reportsBytes);
}
