package com.sellerex.titan.host;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Insets;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import app.support.bridge.PushSupportBridge;
import com.sellerex.titan.GameApp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for what the user, a web page and the screen do to the game (for ./start, e.g.
 * `call com.sellerex.titan.host.Device.swipeRight 200`, and for the tests). Acts on the web view that
 * got a client last.
 */
public final class Device {
    private Device() {
    }

    /** The page follows a link to url: the app may refuse it, else it loads. True when it loads. */
    public static boolean link(String url) {
        WebView view = ShadowWebEngine.last;
        ShadowWebEngine engine = Shadow.extract(view);
        if (engine.getWebViewClient().shouldOverrideUrlLoading(view, url)) {
            return false;
        }
        engine.navigate(url);
        return true;
    }

    /** The user swipes that many pixels to the right over the web view in 100 ms. */
    public static void swipeRight(int pixels) {
        WebView view = ShadowWebEngine.last;
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 10, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_MOVE, 10 + pixels / 2f, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_UP, 10 + pixels, 100, 0));
    }

    /** The page shows a video full screen (a view that reads "video"); it is told when that ends. */
    public static void fullscreen() {
        WebView view = ShadowWebEngine.last;
        TextView video = new TextView(view.getContext());
        video.setText("video");
        ShadowWebEngine engine = Shadow.extract(view);
        WebChromeClient.CustomViewCallback callback = () -> System.out.println("page <- onCustomViewHidden");
        engine.getWebChromeClient().onShowCustomView(video, callback);
    }

    /** The screen has a display cutout: the game's window gets safe insets in pixels. */
    public static void cutout(int bottom, int top, int left, int right) {
        View decor = GameApp.getInstance().getWindow().getDecorView();
        DisplayCutout cutout = new DisplayCutout(Insets.of(left, top, right, bottom), null, null, null, null);
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(cutout).build());
    }

    /** A push arrives with this data; the game hands it to the support SDK on the UI thread. */
    public static void push(Map<String, String> data) {
        Intent intent = new Intent();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        GameApp.getInstance().runOnUiThread(() ->
                PushSupportBridge.InstanceHolder.instance.a(RuntimeEnvironment.getApplication(), intent));
    }

    /**
     * The device's configuration qualifiers change, e.g. "land" or "port" (a rotation): the
     * windows created from now on take them.
     */
    public static void qualifiers(String qualifiers) {
        RuntimeEnvironment.setQualifiers("+" + qualifiers);
    }

    /** The notifications on the status bar, as "title: text". */
    public static List<String> notifications() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<String> shown = new ArrayList<>();
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            shown.add(notification.getNotification().extras.getString(Notification.EXTRA_TITLE) + ": "
                    + notification.getNotification().extras.getString(Notification.EXTRA_TEXT));
        }
        return shown;
    }

    /** In the picker that activity opened, the user picks a screenshot of activity (a small PNG); returns its path. */
    public static String pickScreenshot(android.app.Activity activity) throws java.io.IOException {
        View root = activity.getWindow().getDecorView();
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shot));
        java.io.File file = new java.io.File(activity.getCacheDir(), "screenshot.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createScaledBitmap(shot, root.getWidth() / 8, root.getHeight() / 8, true)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        org.robolectric.shadows.ShadowActivity picker = org.robolectric.Shadows.shadowOf(activity);
        picker.receiveResult(picker.getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(file)));
        return file.getPath();
    }
}
