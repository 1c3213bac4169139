/*
 * Checks several host services of GameApp against the engine's record: the anti-bot session's
 * packages and reports, the crash-report DSN, safe margins from a display cutout, UI-thread
 * callbacks and alarm-driven local notifications. Each test starts the shell itself, and sent
 * parses the recorded calls' JSON arguments so single fields can be asserted.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.WindowInsets;
import com.sellerex.titan.host.Device;
import com.sellerex.titan.host.Engine;
import io.sentry.HubAdapter;
import io.sentry.Sentry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

/** Anti-bot session, crash reports, safe area, UI-thread callbacks, local notifications. */
@RunWith(RobolectricTestRunner.class)
public class ShellServicesTest {
    /** The JSON arguments of the engine's calls to method, oldest first. */
    private static List<JSONObject> sent(String method) throws JSONException {
        List<JSONObject> sent = new ArrayList<>();
        for (String call : Engine.received()) {
            if (call.startsWith(method + "(")) {
                // A recorded call looks like method(json): the argument starts after the name and
                // its opening bracket and ends before the final bracket; matching the name plus a
                // bracket keeps methods whose names merely begin alike apart.
                sent.add(new JSONObject(call.substring(method.length() + 1, call.length() - 1)));
            }
        }
        return sent;
    }

    @Test
    public void antiBotSessionHandsPackagesAndReportsToTheEngine() throws JSONException {
        // The manager's static flags outlive a test, so they are cleared before the shell starts.
        UnbotifyManager.started = false;
        UnbotifyManager.optedOut = false;
        Shell.start(true);
        UnbotifyManager.enable(true, 1, false);
        UnbotifyManager.setKeyValue("PlayerId", "p42");
        UnbotifyManager.startContext("battle");
        UnbotifyManager.setKeyValue("level", "3");
        UnbotifyManager.onCustomEvent(7);
        UnbotifyManager.endContext();
        // Pausing the activity is what sends the session: the package carries the context, the key
        // set inside it as a parameter and the PlayerId set before it as correlationId, while the
        // custom event goes out in a separate report.
        Shell.controller.pause();
        JSONObject observation = sent("UnbotifyManager.sendPackage").get(0);
        assertEquals("battle", observation.getString("context"));
        assertEquals("3", observation.getJSONObject("parameters").getString("level"));
        assertEquals("p42", observation.getString("correlationId"));
        assertEquals("sandbox", observation.getString("environment"));
        assertEquals(7, sent("UnbotifyManager.sendReports").get(0).getJSONArray("events").getInt(0));

        Shell.controller.resume();
        UnbotifyManager.started = false;
        UnbotifyManager.enable(false, 1, true);
        // Resetting after the enable call leaves only what this second session would send, which
        // must be nothing with these flags.
        Engine.reset();
        UnbotifyManager.startContext("shop");
        UnbotifyManager.onCustomEvent(8);
        UnbotifyManager.endContext();
        Shell.controller.pause();
        assertEquals(Collections.emptyList(), Engine.received());
    }

    @Test
    public void crashReportsGoToTheDsnTheEngineGives() {
        GameApp app = Shell.start(true);
        try {
            app.initSentry("https://key@127.0.0.1/1");
            assertTrue(Sentry.isEnabled());
            assertEquals("https://key@127.0.0.1/1", HubAdapter.getInstance().getOptions().getDsn());
        } finally {
            // Closing in finally keeps the global hub from staying enabled for later tests even
            // when an assertion fails.
            Sentry.close();
        }
    }

    @Test
    public void onlyADisplayCutoutGivesTheEngineSafeMargins() {
        GameApp app = Shell.start(true);
        app.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        Shell.settle();
        // Insets without a cutout bring no call at all, not even one of zeros.
        assertEquals(Collections.emptyList(), Engine.received());
        Device.cutout(0, 80, 0, 0);
        // The cutout's four values reach the engine in the same order.
        Shell.expect("GameApp.setSafeMargins(0, 80, 0, 0)");
    }

    @Test
    public void aCallbackPostedToTheUiThreadReachesTheEngine() {
        Shell.start(true).runFromUiThread(42);
        Shell.expect("GameApp.nRunFromUiThread(42)");
    }

    @Test
    public void aLocalNotificationIsShownWhenItsAlarmGoesOff() {
        GameApp app = Shell.start(true);
        TimeAlarm.schedule(7, "Energy", "Your energy is full", 60);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The last schedule argument is in seconds: 60 becomes a trigger 60 000 ms after the
        // shadow clock's now.
        assertEquals(ShadowSystem.currentTimeMillis() + 60_000, alarm.getTriggerAtMs());
        assertEquals(Collections.emptyList(), Device.notifications());
        alarms.fireAlarm(alarm);
        // The test polls after firing rather than checking at once; the shown text joins title and
        // body with a colon and a space.
        Shell.await(() -> !Device.notifications().isEmpty());
        assertEquals(Collections.singletonList("Energy: Your energy is full"), Device.notifications());
    }
}
