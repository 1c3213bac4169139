/*
 * Keeps the conversations shown in the history view as one ordered list, with the last entry as
 * the current one and older loaded conversations inserted at the front. Most methods synchronize
 * on the instance, so loading, merging and adding do not interleave with reads. getConversations
 * hands out a copy for callers to iterate. loadConversations must run before
 * getCurrentConversation, because the list starts empty.
 */
package app.conversation;

import async.AsyncExecutor;
import app.util.CollectionUtils;
import dispatch.TaskDispatcher;
import entity.ConversationUser;
import loading.ConversationLoader;
import loading.HistoryLoader;
import app.model.ChatItem;
import platform.AppConfig;
import platform.TitleResult;
import ui.ConversationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryConversation extends ConversationBase {

    /**
     * Oldest first and current last; loadConversations replaces it wholesale with the loader's
     * list object.
     */
    public List<ConversationUser> conversations = new ArrayList<>();

    public HistoryConversation(AppConfig provider,
                               TaskDispatcher dispatcher,
                               AsyncExecutor executor,
                               HistoryLoader loader,
                               ConversationSender helper) {
        super(provider, dispatcher, executor, loader, helper);
    }

    @Override
    public synchronized ConversationUser getCurrentConversation() {
        // An empty list gives index -1 and throws IndexOutOfBoundsException.
        return conversations.get(conversations.size() - 1);
    }

    @Override
    public synchronized List<ConversationUser> getConversations() {
        return new ArrayList<>(conversations);
    }

    @Override
    public synchronized TitleResult getTitleResult() {
        if (!CollectionUtils.isEmpty(conversations)) {
            // The title comes from the first, oldest conversation. resolveTitle may call the
            // repository while this lock is held.
            return resolveTitle(conversations.get(0));
        }
        return null;
    }

    @Override
    public ViewType getViewType() {
        return ViewType.HISTORY;
    }

    @Override
    public synchronized void loadConversations() {
        ConversationLoader loader = this.loader;
        List<ConversationUser> list = loader.store.query(null, null, loader.queryOptions);
        loader.postProcess(list);
        // The loader's own list is kept, so later adds and merges change that object.
        conversations = list;

        for (ConversationUser conversation : list) {
            conversation.loadState = executor.defaultState;
            helper.prepare(conversation);
            for (ChatItem item : conversation.items) {
                item.bind(dispatcher, provider);
            }
        }
    }

    @Override
    public synchronized void markCurrentSelected() {
        long id = getCurrentConversation().conversationId;
        for (ConversationUser conversation : conversations) {
            // id is unboxed to a long, then boxed again for equals, so values are compared: ids 5
            // and 5 match.
            boolean selected = conversation.conversationId.equals(id);
            helper.setSelected(conversation, selected);
        }
    }

    @Override
    public synchronized void addConversation(ConversationUser conversation) {
        // Appending makes the added conversation the new current one.
        conversation.owner = this;
        conversations.add(conversation);
    }

    @Override
    public synchronized void mergeConversations(List<ConversationUser> others) {
        HashMap<Long, ConversationUser> map = new HashMap<>();
        for (ConversationUser conversation : conversations) {
            map.put(conversation.conversationId, conversation);
        }

        int size = others.size();
        List<ConversationUser> conversations = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ConversationUser other = others.get(i);
            ConversationUser ref = map.get(other.conversationId);
            if (ref != null) {
                ref.items.addAll(0, other.items);
            } else {
                conversations.add(other);
            }
        }

        if (!CollectionUtils.isEmpty(conversations)) {
            this.conversations.addAll(0, conversations);
        }
    }

    @Override
    public synchronized void setView(ConversationView view) {
        // Only conversations present at this call get the view as observer; ones added later are
        // not attached here.
        for (ConversationUser conversation : conversations) {
            conversation.items.observer = view;
            conversation.refreshView();
        }
    }

    @Override
    public boolean isReplyEnabled() {
        return true;
    }
}
