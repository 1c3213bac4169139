/*
 * Handles a tap on an action card's action text. It walks from the adapter's listener down to the
 * conversation controller and looks up the card's conversation by local id. It then tells the
 * card's event dispatcher about the action and pushes an ACTION_CARD_CLICKED analytics event.
 * Last, it opens the card's phone number or URL with a VIEW intent. The adapter and message are
 * captured when the row is bound, so the click acts on the message bound at that time, and nothing
 * happens while the presenter has no callbacks.
 */
package chat.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import analytics.AnalyticsEvent;
import manager.ConversationManager;
import conversation.ConversationNavigator;
import data.ActionPayload;
import data.ActionType;
import conversation.Conversation;
import events.ActionClickEvent;
import events.ActionEventDispatcher;
import app.model.ActionCardMessage;
import app.conversation.ConversationRenderer;
import ui.ChatNavigator;
import app.ui.ChatPresenter;
import app.conversation2.ConversationController;
import util.ErrorNotifier;

import java.util.HashMap;
import java.util.Iterator;

public class ActionCardClickListener implements View.OnClickListener {

    public final AdminActionCardAdapter adapter;
    public final ActionCardMessage item;

    public ActionCardClickListener(AdminActionCardAdapter adapter, ActionCardMessage item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        BaseAdminMessageAdapter.MessageListener listener = adapter.listener;
        ActionCardMessage message = item;
        // The listener must be a ChatPresenter and its callbacks a ConversationController; any
        // other implementation makes these casts throw ClassCastException.
        ConversationCallbacks callbacks = ((ChatPresenter) listener).callbacks;
        if (callbacks != null) {
            ConversationRenderer renderer = ((ConversationController) callbacks).renderer;
            ConversationManager conversationManager = renderer.conversationManager;
            long localId = message.conversationLocalId;

            // Find the conversation this card belongs to
            Iterator<Conversation> iterator = conversationManager.getConversations().iterator();
            // Stays null when no conversation in the manager has a matching local id.
            Conversation conversation = null;
            while (iterator.hasNext()) {
                Conversation candidate = iterator.next();
                // The primitive localId is boxed to Long for equals, so a match needs
                // candidate.localId to be a Long with the same value.
                if (candidate.localId.equals(localId)) {
                    conversation = candidate;
                    break;
                }
            }

            ActionPayload payload = message.content.payload;
            ActionType type = payload.type;
            // CALL reads the phone_number parameter, LINK reads url, and any other type yields an
            // empty value; for example, a LINK card sends its url as the event value.
            String actionValue = type == ActionType.CALL
                    ? payload.params.get("phone_number")
                    : type == ActionType.LINK ? payload.params.get("url") : "";

            ActionEventDispatcher dispatcher = message.attachmentConfig.eventDispatcher;
            ActionType eventType = payload.type;
            // The event is only posted when a callback is registered, and it goes through the
            // dispatcher's handler rather than being called directly.
            if (dispatcher.callback != null) {
                dispatcher.handler.post(new ActionClickEvent(dispatcher, eventType, actionValue));
            }

            // The analytics payload pairs the conversation's issue id, the message id, the payload
            // identifier and the action type's value.
            HashMap<String, Object> map = new HashMap<>();
            map.put("issue_id", conversation.issueId);
            map.put("mid", message.messageId);
            map.put("", payload.identifier);
            map.put("type", payload.type.getValue());
            message.attachmentConfig.analytics.pushEvent(AnalyticsEvent.ACTION_CARD_CLICKED, map);

            ConversationNavigator navigator = renderer.navigator;
            ActionPayload actionPayload = message.content.payload;
            ActionType actionType = actionPayload.type;
            String uriString = "";
            if (actionType == ActionType.CALL) {
                // The phone number is used as it stands, with no scheme added here; appending a
                // null parameter to a StringBuilder gives the text null.
                uriString = new StringBuilder("")
                        .append(actionPayload.params.get("phone_number")).toString();
            } else if (actionType == ActionType.LINK) {
                uriString = actionPayload.params.get("url");
            }

            // Types other than CALL and LINK leave uriString empty, so the VIEW intent still gets
            // sent with an empty Uri.
            ChatNavigator chatNavigator = (ChatNavigator) navigator;
            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.putExtra("origin", "helpshift");
            // startActivity throws when no installed activity handles the intent; any exception
            // here shows the no-apps error on rootView instead of propagating.
            try {
                chatNavigator.context.startActivity(intent);
            } catch (Exception e) {
                ErrorNotifier.show(com.helpshift.common.exception.AttachmentError.NO_APPS_FOR_OPENING_ATTACHMENT,
                        chatNavigator.rootView);
            }
        }
    }
}
