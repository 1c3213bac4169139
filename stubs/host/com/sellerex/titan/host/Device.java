package com.sellerex.titan.host;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.app.NotificationManager;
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
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.sellerex.id.ui.MainActivity;
import com.sellerex.titan.GameApp;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import static org.robolectric.Shadows.shadowOf;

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
                PushSupportBridge.InstanceHolder.instance.handlePush(RuntimeEnvironment.getApplication(), intent));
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

    /** The user touches the star (1-5) of the bot's rating question that is last in activity's chat. */
    public static void rate(Activity activity, int star) {
        List<com.helpshift.support.widget.AdminCSATBotView> questions = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), com.helpshift.support.widget.AdminCSATBotView.class, questions);
        android.widget.RatingBar bar = questions.get(questions.size() - 1).ratingBar;
        float x = bar.getPaddingLeft() + (star - 0.25f) * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / bar.getNumStars();
        long now = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    /** The system clears the app's cache (where a picked screenshot is). */
    public static void clearCache(android.app.Activity activity) {
        for (java.io.File file : activity.getCacheDir().listFiles()) {
            file.delete();
        }
    }

    private static int cameraDenials;

    /** The device as it starts: it has a camera, whose permission the app has not been given yet. */
    public static void setUp() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        cameraDenials = 0;
    }

    /**
     * The camera sees a QR code that carries the text: zxing draws the code and reads it back, and
     * the scanner on the window's screen gets what was read, once per decodeSingle. What was read.
     */
    public static String scan(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        RGBLuminanceSource source = new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels);
        Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        BarcodeView scanner = find(MainActivity.Companion.currentActivity().getWindow().getDecorView(), BarcodeView.class);
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        BarcodeCallback waiting = (BarcodeCallback) callback.get(scanner);
        if (waiting == null) {
            return "not scanning";
        }
        scanner.stopDecoding();
        waiting.barcodeResult(new BarcodeResult(result, null));
        return result.getText();
    }

    /**
     * The user answers the window's camera permission prompt. A first refusal lets the app explain
     * why it asks (rationale); a later one is final.
     */
    public static void camera(boolean grant) {
        Activity window = MainActivity.Companion.currentActivity();
        ShadowActivity.IntentForResult request = shadowOf(window).getNextStartedActivityForResult();
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, ++cameraDenials == 1);
        }
        // the prompt has closed: the window may ask again
        org.robolectric.util.ReflectionHelpers.setField(window, "mHasCurrentPermissionsRequest", false);
        window.onRequestPermissionsResult(request.requestCode, new String[] {Manifest.permission.CAMERA},
                new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** An intent the app started that no activity of its own answers: a chooser with what it shares, or a page. */
    public static String started(Intent intent) {
        Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (Intent.ACTION_CHOOSER.equals(intent.getAction()) && target != null) {
            return "chooser \"" + intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\": " + target.getAction() + " "
                    + target.getType() + " " + target.getCharSequenceExtra(Intent.EXTRA_TEXT);
        }
        return intent.getAction() + " " + intent.getData();
    }

    private static <T> T find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(view, type, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The views of that type in view's tree, in drawing order. */
    private static <T> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            collect(((android.view.ViewGroup) view).getChildAt(i), type, found);
        }
    }
}
