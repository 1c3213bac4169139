package com.sellerex.titan.host;

import com.sellerex.titan.UnbotifyManager;
import java.nio.charset.StandardCharsets;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's side of UnbotifyManager's native methods (a stand-in: see Engine). */
@Implements(UnbotifyManager.class)
public class ShadowUnbotifyManager {
    @Implementation
    protected static void sendPackage(byte[] packageBytes) {
        Engine.receive("UnbotifyManager.sendPackage(" + new String(packageBytes, StandardCharsets.UTF_8) + ")");
    }

    @Implementation
    protected static void sendReports(byte[] reportsBytes) {
        Engine.receive("UnbotifyManager.sendReports(" + new String(reportsBytes, StandardCharsets.UTF_8) + ")");
    }
}
