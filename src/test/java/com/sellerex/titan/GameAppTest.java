package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.sellerex.titan.host.Engine;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameAppTest {
    @Test
    public void startsAndHandsCallbacksToTheEngineOnItsThread() {
        Engine.reset();
        GameApp app = Robolectric.buildActivity(GameApp.class).setup().get();
        assertSame(app, GameApp.getInstance());

        app.runOnView(new RunFromUiThreadRunnable(app, 42));
        shadowOf(app.getMainLooper()).idle();
        // the engine's thread runs on its own: wait until it has handed the pointer on
        for (int i = 0; i < 100 && Engine.received().isEmpty(); i++) {
            Thread.yield();
            try { Thread.sleep(10); } catch (InterruptedException e) { break; }
        }
        assertEquals(Collections.singletonList("GameApp.nRunFromUiThread(42)"), Engine.received());
    }
}
