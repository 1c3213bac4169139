/*
 * Shows the conversation model's messages in a RecyclerView by handing each row to one of nineteen
 * message adapters, built once. A row's view type is simply the index of its delegate in that
 * list. getItemViewType maps each item through delegateFor, onCreateViewHolder asks that delegate
 * for a holder, and onBindViewHolder binds the item with the delegate of the same type. Every
 * delegate shares the one listener passed in. The rows are read live from model.messages, so
 * changes to it show only after refresh or another notify call.
 */
package app.ui;

import android.content.Context;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import app.conversation2.ConversationModel;
import app.model.AgentNoticeItem;
import app.model.ActionCardMessage;
import app.model.ChatItem;
import app.model.OptionsMessage;
import app.model.CsatMessage;
import app.model.ReviewRequestMessage;
import app.model.SmartIntentMessage;
import app.model.DividerMessage;
import app.model.PublishIdMessage;
import app.model.RedactedMessage;
import app.model.SystemMessage;
import app.model.UserMessage;
import chat.adapter.AdminActionCardAdapter;
import chat.adapter.AdminCsatAdapter;
import chat.adapter.AdminMessageAdapter;
import chat.adapter.AdminReviewRequestAdapter;
import chat.adapter.OptionsAdapter;
import chat.adapter.SmartIntentUserAdapter;
import chat.adapter.AdminTimestampMessageAdapter;
import chat.adapter.BaseMessageAdapter;
import chat.adapter.ConversationDividerAdapter;
import chat.adapter.CsatUserResponseAdapter;
import chat.adapter.PublishIdAdapter;
import chat.adapter.RedactedMessageAdapter;
import chat.adapter.SystemMessageAdapter;
import chat.adapter.UserTextMessageAdapter;
import java.util.Arrays;
import java.util.List;

/**
 * The chat list's adapter over the model's messages: each row's view type is the index of the
 * chat/adapter delegate that makes and binds it.
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final ConversationModel model;
    public final List<BaseMessageAdapter> delegates;

    public ChatAdapter(Context context, ConversationModel model, ChatPresenter listener) {
        this.model = model;
        // This order fixes the numbers that delegateFor returns: 0 is user text, 1 admin text, 3
        // redacted and so on, so inserting or moving an entry shifts every later number.
        delegates = Arrays.asList(new UserTextMessageAdapter(context), new AdminMessageAdapter(context),
                new SystemMessageAdapter(context), new RedactedMessageAdapter(context),
                new ConversationDividerAdapter(context), new CsatUserResponseAdapter(context),
                new AdminTimestampMessageAdapter(context), new AdminCsatAdapter(context),
                new AdminReviewRequestAdapter(context), new SmartIntentUserAdapter(context),
                new OptionsAdapter(context), new AdminActionCardAdapter(context), new PublishIdAdapter(context),
                new chat.adapter.AdminSuggestionAdapter(context), new chat.adapter.AdminAttachmentAdapter(context),
                new chat.adapter.UserAttachmentAdapter(context), new chat.adapter.AdminImageAdapter(context),
                new chat.adapter.ScreenshotMessageAdapter(context), new chat.adapter.AdminScreenshotRequestAdapter(context));
        // All delegates share one listener, so clicks from every kind of row reach the same
        // ChatPresenter.
        for (BaseMessageAdapter delegate : delegates) {
            delegate.listener = listener;
        }
    }

    // the index of the delegate that shows item
    public int delegateFor(ChatItem item) {
        // The tests run in order and the first match wins, so for an item that matches two tests
        // the earlier one decides.
        if (item instanceof RedactedMessage) {
            return 3;
        } else if (item instanceof DividerMessage) {
            return 4;
        } else if (item instanceof PublishIdMessage) {
            return 12;
        } else if (item instanceof AgentNoticeItem) {
            return 6;
        } else if (item instanceof SystemMessage) {
            return 2;
        } else if (item instanceof UserMessage && ((UserMessage) item).rating > 0) {
            return 5;
        } else if (item instanceof CsatMessage) {
            return 7;
        } else if (item instanceof ReviewRequestMessage) {
            return 8;
        } else if (item instanceof SmartIntentMessage) {
            return 9;
        } else if (item instanceof OptionsMessage && !((OptionsMessage) item).payload.picker) {
            return 10;
        } else if (item instanceof ActionCardMessage) {
            return 11;
        } else if (item instanceof app.model.AdminSuggestionMessage) {
            return 13;
        } else if (item instanceof app.model.ScreenshotMessage) {
            return 17;
        } else if (item instanceof app.model.ScreenshotRequestMessage) {
            return 18;
        } else if (item instanceof app.model.AttachmentMessage) {
            // Attachments split by sender: the agent's go to AdminAttachmentAdapter at 14, the
            // user's to UserAttachmentAdapter at 15.
            return item.fromAgent ? 14 : 15;
        } else if (item instanceof app.model.ImageMessage) {
            return 16;
        }
        // Anything else is a plain text row: 1 (AdminMessageAdapter) when fromAgent is true, else
        // 0 (UserTextMessageAdapter).
        return item.fromAgent ? 1 : 0;
    }

    public void refresh() {
        // notifyDataSetChanged reports no inserted range, so the scroll-to-newest observer that
        // ChatScreen registers does not run on refresh.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return delegateFor(model.messages.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegates.get(viewType).createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the item now at position; it matches the holder's
        // delegate as long as the item has not changed kind since the holder was made.
        delegates.get(getItemViewType(position)).bindViewHolder(holder, model.messages.get(position));
    }

    @Override
    public int getItemCount() {
        // Read live from model.messages, so the list must not change without a notify call, or
        // RecyclerView's count and rows disagree.
        return model.messages.size();
    }
}
