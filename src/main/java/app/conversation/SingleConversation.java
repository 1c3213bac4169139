/*
 * Controller for one conversation, held in a single field that loadConversations fills with the
 * first result from the loader's store. markCurrentSelected, mergeConversations, setView and
 * loadConversations' binding step use that field without a null check. So it must be loaded or
 * assigned first. Unlike the history controller, whether replies are allowed comes from
 * helper.canReply.
 */
package app.conversation;

import async.AsyncExecutor;
import dispatch.TaskDispatcher;
import entity.ConversationUser;
import loading.ConversationLoader;
import loading.SingleLoader;
import app.model.ChatItem;
import platform.AppConfig;
import platform.TitleResult;
import ui.ConversationView;

import java.util.Collections;
import java.util.List;

public class SingleConversation extends ConversationBase {

    /**
     * Null until loadConversations runs.
     */
    public ConversationUser conversation;

    public SingleConversation(AppConfig provider,
                              TaskDispatcher dispatcher,
                              AsyncExecutor executor,
                              SingleLoader loader,
                              ConversationSender helper) {
        super(provider, dispatcher, executor, loader, helper);
    }

    @Override
    public ConversationUser getCurrentConversation() {
        return conversation;
    }

    @Override
    public List<ConversationUser> getConversations() {
        // Returns an immutable one-element list, which holds null before loading.
        return Collections.singletonList(conversation);
    }

    @Override
    public TitleResult getTitleResult() {
        // resolveTitle returns null when nothing is loaded.
        return resolveTitle(conversation);
    }

    @Override
    public ViewType getViewType() {
        return ViewType.SINGLE;
    }

    @Override
    public synchronized void loadConversations() {
        ConversationLoader loader = this.loader;
        List<ConversationUser> list = loader.store.query(null, null, loader.queryOptions);
        loader.postProcess(list);
        // An empty query result throws here, and any results after the first are ignored.
        conversation = list.get(0);
        conversation.loadState = executor.defaultState;
        for (ChatItem item : conversation.items) {
            item.bind(dispatcher, provider);
        }
    }

    @Override
    public void markCurrentSelected() {
        helper.setSelected(conversation, true);
    }

    @Override
    public void mergeConversations(List<ConversationUser> others) {
        // Only items whose conversation id matches the held one are prepended, and other
        // conversations are dropped. Because addConversation does nothing, this controller never
        // takes on a second conversation.
        for (int i = 0, size = others.size(); i < size; i++) {
            ConversationUser other = others.get(i);
            if (conversation.conversationId.equals(other.conversationId)) {
                conversation.items.addAll(0, other.items);
            }
        }
    }

    @Override
    public void setView(ConversationView view) {
        ConversationUser conversation = this.conversation;
        conversation.items.observer = view;
        conversation.refreshView();
    }

    @Override
    public boolean isReplyEnabled() {
        return helper.canReply(conversation);
    }

    @Override
    public void addConversation(ConversationUser conversation) {
        // no-op
    }

}
