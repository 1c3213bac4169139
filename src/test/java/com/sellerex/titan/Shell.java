/*
 * Boots GameApp under Robolectric with or without the store installed, then advances the main
 * looper's clock while real time passes, so both posted UI work and other threads get to run.
 * start clears the engine's record, which expect and the tests read afterwards; settle and expect
 * are both built on await.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.sellerex.titan.host.Engine;
import com.sellerex.titan.host.PlayStore;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts GameApp as ./start does and lets its threads run. */
final class Shell {
    static PlayStore store;
    static ActivityController<GameApp> controller;

    private Shell() {
    }

    /** GameApp on a device with (or without) the Play Store; the engine has received nothing. */
    static GameApp start(boolean playStore) {
        Engine.reset();
        store = playStore ? PlayStore.install(RuntimeEnvironment.getApplication()) : null;
        controller = Robolectric.buildActivity(GameApp.class).setup();
        settle();
        return controller.get();
    }

    /** Runs the UI thread (and its clock) until done holds, for 3 s at most. */
    static void await(BooleanSupplier done) {
        // Each round moves the looper clock 10 ms and sleeps 20 ms of real time, so 150 rounds cap
        // the wait at 3 s real and 1.5 s of clock, and done may still be false on exit.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt restores the flag and returns at once, skipping the final idle.
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the threads run a little, for what should not happen. */
    static void settle() {
        int[] rounds = {0};
        // The counter is checked before each round and is true at its eleventh check, so exactly
        // ten rounds run: about 200 ms real and 100 ms of clock; the array lets the lambda change
        // it.
        await(() -> rounds[0]++ == 10);
    }

    /** Waits until the engine has received call. */
    static void expect(String call) {
        await(() -> Engine.received().contains(call));
        // The failure message lists everything the engine received, for when the wait timed out.
        assertTrue(call + " in " + Engine.received(), Engine.received().contains(call));
    }
}
