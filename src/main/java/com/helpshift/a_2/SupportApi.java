/*
 * Calls into the support SDK from the host's engine. Install and configure take the app id,
 * domain, platform id and configuration map. The other calls log a user in or out, pass pushes and
 * register the push token; login and logout report success.
 */
package com.helpshift.a_2;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

/** The support SDK as the game's engine reaches it: install, push, user and push token. */
public interface SupportApi {

    void handlePush(Context context, Intent intent);

    void configure(Application app, String appId, String domainName, String platformId, Map<String, Object> supportConfig);

    boolean login(com.helpshift.SupportUser user);

    boolean logout();

    void install(Application app, String appId, String domainName, String platformId, Map<String, Object> supportConfig);

    void registerPushToken(Context context, String token);
}
