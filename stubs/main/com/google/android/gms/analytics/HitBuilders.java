package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Google Analytics' hit builders (not served): a hit is a map of parameters. */
public final class HitBuilders {
    private HitBuilders() {
    }

    public static class HitBuilder {
        protected final Map<String, String> params = new HashMap<>();

        public void set(String key, String value) {
            params.put(key, value);
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder(String category, String action) {
            // The library keys these with a leading ampersand (&t, &ec, &ea); this stub drops it.
            params.put("t", "event");
            params.put("ec", category);
            params.put("ea", action);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() {
            params.put("t", "screenview");
        }
    }
}
