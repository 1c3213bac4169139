package com.sellerex.titan.host;

import com.sellerex.titan.TitanWebView;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's side of TitanWebView's native methods (a stand-in: see Engine). The engine refuses
 * navigations to the URLs that start with a vetoed prefix.
 */
@Implements(TitanWebView.class)
public class ShadowTitanWebView {
    private static final Set<String> vetoed = new CopyOnWriteArraySet<>();

    /** From now on the engine refuses navigations to URLs that start with prefix. */
    public static void veto(String prefix) {
        vetoed.add(prefix);
    }

    /** The engine refuses no navigation. */
    public static void allowAll() {
        vetoed.clear();
    }

    @Implementation
    protected boolean shouldOverrideUrlLoading(String link) {
        Engine.receive("TitanWebView.shouldOverrideUrlLoading(" + link + ")");
        for (String prefix : vetoed) {
            if (link.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected void onPageFinished(String url) {
        Engine.receive("TitanWebView.onPageFinished(" + url + ")");
    }

    @Implementation
    protected void onPageStarted(String url) {
        Engine.receive("TitanWebView.onPageStarted(" + url + ")");
    }

    @Implementation
    protected void onReceivedError(String url) {
        Engine.receive("TitanWebView.onReceivedError(" + url + ")");
    }

    @Implementation
    protected void onSwipeRight() {
        Engine.receive("TitanWebView.onSwipeRight()");
    }

    @Implementation
    protected void hideNative() {
        Engine.receive("TitanWebView.hideNative()");
    }
}
