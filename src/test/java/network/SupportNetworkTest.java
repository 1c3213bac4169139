/*
 * Calls the SDK's network layer directly against the fake backend, without any screens. setUp
 * starts the backend and builds an AndroidPlatform on the application with the backend's domain.
 * send turns its key/value arguments into a form and makes the request for a route and method
 * through the platform. The tests cover three behaviours: retrying a request that is too large
 * without its custom metadata, retrying a clock refusal with the server's epoch while keeping the
 * delta, and polling with per-route ETags.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.viewpager2.widget.FormRequest;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.exception.NetworkError;
import com.helpshift.util.LogUtil;
import com.sellerex.titan.host.SupportBackend;
import http.Response;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import platform.AndroidPlatform;

@RunWith(RobolectricTestRunner.class)
public class SupportNetworkTest {
    /**
     * The backend is kept so tests can set its body limit and clock skew.
     */
    private SupportBackend backend;
    private AndroidPlatform platform;

    @Before
    public void setUp() throws Exception {
        backend = SupportBackend.start();
        platform = new AndroidPlatform(RuntimeEnvironment.getApplication(), backend.domain());
    }

    private Response send(String route, String method, String... fields) {
        Map<String, String> form = new HashMap<>();
        // Fields are read in pairs, so ("uid", "u1", "name", "Ann") becomes {uid=u1, name=Ann}. An
        // odd count makes the last key read past the end of the array.
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        return platform.getNetwork(route, method).makeRequest(new FormRequest(form));
    }

    private String profile() throws Exception {
        return new JSONObject(send("/profiles/", "POST", "uid", "u1", "name", "Ann").body).getString("id");
    }

    @Test
    public void tooLargeRequestIsRetriedOnceWithoutCustomMetadata() throws Exception {
        String profile = profile();
        // new char[n] holds n zero chars, and replacing them gives n copies of x, at the backend's
        // body limit by itself.
        String big = new String(new char[backend.maxBodyBytes]).replace('\0', 'x');
        String meta = new JSONObject().put("platform", "android").put("custom_meta", big).toString();

        Response created = send("/conversations/", "POST", "profile_id", profile, "message_text", "Where is my item?",
                "meta", meta, "custom_fields", big);
        assertEquals(201, created.status);
        JSONObject conversation = new JSONObject(created.body);
        // The retry drops custom_meta from meta and drops custom_fields, leaving only the platform
        // entry.
        assertEquals("{\"platform\":\"android\"}", conversation.getString("meta"));
        assertFalse(conversation.has("customFields"));

        try {
            // Here the message text itself is at the limit, so even the stripped retry is too
            // large and the SDK gives up with the exhausted-retries error.
            send("/conversations/", "POST", "profile_id", profile, "message_text", big, "meta", meta);
            fail("a body too large without its custom metadata too");
        } catch (RootAPIException e) {
            assertEquals(NetworkError.ENTITY_TOO_LARGE_RETRIES_EXHAUSTED, e.exceptionType);
        }
    }

    @Test
    public void clockRefusalIsRetriedWithTheServersEpochAndTheDeltaKept() throws Exception {
        // The backend's clock runs 3600 s ahead. The delta is kept in seconds, within 2 s, and the
        // log offset in milliseconds, within 2000 ms.
        backend.clockSkewSeconds = 3600;
        Response created = send("/profiles/", "POST", "uid", "u2");
        assertEquals(201, created.status);
        assertEquals(3600f, platform.getServerTimeDelta(), 2f);
        assertEquals(3600_000L, LogUtil.logConfig.timeOffsetMillis, 2000L);
        // kept in the SDK's database: another platform on it starts with the delta
        assertEquals(3600f, new AndroidPlatform(RuntimeEnvironment.getApplication(), backend.domain())
                .getServerTimeDelta(), 2f);
    }

    @Test
    public void pollSendsTheRoutesEtagAndSeesAnAgentsReply() throws Exception {
        String profile = profile();
        String issueId = new JSONObject(send("/conversations/", "POST", "profile_id", profile, "message_text", "Hi")
                .body).getString("issueId");
        Response first = send("/conversations/updates/", "GET", "profile_id", profile);
        assertEquals(200, first.status);
        // The first poll answers 200 and stores an ETag for the route. The same poll again is
        // expected to get 304.
        assertNotNull(platform.networkStore.getRouteEtag("/conversations/updates/"));
        assertEquals(304, send("/conversations/updates/", "GET", "profile_id", profile).status);

        SupportBackend.agentReply(Long.parseLong(issueId), "Hello Ann");
        // After the agent's reply, the route's data changed, so the poll gets 200 with the reply
        // in its body.
        Response changed = send("/conversations/updates/", "GET", "profile_id", profile);
        assertEquals(200, changed.status);
        assertTrue(changed.body.contains("Hello Ann"));
    }
}
