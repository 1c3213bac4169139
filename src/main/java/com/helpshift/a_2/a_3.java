package com.helpshift.a_2;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

/** The support SDK as the game's engine reaches it: install, push, user and push token. */
public interface a_3 {

    void a(Context context, Intent intent);

    void b(Application app, String appId, String domainName, String platformId, Map<String, Object> supportConfig);

    boolean c(com.helpshift.f_2 config);

    boolean d();

    void e(Application app, String appId, String domainName, String platformId, Map<String, Object> supportConfig);

    void f(Context context, String appId);
}
