package com.adjust.sdk;

import android.util.Log;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the anti-bot build of the Adjust SDK (see README). It sends nothing anywhere: a
 * context's key/values and correlation id become an observation package when the context ends,
 * and the custom events become a report when the app pauses; both go to the config's listener.
 */
public final class Adjust {
    private static AdjustConfig config;
    private static int session;
    private static String context;
    private static String correlationId;
    private static final Map<String, String> parameters = new LinkedHashMap<>();
    private static JSONArray events = new JSONArray();

    private Adjust() {
    }

    /** Attribution tracking, which this stand-in does not have. */
    public static void setEnabled(boolean enabled) {
    }

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        // Takes any config, even null; Adjust.onCreate refuses a null or invalid config and logs
        // an error.
        config = adjustConfig;
    }

    public static synchronized void onResume() {
        session++;
    }

    public static synchronized void onPause() {
        if (config != null && events.length() > 0) {
            JSONObject report = observation();
            put(report, "events", events);
            events = new JSONArray();
            config.listener.onReports(report.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public static synchronized void startContext(String name) {
        context = name;
        parameters.clear();
    }

    public static synchronized void endContext() {
        if (config == null || context == null) {
            return;
        }
        JSONObject observation = observation();
        put(observation, "context", context);
        put(observation, "parameters", new JSONObject(parameters));
        context = null;
        parameters.clear();
        config.listener.onObservationPackage(observation.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static synchronized void setUnbotifyCorrelationId(String id) {
        correlationId = id;
    }

    public static synchronized void setUnbotifyParameter(String key, String value) {
        parameters.put(key, value);
    }

    public static synchronized void sendUnbotifyCustomEvent(int event) {
        events.put(event);
    }

    private static JSONObject observation() {
        JSONObject json = new JSONObject();
        put(json, "label", config.unbotifyLabel);
        put(json, "environment", config.environment);
        put(json, "session", session);
        put(json, "correlationId", correlationId);
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            if (config.logLevel != LogLevel.SUPRESS) {
                Log.w("Adjust", e);
            }
        }
    }
}
