package com.adjust.sdk;

import android.content.Context;

/** Stand-in for the anti-bot build of the Adjust SDK (see README): a session's settings. */
public class AdjustConfig {
    final String appToken;
    final String environment;
    LogLevel logLevel = LogLevel.INFO;
    Integer unbotifyLabel;
    OnObservationPackageListener listener;

    /**
     * Ignores context; Adjust's own config keeps it and checks the token and environment.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setUnbotifyLabel(Integer label) {
        this.unbotifyLabel = label;
    }

    public void setOnObservationPackageListener(OnObservationPackageListener listener) {
        this.listener = listener;
    }
}
