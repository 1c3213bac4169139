// Stand-in: a small working replacement of the support SDK's backend (see the class comment).
package com.sellerex.titan.host;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the support SDK's backend: an HTTP server (MockWebServer) on 127.0.0.1 that keeps users,
 * conversations and messages in memory. Requests carry a form body (GET: the query) with the
 * client's clock in "timestamp" (epoch seconds); one more than a minute off is refused with 422
 * and the server's clock in the header HS-UEpoch. A body over maxBodyBytes is refused with 413.
 * Every change gets the next number of one sequence; a poll returns what changed after its
 * cursor. GET answers carry an ETag and give 304 to a matching If-None-Match.
 *
 * Routes: POST /profiles/ (uid, name, email) -> {id}, 401 for a refused uid; POST /conversations/
 * (profile_id, message_text, issue_type issue|preissue, request_id, meta, custom_fields, title,
 * attachment_name and attachment (base64: a second message); same request_id gives the same conversation; a pre-issue is answered as such and then filed as an issue
 * at once); POST /conversations/{id}/messages/ (profile_id, message_text, payload of a smart intent's choice);
 * POST /conversations/{id}/attachments/ (attachment_name, base64 attachment: a screenshot message; refers_id, the
 * screenshot request that it answers);
 * POST /conversations/{id}/resolution/ (accepted true|false, while resolution is requested);
 * POST /conversations/{id}/customer-survey/ (rating 1-5, or 0 as the default answer, feedback); GET
 * /conversations/updates/ (profile_id, cursor) -> {cursor, issues: [conversation + messages]};
 * GET /faqs/ -> sections with their FAQs from support-faqs.json; GET /faqs/{publishId}/; GET /files/{n}/{name}
 * (no form: an agent's file, sent through {@link #attachment} or {@link #image}, or an image of the SDK's
 * configuration, {@link #imageUrl}).
 * An agent answers through {@link #agentReply}, asks whether the conversation is resolved
 * ({@link #resolve}), rejects ({@link #reject}) or closes it ({@link #close}), redacts it ({@link #redact});
 * {@link #push} sends the device a push for a conversation; {@link #refuse} refuses a user's login; {@link #down} takes it down;
 * {@link #events} lists the analytics events that requests brought (form field events). The clock is the machine's (Instant: Robolectric's
 * clock in this package stands still).
 */
public final class SupportBackend {
    private static SupportBackend current;

    /** The largest request body accepted, in bytes. */
    public int maxBodyBytes = 64 * 1024;
    /** While true the backend is down: every request gets 503. */
    public volatile boolean down;
    /** Seconds added to this machine's clock to give the server's. */
    public long clockSkewSeconds;

    private final MockWebServer server = new MockWebServer();
    private final JSONObject faqs;
    private final Map<Long, JSONObject> users = new LinkedHashMap<>();
    private final Map<Long, JSONObject> conversations = new LinkedHashMap<>();
    private final Map<Long, List<JSONObject>> messages = new HashMap<>();
    private final java.util.Set<String> refused = new java.util.HashSet<>();
    private final List<String> events = new ArrayList<>();
    // the agents' files by their path (/files/N/NAME)
    private final Map<String, byte[]> files = new HashMap<>();
    private long sequence;

    private SupportBackend() throws IOException, JSONException {
        try (InputStream in = SupportBackend.class.getResourceAsStream("/support-faqs.json")) {
            faqs = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        server.start(InetAddress.getLoopbackAddress(), 0);
    }

    /** Starts a backend on a free port of 127.0.0.1 (stopping the one before) and prints its domain. */
    public static synchronized SupportBackend start() throws IOException, JSONException {
        if (current != null) {
            current.server.shutdown();
        }
        current = new SupportBackend();
        System.out.println("support backend on " + current.domain());
        return current;
    }

    /** The running backend. */
    public static synchronized SupportBackend current() {
        return current;
    }

    /** host:port, the domain that the SDK is configured with. */
    public String domain() {
        return "127.0.0.1:" + server.getPort();
    }

    /** A conversation of the running backend with its messages. */
    public static String conversation(long conversationId) throws JSONException {
        synchronized (current) {
            return new JSONObject(current.stored(conversationId).toString())
                    .put("messages", new JSONArray(current.messages.get(conversationId))).toString();
        }
    }

    /** An agent's message in a conversation of the running backend; returns the message. */
    public static String agentReply(long conversationId, String text) throws JSONException {
        SupportBackend backend = current;
        synchronized (backend) {
            JSONObject conversation = backend.conversations.get(conversationId);
            if (conversation == null) {
                throw new IllegalArgumentException("no conversation " + conversationId);
            }
            JSONObject author = new JSONObject().put("name", "Agent").put("id", "agent-1").put("role", "agent");
            return backend.addMessage(conversation, text, author, "txt").toString();
        }
    }

    /** A bot's message of a kind (BotMessages): its text and what the kind carries. */
    public static String bot(long conversationId, String text, JSONObject payload) throws JSONException {
        SupportBackend backend = current;
        synchronized (backend) {
            JSONObject author = new JSONObject().put("name", "Bot").put("id", "bot-1").put("role", "bot");
            return backend.addMessage(backend.stored(conversationId), text, author, "bot").put("payload", payload).toString();
        }
    }

    /** The agent sends a file whose content is the text; returns the message. */
    public static String attachment(long conversationId, String fileName, String text) throws JSONException {
        return file(conversationId, fileName, text.getBytes(StandardCharsets.UTF_8), "attachment");
    }

    /** The agent sends an image: a PNG of one colour, width by height pixels; returns the message. */
    public static String image(long conversationId, int width, int height) throws IOException, JSONException {
        return file(conversationId, "image-" + (current.files.size() + 1) + ".png", png(width, height, java.awt.Color.ORANGE), "image");
    }

    /** An image that the SDK's configuration names (e.g. the agents' fallback avatar): its address. */
    public static synchronized String imageUrl(String name, int width, int height) throws IOException {
        return current.serve(name + ".png", png(width, height, java.awt.Color.ORANGE));
    }

    /** A PNG of one colour, width by height pixels. */
    static byte[] png(int width, int height, java.awt.Color color) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The backend serves content at /files/N/NAME, with no form: returns its address. */
    private synchronized String serve(String fileName, byte[] content) {
        String path = "/files/" + (files.size() + 1) + "/" + fileName;
        files.put(path, content);
        return "http://" + domain() + path;
    }

    /** The agent's message of a file (kind attachment or image), which the backend serves at the message's url. */
    private static String file(long conversationId, String fileName, byte[] content, String kind) throws JSONException {
        SupportBackend backend = current;
        synchronized (backend) {
            JSONObject author = new JSONObject().put("name", "Agent").put("id", "agent-1").put("role", "agent");
            return backend.addMessage(backend.stored(conversationId), fileName, author, kind).put("payload",
                    new JSONObject().put("kind", kind).put("fileName", fileName).put("size", content.length)
                            .put("contentType", java.net.URLConnection.guessContentTypeFromName(fileName))
                            .put("url", backend.serve(fileName, content))).toString();
        }
    }

    /** The bot asks for a typed answer: inputType 1 text, 2 e-mail, 3 number, 4 date. */
    public static String inputRequest(long conversationId, String text, int inputType) throws JSONException {
        return bot(conversationId, text, new JSONObject().put("kind", "input").put("inputType", inputType));
    }

    /** The bot offers options (separated by "|"); a skippable question has a skip label. */
    public static String options(long conversationId, String text, boolean required, String options)
            throws JSONException {
        return options(conversationId, text, required, options, false);
    }

    /** The same, in the picker sheet (with its search) instead of pills when picker is true. */
    public static String options(long conversationId, String text, boolean required, String options, boolean picker)
            throws JSONException {
        return bot(conversationId, text, new JSONObject().put("kind", "options").put("required", required)
                .put("options", new JSONArray(options.split("\\|"))).put("picker", picker));
    }

    /** The bot's smart intent: its title and the paths to choose from (separated by "|"). */
    public static String smartIntent(long conversationId, String title, String options) throws JSONException {
        return bot(conversationId, title, new JSONObject().put("kind", "smart_intent")
                .put("options", new JSONArray(options.split("\\|"))));
    }

    public static String screenshotRequest(long conversationId, String text) throws JSONException {
        return bot(conversationId, text, new JSONObject().put("kind", "screenshot_request"));
    }

    public static String actionCard(long conversationId, String title, String label, String url) throws JSONException {
        return bot(conversationId, title, new JSONObject().put("kind", "action_card").put("label", label)
                .put("url", url).put("identifier", "card-" + conversationId));
    }

    /** The bot's rating question, worst to best. */
    public static String botCsat(long conversationId, String text) throws JSONException {
        return bot(conversationId, text, new JSONObject().put("kind", "bot_csat")
                .put("options", new JSONArray().put("Not good").put("Great"))
                .put("feedbackText", "Send feedback").put("newConversationText", "New conversation"));
    }

    public static String reviewRequest(long conversationId) throws JSONException {
        return bot(conversationId, "Would you like to review the app?", new JSONObject().put("kind", "review_request"));
    }

    /** FAQs of the data file (publish ids separated by "|") suggested in the chat. */
    public static String faqSuggestions(long conversationId, String text, String publishIds) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray sections = current.faqs.getJSONArray("sections");
        for (String publishId : publishIds.split("\\|")) {
            for (int i = 0; i < sections.length(); i++) {
                JSONArray faqs = sections.getJSONObject(i).getJSONArray("faqs");
                for (int j = 0; j < faqs.length(); j++) {
                    if (faqs.getJSONObject(j).getString("publishId").equals(publishId)) {
                        list.put(new JSONObject().put("publishId", publishId)
                                .put("title", faqs.getJSONObject(j).getString("title")));
                    }
                }
            }
        }
        return bot(conversationId, text, new JSONObject().put("kind", "faq_suggestions").put("faqs", list));
    }

    /** The conversation of the running backend with this id. */
    private JSONObject stored(long conversationId) {
        JSONObject conversation = conversations.get(conversationId);
        if (conversation == null) {
            throw new IllegalArgumentException("no conversation " + conversationId);
        }
        return conversation;
    }

    /** Puts the conversation in state; returns it. */
    private static String setState(long conversationId, String state) throws JSONException {
        SupportBackend backend = current;
        synchronized (backend) {
            return backend.stored(conversationId).put("state", state).put("seq", ++backend.sequence).toString();
        }
    }

    /** The agent asks whether the conversation is resolved. */
    public static String resolve(long conversationId) throws JSONException {
        return setState(conversationId, "RESOLUTION_REQUESTED");
    }

    /** The agent rejects the conversation. */
    public static String reject(long conversationId) throws JSONException {
        return setState(conversationId, "REJECTED");
    }

    /** The agent closes the conversation. */
    public static String close(long conversationId) throws JSONException {
        return setState(conversationId, "CLOSED");
    }

    /** The conversation's messages are removed: each keeps its id, loses its text and is marked redacted. */
    public static String redact(long conversationId) throws JSONException {
        SupportBackend backend = current;
        synchronized (backend) {
            JSONObject conversation = backend.stored(conversationId);
            for (JSONObject message : backend.messages.get(conversationId)) {
                message.put("body", "").put("redacted", true).put("seq", ++backend.sequence);
            }
            return conversation.put("redacted", true).put("seq", ++backend.sequence).toString();
        }
    }

    /** The analytics events that the SDK's requests brought, oldest first. */
    public static synchronized List<String> events() {
        return new ArrayList<>(current.events);
    }

    /** Takes the running backend down (true) or up again (false). */
    public static void down(boolean down) {
        current.down = down;
    }

    /** The login of the user with this uid is refused from now on. */
    public static synchronized void refuse(String uid) {
        current.refused.add(uid);
    }

    /** Sends the device a push for the conversation (its issue id), as the game hands it to the SDK. */
    public static void push(long conversationId) {
        current.stored(conversationId);
        Device.push(Map.of("origin", "support", "issue_id", String.valueOf(conversationId)));
    }

    private synchronized MockResponse handle(RecordedRequest request) {
        MockResponse response = new MockResponse().setResponseCode(400).addHeader("Content-Type", "application/json");
        try {
            HttpUrl url = request.getRequestUrl();
            String raw = request.getBody().readUtf8();
            boolean get = "GET".equals(request.getMethod());
            Map<String, String> form = parseForm(get ? (url.encodedQuery() == null ? "" : url.encodedQuery()) : raw);
            long now = Instant.now().toEpochMilli() / 1000 + clockSkewSeconds;
            String timestamp = form.get("timestamp");
            if (down) {
                return response.setResponseCode(503);
            } else if (get && files.containsKey(url.encodedPath())) {
                // a file is fetched from its address alone, as from a file host
                return response.setResponseCode(200).setHeader("Content-Type", "application/octet-stream")
                        .setBody(new okio.Buffer().write(files.get(url.encodedPath())));
            } else if (request.getBodySize() > maxBodyBytes) {
                return response.setResponseCode(413);
            } else if (timestamp == null || Math.abs(Double.parseDouble(timestamp) - now) > 60) {
                return response.setResponseCode(422).addHeader("HS-UEpoch", String.valueOf(now));
            }
            if (form.get("events") != null) {
                events.addAll(List.of(form.get("events").split(",")));
            }
            JSONObject answer = new JSONObject();
            int status = route(request.getMethod(), url.encodedPath().split("/"), form, answer);
            String body = answer.has("value") ? answer.get("value").toString() : "{}";
            response.setResponseCode(status);
            if (status == 200 && get) {
                String etag = "\"" + Integer.toHexString(body.hashCode()) + "\"";
                response.addHeader("ETag", etag);
                if (etag.equals(request.getHeader("If-None-Match"))) {
                    return response.setResponseCode(304);
                }
            }
            return response.setBody(body);
        } catch (JSONException | RuntimeException e) {
            return response.setBody(String.valueOf(new JSONObject(Map.of("error", String.valueOf(e)))));
        }
    }

    /** Puts the answer under "value" and returns the status. */
    private int route(String method, String[] path, Map<String, String> form, JSONObject answer)
            throws JSONException {
        String root = path.length > 1 ? path[1] : "";
        boolean post = "POST".equals(method);
        if (post && "profiles".equals(root) && path.length == 2) {
            if (refused.contains(form.get("uid"))) {
                return 401;
            }
            for (JSONObject user : users.values()) {
                if (user.getString("uid").equals(form.get("uid"))) {
                    answer.put("value", user);
                    return 200;
                }
            }
            JSONObject user = new JSONObject().put("id", String.valueOf(users.size() + 1))
                    .put("uid", form.get("uid")).put("name", form.get("name")).put("email", form.get("email"));
            users.put((long) users.size() + 1, user);
            answer.put("value", user);
            return 201;
        }
        if ("faqs".equals(root)) {
            if (path.length == 2) {
                answer.put("value", faqs);
                return 200;
            }
            JSONArray sections = faqs.getJSONArray("sections");
            for (int i = 0; i < sections.length(); i++) {
                JSONArray list = sections.getJSONObject(i).getJSONArray("faqs");
                for (int j = 0; j < list.length(); j++) {
                    if (list.getJSONObject(j).getString("publishId").equals(path[2])) {
                        answer.put("value", list.getJSONObject(j));
                        return 200;
                    }
                }
            }
            return 404;
        }
        if (!"conversations".equals(root)) {
            return 404;
        }
        JSONObject user = users.get(Long.parseLong(form.get("profile_id")));
        if (user == null) {
            return 403;
        }
        if (!post && path.length == 3 && "updates".equals(path[2])) {
            long cursor = form.containsKey("cursor") ? Long.parseLong(form.get("cursor")) : 0;
            JSONArray issues = new JSONArray();
            for (JSONObject conversation : conversations.values()) {
                if (conversation.getString("profileId").equals(user.getString("id"))
                        && conversation.getLong("seq") > cursor) {
                    JSONArray changed = new JSONArray();
                    for (JSONObject message : messages.get(conversation.getLong("issueId"))) {
                        if (message.getLong("seq") > cursor) {
                            changed.put(message);
                        }
                    }
                    issues.put(new JSONObject(conversation.toString()).put("messages", changed));
                }
            }
            answer.put("value", new JSONObject().put("cursor", sequence).put("issues", issues));
            return 200;
        }
        if (post && path.length == 2) {
            String requestId = form.get("request_id");
            for (JSONObject conversation : conversations.values()) {
                if (requestId != null && requestId.equals(conversation.optString("requestId", null))) {
                    answer.put("value", conversation);
                    return 200;
                }
            }
            long id = conversations.size() + 1;
            long now = Instant.now().toEpochMilli() + clockSkewSeconds * 1000;
            JSONObject conversation = new JSONObject().put("issueId", String.valueOf(id))
                    .put("publishId", String.valueOf(1000 + id)).put("profileId", user.getString("id"))
                    .put("issueType", form.getOrDefault("issue_type", "issue"))
                    .put("title", form.getOrDefault("title", form.getOrDefault("message_text", ""))).put("state", "WAITING_FOR_AGENT")
                    .put("requestId", requestId).put("epochCreatedAt", now).put("createdAt", iso(now))
                    .put("meta", form.get("meta")).put("customFields", form.get("custom_fields"));
            conversations.put(id, conversation);
            messages.put(id, new ArrayList<>());
            addMessage(conversation, form.get("message_text"), author(user), "txt");
            if (form.containsKey("attachment")) {
                addAttachment(conversation, user, form);
            }
            answer.put("value", new JSONObject(conversation.toString()).put("messages", new JSONArray(messages.get(id))));
            if ("preissue".equals(conversation.getString("issueType"))) {
                conversation.put("issueType", "issue").put("preIssueId", String.valueOf(id))
                        .put("state", "COMPLETED_ISSUE_CREATED").put("seq", ++sequence);
            }
            return 201;
        }
        JSONObject conversation = path.length == 4 ? conversations.get(Long.parseLong(path[2])) : null;
        if (!post || conversation == null || !conversation.getString("profileId").equals(user.getString("id"))) {
            return 404;
        }
        if ("messages".equals(path[3])) {
            JSONObject message = addMessage(conversation, form.get("message_text"), author(user), "txt");
            answer.put("value", form.containsKey("payload") ? message.put("payload", new JSONObject(form.get("payload"))) : message);
            return 201;
        }
        if ("attachments".equals(path[3])) {
            answer.put("value", addAttachment(conversation, user, form));
            return 201;
        }
        if ("resolution".equals(path[3])) {
            if (!"RESOLUTION_REQUESTED".equals(conversation.getString("state"))) {
                return 409;
            }
            boolean accepted = Boolean.parseBoolean(form.get("accepted"));
            conversation.put("state", accepted ? "RESOLUTION_ACCEPTED" : "RESOLUTION_REJECTED").put("seq", ++sequence);
            answer.put("value", conversation);
            return 200;
        }
        if ("customer-survey".equals(path[3])) {
            int rating = Integer.parseInt(form.get("rating"));
            if (rating < ("true".equals(form.get("default")) ? 0 : 1) || rating > 5) {
                return 400;
            }
            conversation.put("csatRating", rating).put("csatFeedback", form.getOrDefault("feedback", ""))
                    .put("csatState", "SUBMITTED_SYNCED").put("seq", ++sequence);
            answer.put("value", conversation);
            return 200;
        }
        return 404;
    }

    private JSONObject addMessage(JSONObject conversation, String text, JSONObject author, String type)
            throws JSONException {
        long now = Instant.now().toEpochMilli() + clockSkewSeconds * 1000;
        List<JSONObject> list = messages.get(conversation.getLong("issueId"));
        JSONObject message = new JSONObject().put("serverId", conversation.getString("issueId") + "-" + (list.size() + 1))
                .put("body", text).put("author", author).put("type", type)
                .put("createdAt", iso(now)).put("epochCreatedAt", now).put("seq", ++sequence);
        list.add(message);
        conversation.put("updatedAt", iso(now)).put("seq", sequence);
        if (!"agent".equals(author.getString("role"))) {
            conversation.put("lastUserActivityTime", now);
        }
        return message;
    }

    /**
     * The user's screenshot message: the file (attachment_name, base64 attachment) is held with it; the
     * screenshot request that it answers (refers_id, its server id) is answered.
     */
    private JSONObject addAttachment(JSONObject conversation, JSONObject user, Map<String, String> form) throws JSONException {
        JSONObject message = addMessage(conversation, form.get("attachment_name"), author(user), "screenshot").put("attachment",
                new JSONObject().put("fileName", form.get("attachment_name"))
                        .put("size", java.util.Base64.getDecoder().decode(form.get("attachment")).length));
        for (JSONObject request : messages.get(conversation.getLong("issueId"))) {
            if (request.getString("serverId").equals(form.get("refers_id"))) {
                request.put("seq", sequence).getJSONObject("payload").put("answered", true);
            }
        }
        return message;
    }

    private static JSONObject author(JSONObject user) throws JSONException {
        return new JSONObject().put("name", user.optString("name")).put("id", user.getString("id")).put("role", "user");
    }

    /** The server's timestamp format: UTC with milliseconds. */
    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
