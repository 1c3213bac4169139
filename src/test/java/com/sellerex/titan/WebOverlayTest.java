/*
 * Tests the game's web overlay wrapper around an Android WebView: placement, loading, page events,
 * renderer crashes, the swipe recognizer and the fullscreen custom view. setUp starts the shell,
 * lets the shadow allow every navigation, then creates and inits an overlay. Calls on TitanWebView
 * are queued as UI work, so tests call Shell.settle before reading the WebView, its layout params
 * or the root layout. Page and swipe events are checked as lines the engine received through
 * Shell.expect. ShadowWebEngine, extracted from the view, records loads, scripts, reloads and back
 * navigations.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.sellerex.titan.host.Device;
import com.sellerex.titan.host.Engine;
import com.sellerex.titan.host.ShadowTitanWebView;
import com.sellerex.titan.host.ShadowWebEngine;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

/** The web overlay, its content, page events, the swipe and the fullscreen view. */
@RunWith(RobolectricTestRunner.class)
public class WebOverlayTest {
    private GameApp app;
    private TitanWebView web;

    @Before
    public void setUp() {
        app = Shell.start(true);
        ShadowTitanWebView.allowAll();
        web = new TitanWebView();
        web.init(false);
        Shell.settle();
    }

    @Test
    public void overlayShowsFadesMovesHidesAndCloses() {
        assertFalse(web.isVisible());
        web.show(10, 20, 300, 400);
        web.setAlpha(0.5f);
        Shell.settle();
        assertTrue(web.isVisible());
        ViewGroup.MarginLayoutParams frame = (ViewGroup.MarginLayoutParams) web.webView.getLayoutParams();
        // The arguments of show map onto the frame in order: 10 and 20 become the left and top
        // margins, and 300 and 400 become the width and height.
        assertEquals(Arrays.asList(10, 20, 300, 400),
                Arrays.asList(frame.leftMargin, frame.topMargin, frame.width, frame.height));
        assertEquals(0.5f, web.webView.getAlpha(), 0f);

        // This move is expected to end by hiding the overlay through hideNative.
        web.moveView(0, 0, 0, 200, 0, 0, 0.25f, true);
        Shell.expect("TitanWebView.hideNative()");
        assertFalse(web.isVisible());

        web.show(10, 20, 300, 400);
        web.hide();
        Shell.settle();
        assertFalse(web.isVisible());
        assertEquals(View.GONE, web.rootLayout.getVisibility());

        web.setObjPtr(7);
        web.close();
        // The object pointer is cleared at once on close, while the views are detached only after
        // the queued UI work settles.
        assertEquals(0, web.getObjPtr());
        Shell.settle();
        assertNull(web.webView);
        assertNull(web.rootLayout.getParent());
    }

    @Test
    public void loadsPagesRunsScriptReloadsAndGoesBack() {
        WebView view = web.webView;
        ShadowWebEngine engine = Shadow.extract(view);
        web.loadURL("about:blank");
        web.loadHTML("<p>hi</p>");
        web.eval("document.title");
        Shell.settle();
        assertEquals("about:blank", engine.getLastLoadedUrl());
        assertEquals("<p>hi</p>", engine.getLastLoadDataWithBaseURL().data);
        assertEquals("document.title", engine.getLastEvaluatedJavascript());
        // Back navigation is expected to be possible after these loads, and not after one goBack.
        assertTrue(web.canGoBack());

        web.reload();
        web.goBack();
        Shell.settle();
        assertEquals(1, engine.getReloadInvocations());
        assertEquals(1, engine.getGoBackInvocations());
        assertFalse(web.canGoBack());
    }

    @Test
    public void pageEventsReachTheEngineWhichMayVetoANavigation() throws IOException {
        String refused;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there.
        // Loading that URL should therefore report a start and then an error.
        try (ServerSocket closed = new ServerSocket(0)) {
            refused = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        web.loadURL(refused);
        Shell.expect("TitanWebView.onPageStarted(" + refused + ")");
        Shell.expect("TitanWebView.onReceivedError(" + refused + ")");

        // Links that start with this prefix are refused by the client, so Device.link returns
        // false and no page start reaches the engine.
        ShadowTitanWebView.veto("https://ads.");
        assertFalse(Device.link("https://ads.example/banner"));
        assertTrue(Device.link("about:blank#next"));
        Shell.expect("TitanWebView.onPageFinished(about:blank#next)");
        assertFalse(Engine.received().contains("TitanWebView.onPageStarted(https://ads.example/banner)"));
    }

    @Test
    public void rendererCrashGetsAFreshWebViewInTheSameFrame() {
        web.show(10, 20, 300, 400);
        Shell.settle();
        WebView dead = web.webView;
        ShadowWebEngine engine = Shadow.extract(dead);
        // The client reports the crash handled, and the old view is destroyed. A new view takes
        // its place in the same root with the same width, still visible.
        assertTrue(engine.getWebViewClient().onRenderProcessGone(dead, null));
        Shell.settle();
        assertNotSame(dead, web.webView);
        assertTrue(engine.wasDestroyCalled());
        assertTrue(web.isVisible());
        assertEquals(300, web.webView.getLayoutParams().width);
        assertSame(web.rootLayout, web.webView.getParent());
    }

    @Test
    public void onlyALongFastSwipeRightReachesTheEngine() {
        web.addSwipeRightRecognizer();
        Shell.settle();
        // Device.swipeRight moves over 100 ms, so 100 pixels is the slower swipe, expected to be
        // ignored. 200 pixels is expected to be reported.
        Device.swipeRight(100);
        Shell.settle();
        assertFalse(Engine.received().contains("TitanWebView.onSwipeRight()"));
        Device.swipeRight(200);
        Shell.expect("TitanWebView.onSwipeRight()");
    }

    @Test
    public void oneFullscreenViewAtATimeShownAndHidden() {
        int[] hidden = {0};
        View video = new View(app);
        // The counter records which callbacks ran. The first view's callback adds 1, and the
        // second's adds 10.
        web.m_chromeClient.onShowCustomView(video, () -> hidden[0]++);
        assertTrue(TitanWebView.isInCustomView());
        assertEquals(View.VISIBLE, web.customViewContainer.getVisibility());
        assertSame(video, web.customViewContainer.getChildAt(0));

        web.m_chromeClient.onShowCustomView(new View(app), () -> hidden[0] += 10);
        // A second fullscreen request while one shows is refused through its own callback, so the
        // counter reads 10 and the first view stays.
        assertEquals(10, hidden[0]);

        TitanWebView.hideCustomView();
        assertFalse(TitanWebView.isInCustomView());
        assertEquals(View.GONE, web.customViewContainer.getVisibility());
        assertEquals(0, web.customViewContainer.getChildCount());
        // Hiding calls the first view's callback, giving 10 + 1 = 11, and empties the container.
        assertEquals(11, hidden[0]);
    }
}
