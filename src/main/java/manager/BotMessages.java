/*
 * Turns a stored message's JSON payload into the specific chat row that its "kind" names, and
 * reads smart-intent offers out of it. ConversationManager.Dao calls kind() for every stored row
 * that is not redacted, so the payload decides how a row shows after every reload. A message with
 * no payload or an unknown kind shows as it is. Each case takes the shared fields from the message
 * and the rest from the payload: keys read with getString, getInt or getJSONArray are required and
 * throw JSONException when missing, while opt keys fall back to defaults. smartIntent() reads the
 * smart_intent kind, which kind() passes through untouched.
 */
package manager;

import android.content.Context;
import app.csat.CsatInfo;
import app.model.ActionCardMessage;
import app.model.AttachmentMessage;
import app.model.ImageMessage;
import app.model.AdminSuggestionMessage;
import app.model.ChatItem;
import app.model.CsatMessage;
import app.model.InputMessage;
import app.model.MessageWithStatus;
import app.model.OptionsMessage;
import app.model.ReviewRequestMessage;
import app.model.ScreenshotMessage;
import app.model.ScreenshotRequestMessage;
import app.model.SmartIntentMessage;
import data.ActionType;
import input.OptionSet;
import intent.SmartIntentTree;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The agent's and the bot's messages that are more than text: the backend sends what each carries as
 * its "payload" ("kind" and the kind's fields), which a stored message keeps; the chat shows the kind.
 */
public final class BotMessages {

    private BotMessages() {
    }

    /** The row that shows message: its kind made from its payload, or message itself. */
    public static ChatItem kind(MessageWithStatus message) throws JSONException {
        // A plain message, including every row that ConversationManager builds without a payload,
        // is returned as it is.
        if (message.payload == null) {
            return message;
        }
        // The payload is stored as JSON text, so it is parsed on every call; malformed text or a
        // missing "kind" throws JSONException to the caller.
        JSONObject payload = new JSONObject(message.payload);
        ChatItem item;
        switch (payload.getString("kind")) {
            case "input":
                InputMessage input = new InputMessage(message.serverId, message.body, message.timestamp, message.sender);
                // inputType is required and must be an integer.
                input.input.inputType = payload.getInt("inputType");
                item = input;
                break;
            case "options":
                OptionsMessage options = new OptionsMessage(message.serverId, message.body, message.timestamp, message.sender);
                // required falls back to false and skipLabel to "Skip" when the payload omits
                // them.
                options.payload.required = payload.optBoolean("required");
                options.payload.skipLabel = payload.optString("skipLabel", "Skip");
                // The message body serves as both the header and the title of the option list.
                options.payload.headerText = message.body;
                options.payload.title = message.body;
                options.payload.picker = payload.optBoolean("picker");
                // The options array is required; each entry becomes one option, in array order.
                for (String option : strings(payload.getJSONArray("options"))) {
                    options.payload.options.add(new OptionSet.Option(option));
                }
                item = options;
                break;
            case "screenshot_request":
                ScreenshotRequestMessage request = new ScreenshotRequestMessage(message.serverId, message.body,
                        message.timestamp, message.sender);
                // The request refers to its own server id.
                request.referenceId = message.serverId;
                // The payload's "answered" flag marks whether a screenshot was already attached,
                // and defaults to false.
                request.hasAttachment = payload.optBoolean("answered");
                request.attachmentConfig = com.helpshift.support.Support.attachmentConfig;
                item = request;
                break;
            case "action_card":
                ActionCardMessage card = new ActionCardMessage(message.serverId, message.timestamp, message.sender);
                card.content.title = message.body;
                // Every card built here is a link: label and url are required, and identifier
                // falls back to empty text.
                card.content.payload.type = ActionType.LINK;
                card.content.payload.label = payload.getString("label");
                card.content.payload.identifier = payload.optString("identifier");
                // The url goes into the card's params map under the key "url".
                card.content.payload.params.put("url", payload.getString("url"));
                card.messageId = message.serverId;
                card.attachmentConfig = com.helpshift.support.Support.attachmentConfig;
                item = card;
                break;
            case "bot_csat":
                CsatMessage csat = new CsatMessage(message.serverId, message.body, message.timestamp, message.sender);
                csat.id = message.serverId;
                for (String option : strings(payload.getJSONArray("options"))) {
                    csat.info.options.add(new CsatInfo.CsatOption(option));
                }
                csat.info.feedbackText = payload.optString("feedbackText");
                csat.info.newConversationText = payload.optString("newConversationText");
                // The offer to start a new conversation is always shown for this kind, whatever
                // the payload says.
                csat.info.showNewConversation = true;
                item = csat;
                break;
            case "smart_intent_reply":
                // The option texts, in array order, become the reply's list.
                SmartIntentMessage reply = new SmartIntentMessage(java.util.Arrays.asList(
                        strings(payload.getJSONArray("options"))), message.body, message.timestamp, message.sender);
                reply.setStatus(message.status);
                reply.serverId = message.serverId;
                // The reply keeps the original payload text, status and server id that the shared
                // copy below does not set.
                reply.payload = message.payload;
                item = reply;
                break;
            case "attachment":
                AttachmentMessage attachment = new AttachmentMessage(message.serverId, payload.getString("fileName"),
                        message.timestamp, message.sender, AttachmentMessage.State.DOWNLOAD_NOT_STARTED);
                attachment.contentType = payload.optString("contentType");
                attachment.url = payload.getString("url");
                attachment.size = payload.optLong("size");
                attachment.platform = com.helpshift.support.Support.platform;
                // ConversationManager.Dao.saveFilePath writes filePath after a download; without
                // it the value is null and the state stays DOWNLOAD_NOT_STARTED.
                attachment.filePath = payload.optString("filePath", null);
                if (attachment.filePath != null) {
                    // the agent's file is downloaded, the user's is there to open
                    attachment.setState(message.fromAgent ? AttachmentMessage.State.DOWNLOADED : AttachmentMessage.State.SENT);
                }
                item = attachment;
                break;
            case "image":
                ImageMessage image = new ImageMessage(message.serverId, payload.getString("url"), message.timestamp,
                        message.sender);
                image.size = payload.optLong("size");
                // A filePath written after a download marks the image as downloaded; otherwise the
                // status the constructor gave stays.
                image.filePath = payload.optString("filePath", null);
                if (image.filePath != null) {
                    image.status = ImageMessage.ImageState.IMAGE_DOWNLOADED;
                }
                item = image;
                break;
            case "screenshot":
                // filePath is required here; ConversationManager writes it into every screenshot
                // row it creates.
                ScreenshotMessage screenshot = new ScreenshotMessage(message.serverId, payload.getString("filePath"),
                        message.timestamp, message.sender);
                // The state takes the name of the message status, for example SENT to State.SENT;
                // a status name that State lacks makes valueOf throw IllegalArgumentException.
                screenshot.setState(app.model.AttachmentMessage.State.valueOf(message.status.name()));
                screenshot.messageId = message.serverId;
                item = screenshot;
                break;
            case "review_request":
                ReviewRequestMessage review = new ReviewRequestMessage(message.serverId, message.timestamp, message.sender);
                // once the user reviewed (ReviewPrompt's review_state 1), the request keeps its button hidden
                review.buttonHidden = com.helpshift.support.Support.application.getSharedPreferences("hs_review", Context.MODE_PRIVATE)
                        .getInt("review_state", 0) == 1;
                item = review;
                break;
            case "faq_suggestions":
                AdminSuggestionMessage suggestions = new AdminSuggestionMessage(message.serverId, message.body,
                        message.timestamp, message.sender);
                JSONArray faqs = payload.getJSONArray("faqs");
                for (int i = 0; i < faqs.length(); i++) {
                    JSONObject faq = faqs.getJSONObject(i);
                    // Each FAQ needs a title and a publishId; the language falls back to "en".
                    suggestions.suggestions.add(new AdminSuggestionMessage.AdminSuggestion(faq.getString("title"),
                            faq.getString("publishId"), faq.optString("language", "en")));
                }
                suggestions.source = "conversation";
                item = suggestions;
                break;
            default:
                return message;
        }
        // Some constructors take no body, and none take createdAt or localId, so every built row
        // gets these three from the message here.
        item.body = message.body;
        item.createdAt = message.createdAt;
        item.localId = message.localId;
        return item;
    }

    /** The smart intent that message offers, or null. */
    public static SmartIntentTree smartIntent(ChatItem message) throws JSONException {
        // Anything that is not a MessageWithStatus, or has no payload, offers no intent.
        if (!(message instanceof MessageWithStatus) || ((MessageWithStatus) message).payload == null) {
            return null;
        }
        JSONObject payload = new JSONObject(((MessageWithStatus) message).payload);
        // Only the smart_intent kind qualifies; a payload without "kind" throws JSONException
        // here.
        if (!"smart_intent".equals(payload.getString("kind"))) {
            return null;
        }
        SmartIntentTree tree = new SmartIntentTree();
        tree.title = message.body;
        for (String option : strings(payload.getJSONArray("options"))) {
            tree.options.add(new SmartIntentTree.Option(option));
        }
        return tree;
    }

    public static String[] strings(JSONArray array) throws JSONException {
        // Copies the array in order, each entry through getString; an empty array gives an empty
        // result.
        String[] strings = new String[array.length()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = array.getString(i);
        }
        return strings;
    }
}
