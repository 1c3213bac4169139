/*
 * Hosts the native engine. It loads the titan library, starts a dedicated engine thread, and in
 * onCreate wires up purchases, UnbotifyManager, the insets listener and the ID SDK. The engine
 * reaches back through the static instance: runOnView runs work on its own thread, and
 * runFromUiThread returns a pointer through the UI thread. onDestroy stops the thread and the
 * purchase manager.
 */
package com.sellerex.titan;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.widget.FrameLayout;
import com.sellerex.id.SupercellId;
import io.sentry.android.core.SentryAndroid;

/**
 * The game's activity. The engine is a native library: it runs on its own thread, which
 * runOnView posts to, and it calls the shell's Java classes through JNI.
 */
public class GameApp extends Activity {
    private static final String TAG = "GameApp";

    /**
     * Read by IdDelegate.presentingActivity and other code that has no activity at hand.
     */
    private static GameApp instance;

    private HandlerThread engineThread;
    private Handler engineHandler;
    /** Purchases, which the engine polls. */
    public PurchaseManagerGoogle purchaseManager;

    static {
        // Runs when the class loads, so the library is in place before any native method here is
        // called.
        System.loadLibrary("titan");
    }

    /** The current activity, or null before onCreate and after onDestroy. */
    public static GameApp getInstance() {
        return instance;
    }

    /** Hands a pointer that the engine posted back to the engine, on the UI thread. */
    public static native void nRunFromUiThread(long ptr);

    /** Safe area of a display cutout, in pixels, in the order bottom, top, left, right. */
    public static native void setSafeMargins(int bottom, int top, int left, int right);

    /**
     * Only logs; the exception is neither rethrown nor reported further.
     */
    public static void debuggerException(Exception e) {
        Log.e(TAG, "caught", e);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so everything started below can already reach the activity through
        // getInstance.
        instance = this;
        engineThread = new HandlerThread("engine");
        engineThread.start();
        // Bound to the engine thread's looper, so runOnView runs runnables there one at a time, in
        // the order they were posted.
        engineHandler = new Handler(engineThread.getLooper());
        setContentView(new FrameLayout(this));
        purchaseManager = new PurchaseManagerGoogle(this, null);
        new UnbotifyManager(this);
        getWindow().getDecorView().setOnApplyWindowInsetsListener(new SafeInsetsListener(this));
        // Done last, after the content view exists; the delegate answers presentingActivity with
        // this instance.
        SupercellId.INSTANCE.setupWithDelegate(this, new IdDelegate(), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnbotifyManager.onResume();
    }

    @Override
    protected void onPause() {
        UnbotifyManager.onPause();
        super.onPause();
    }

    /** Called by the engine: crash reports go to the project that dsn names. */
    public void initSentry(String dsn) {
        SentryAndroid.init(this, new SentryConfigurator(dsn));
    }

    /** Called by the engine: hands ptr back to it on the UI thread. */
    public void runFromUiThread(long ptr) {
        runOnUiThread(new RunFromUiThreadRunnable(this, ptr));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quitSafely runs the messages that are already due and drops delayed ones. Posts made
        // after this are refused by the handler.
        engineThread.quitSafely();
        purchaseManager.onDestroy();
        // Clears instance only when no newer activity has already replaced it.
        if (instance == this) {
            instance = null;
        }
    }

    /** Runs the runnable on the engine's thread. */
    public void runOnView(Runnable runnable) {
        engineHandler.post(runnable);
    }

    /** A value of the game's build configuration by name, or null when the build has none. */
    public Object getBuildConfigFromGame(String name) {
        try {
            // Reads a static field of the package's BuildConfig by reflection; for example,
            // "DEBUG" gives a Boolean. A missing class or field returns null.
            return Class.forName(getPackageName() + ".BuildConfig").getField(name).get(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
