/*
 * Keeps the open chat's message list and the state around it in step. The constructor makes the
 * controller the ConversationModel's listener, so each insert reaches notifyItemRangeInserted.
 * That method runs onUpdated to recompute the last row, bot control, the date reply field and the
 * picker sheet, and only then tells the adapter. bind must run before anything that uses the
 * manager or the dispatchers, and it needs sender to be set already. updateReplyState changes
 * inputState at once and posts the renderer update to the UI thread. showUserMessage leaves the
 * first message in pendingMessage, and createPreIssue takes it from there and sends it in the
 * background.
 */
package app.conversation2;

import app.conversation.ConversationRenderer;
import app.csat.CsatState;
import entity.ConversationUser;
import messages.ConversationMessage;
import app.model.ChatItem;
import app.ui.ChatAdapter;
import java.util.ArrayList;
import ui.ReplyWidget;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import app.conversation.ConversationSender;
import app.model.Author;
import app.model.UserMessage;
import app.time.TimeUtils;
import app.ui.ComposerView;
import chat.adapter.ConversationCallbacks;
import com.helpshift.common.exception.RootAPIException;
import conversation.Conversation;
import dispatch.TaskDispatcher;
import domain.Domain;
import form.ObservableFlag;
import i8.SessionState;
import manager.ConversationManager;
import settings.SdkConfig;

/**
 * The one controller behind the open chat (app.ui.ConversationController and manager.ConversationController
 * point here): listens to its ConversationModel and tells the list adapter what changed.
 */
public class ConversationController implements ConversationListener, ConversationCallbacks, ConversationHost,
        chat.adapter.ConversationCallback {

    public final ConversationModel conversation;
    public ChatAdapter adapterHandle;
    public ConversationRenderer renderer;
    // the reply field: whether the user may type
    public final ReplyWidget inputState = new ReplyWidget();
    /**
     * Set and cleared only by onAgentPresent and onAgentAbsent in this class.
     */
    public boolean agentPresent;
    /**
     * The newest row as of the last onUpdated, or null for an empty list. notifyItemRangeChanged
     * and clear do not recompute it.
     */
    public ChatItem lastMessage;
    /**
     * Holds the timestamp passed to setLastRead for read receipts.
     */
    public long lastReadTimestamp;
    public ConversationMessage agentMessage;
    /**
     * Starts at NONE and changes only through showCsat. shouldShowCsat reads the given user's own
     * csatState, not this field.
     */
    public CsatState csatState = CsatState.NONE;

    // the composer (a ComposerView) and the chat session
    public Object view;
    public SessionState session;
    public ConversationSender sender;
    /**
     * bind copies sender here, so this stays null until bind runs.
     */
    public ConversationSender conversationSender;
    // the user's conversations, under the names of their roles
    public ConversationManager conversationManager;
    /**
     * bind points this field, conversationManager and the three fields after this one at the same
     * manager.
     */
    public ConversationManager conversationStore;
    public ConversationManager conversationInspector;
    public ConversationManager conversationProvider;
    public ConversationManager userStore;
    public SdkConfig config;
    public platform.AppConfig appConfig;
    public Domain domain;
    public TaskDispatcher taskDispatcher;
    /**
     * bind sets taskDispatcher and dispatcher to the manager's domain dispatcher. Both stay null
     * until then, so updateReplyState, refreshView and handleError need bind to have run.
     */
    public TaskDispatcher dispatcher;
    // the view-model of the current conversation (its options and replies)
    public viewmodel.ConversationViewModel viewModel;
    // the same view-model as the picker reads its options from it
    public viewmodel.ConversationViewModel optionsModel;
    public final ObservableFlag sendEnabled = new ObservableFlag();
    // a bot leads the conversation (its input requests take the replies)
    public boolean botControlActive;
    public boolean retryEnabled = true;
    /**
     * Mirrors the last value given to updateReplyState.
     */
    public boolean inputEnabled = true;
    public boolean inputDisabled;
    // the message that showUserMessage showed, which createPreIssue sends
    public UserMessage pendingMessage;
    // the server id of the bot's question that the picker sheet shows
    public String pickerQuestionId;
    // the agent's screenshot request that the next picked file answers, and the picked file's kind (1 a screenshot)
    public String refersId;
    public int attachmentType;
    // the fragment that holds the chat: it opens the attachment picker
    public app.conversation.ChatFragmentHost supportController;

    /**
     * Gives the model an empty list if it has none, so onUpdated, clear and getMessageIdMap can
     * iterate without null checks. It then takes the model's listener slot, replacing any listener
     * that was there.
     */
    public ConversationController(ConversationModel conversation) {
        this.conversation = conversation;
        if (conversation.messages == null) {
            conversation.messages = new ArrayList<>();
        }
        conversation.listener = this;
    }

    /**
     * onUpdated runs before the adapter is told, so lastMessage, botControlActive and the picker
     * are current when the new rows bind. With no adapter yet, the state still updates.
     */
    public void notifyItemRangeInserted(int start, int count) {
        onUpdated();
        if (adapterHandle != null) {
            adapterHandle.notifyItemRangeInserted(start, count);
        }
    }

    /**
     * A changed row only reaches the adapter; the last-row state is not recomputed here.
     */
    public void notifyItemRangeChanged(int start, int count) {
        if (adapterHandle != null) {
            adapterHandle.notifyItemRangeChanged(start, count);
        }
    }

    // a rating is asked for once per conversation
    public boolean shouldShowCsat(ConversationUser conversation) {
        // The parameter hides the field of the same name, so this reads the given user's
        // csatState, not this controller's model or its csatState field.
        return conversation.csatState == CsatState.NONE;
    }

    public void setResolutionRejected(ConversationUser conversation, boolean rejected) {
        conversation.resolutionRejected = rejected;
    }

    public void notifyInputStateChanged() {
        // With no renderer attached, the new input state is not copied anywhere; the next call
        // after a renderer is set copies it.
        if (renderer != null) {
            renderer.inputEnabled = inputState.enabled;
        }
    }

    public void onAgentPresent() {
        agentPresent = true;
    }

    public void onAgentAbsent() {
        agentPresent = false;
    }

    // the list changed: remember its last row
    public void onUpdated() {
        // An empty list leaves lastMessage null. Bot control and the date mode then turn off, and
        // an open picker sheet is hidden by the else branch below.
        int size = conversation.messages.size();
        lastMessage = size == 0 ? null : conversation.messages.get(size - 1);
        // the bot leads while its input request is the last message
        botControlActive = lastMessage instanceof model.InputRequest;
        // a date input is answered in the date picker
        boolean date = lastMessage instanceof app.model.InputMessage
                && ((app.model.InputMessage) lastMessage).input.inputType == 4;
        // For the date case the reply field stops taking focus and a tap goes to
        // DateClickListener. Any other last row restores focus and removes the listener.
        if (view instanceof ComposerView) {
            ((ComposerView) view).replyField.setFocusable(!date);
            ((ComposerView) view).replyField.setOnClickListener(date ? new app.ui.DateClickListener((ComposerView) view) : null);
        }
        // the bot's question for the picker opens the picker sheet; another last row closes it
        if (lastMessage instanceof app.model.OptionsMessage && ((app.model.OptionsMessage) lastMessage).payload.picker) {
            // another question gets a sheet of its own (PickerSheetOpener keeps the options of a sheet it reuses)
            if (!java.util.Objects.equals(lastMessage.serverId, pickerQuestionId)) {
                // The id is recorded and the old sheet is hidden before PickerSheetOpener runs, so
                // a new question never reuses the previous sheet. Objects.equals treats two null
                // ids as the same question, so no hide runs between them.
                pickerQuestionId = lastMessage.serverId;
                new HidePickerTask(this).execute();
            }
            // This runs on every update while such a question is the last row, not only when it
            // first arrives.
            new PickerSheetOpener(this, (app.model.OptionsMessage) lastMessage).execute();
            new ShowAgentPickerTask(this).execute();
        } else if (renderer instanceof app.ui.ConversationalRenderer && ((app.ui.ConversationalRenderer) renderer).bottomSheet != null) {
            // The sheet is hidden only when the renderer is a ConversationalRenderer with a sheet
            // open, so other renderers are left alone.
            new HidePickerTask(this).execute();
        }
    }

    @Override
    public void refresh() {
        if (adapterHandle != null) {
            adapterHandle.refresh();
        }
    }

    @Override
    public void clear() {
        // Empties the model's list in place, then redraws. lastMessage keeps its old value until
        // the next onUpdated.
        conversation.messages.clear();
        refresh();
    }

    @Override
    public void setLastRead(long lastMessageTimestampForReadReceipt) {
        lastReadTimestamp = lastMessageTimestampForReadReceipt;
    }

    @Override
    public void showAgent(ConversationMessage agentMessagePayload) {
        agentMessage = agentMessagePayload;
    }

    @Override
    public void hide() {
        agentMessage = null;
    }

    @Override
    public void showCsat(CsatState state) {
        csatState = state;
    }

    @Override
    public void setMessages(ArrayList response) {
        conversation.setMessages(response, false);
    }

    /** Joins the chat to the SDK's conversations and settings. */
    public void bind(ConversationManager manager, SdkConfig settings) {
        // Every manager role points at the one manager passed in.
        conversationManager = manager;
        conversationStore = manager;
        conversationInspector = manager;
        conversationProvider = manager;
        userStore = manager;
        // sender must be set before bind: it is copied here and written to a few lines below, so a
        // null sender throws.
        conversationSender = sender;
        config = settings;
        domain = manager.domain;
        // manager.domain must be non-null, and both dispatcher fields take its dispatcher.
        taskDispatcher = manager.domain.dispatcher;
        dispatcher = taskDispatcher;
        sender.messageStore = manager;
        sender.platform = manager.platform;
        // From here on the manager reports conversation changes to this controller, replacing any
        // listener it held.
        manager.conversationListener = this;
    }

    /** A tap on the agent's file: start (true) downloads it, a downloaded one opens. */
    public void downloadAttachment(boolean start, app.model.AttachmentMessage message) {
        // With start true, the row is marked DOWNLOADING before the download begins, so the
        // refresh inside download shows that state. With start false, nothing happens unless the
        // file is already DOWNLOADED.
        if (start) {
            message.setState(app.model.AttachmentMessage.State.DOWNLOADING);
            download(message, new app.download.DownloadRequest(message.url, message.fileName, message.contentType,
                    message.isSecure));
        } else if (message.downloadState == app.model.AttachmentMessage.DownloadState.DOWNLOADED) {
            openAttachment(message.getFilePath(), message.contentType);
        }
    }

    // the message's file downloads into the app's storage; its row shows the download, then the file
    public void download(ChatItem message, app.download.DownloadRequest request) {
        // The refresh comes first so the row shows its new state while the download runs. The
        // callback receives the message so it can update that row.
        refresh();
        ((app.platform.AttachmentDownloader) conversationManager.platform.getDownloader()).startDownload(request,
                app.download.Downloader.StorageType.INTERNAL_ONLY,
                new app.request.DownloadOptions(null, conversationManager.platform, request.url),
                new app.model.AttachmentDownloadCallback(message));
    }

    /** Opens a downloaded file (of its content type) in another app, or tells the user why it cannot. */
    public void openAttachment(String filePath, String contentType) {
        // renderer must be set and its navigator must be a ChatNavigator, or this throws. A null
        // file from FileHelper shows FILE_NOT_FOUND on the navigator's root view instead of
        // launching.
        ui.ChatNavigator navigator = (ui.ChatNavigator) renderer.navigator;
        java.io.File file = files.FileHelper.getFile(filePath);
        if (file == null) {
            util.ErrorNotifier.show(com.helpshift.common.exception.AttachmentError.FILE_NOT_FOUND, navigator.rootView);
        } else {
            navigator.launchAttachment(files.FileHelper.getContentUri(navigator.context, file, file.getName()), file);
        }
    }

    // the reply field is emptied for the next reply
    public void prepareForReply() {
        if (view instanceof ComposerView) {
            ((ComposerView) view).replyField.setText("");
        }
    }

    public void onUserReply() {
        inputDisabled = false;
    }

    public void onInputAccepted() {
        botControlActive = false;
    }

    public void updateReplyState(boolean enabled) {
        inputEnabled = enabled;
        inputState.setEnabled(enabled);
        // The field and the widget change at once on the caller's thread. Only the renderer copy
        // is posted to the UI thread, because notifyInputStateChanged touches the renderer.
        taskDispatcher.runOnUi(this::notifyInputStateChanged);
    }

    /** Shows the user's first message at once (SENDING) and stores it. */
    public void showUserMessage(Conversation conversation, String text, List<String> options) {
        // TimeUtils supplies the new message's id as first and its timestamp as second, both taken
        // from the sender's platform.
        com.helpshift.util.Pair<String, Long> now = TimeUtils.getIdAndTimestamp(sender.platform);
        pendingMessage = new UserMessage(text, now.first, now.second, new Author("mobile", "", Author.AuthorType.LOCAL_USER));
        // The conversation's local id is set before the insert, so the stored message already
        // carries it.
        pendingMessage.conversationLocalId = conversation.localId;
        conversationManager.insert(pendingMessage);
    }

    /** Files the conversation's first message in the background; a retried message goes again as itself. */
    public void createPreIssue(ConversationUser user, String text, List<String> options) {
        Conversation conversation = (Conversation) user;
        // pendingMessage is taken and cleared at once, so each shown message is sent only once. A
        // second call finds null and makes a new message.
        UserMessage message = pendingMessage;
        pendingMessage = null;
        if (message == null) {
            // With nothing pending, the message is shown and stored first, then taken back out of
            // pendingMessage the same way.
            showUserMessage(conversation, text, options);
            message = pendingMessage;
            pendingMessage = null;
        }
        // The lambda needs an effectively final copy, because message is reassigned above.
        UserMessage sent = message;
        // user must be a Conversation, as the cast above requires. The manager call runs off the
        // caller's thread on the domain's dispatcher.
        domain.dispatcher.runAsync(() -> conversationManager.createPreIssue(conversation, text, sent));
    }

    public app.conversation.ChatFragmentHost getSupportController() {
        return supportController;
    }

    public void refreshItems() {
        // Runs refresh on the caller's thread; refreshView posts it to the UI thread instead.
        refresh();
    }

    public void refreshView() {
        taskDispatcher.runOnUi(this::refresh);
    }

    /** A request of the chat failed: the reply box takes input again. */
    public static void handleError(ConversationController controller, RootAPIException error) {
        // Logs the failure, then re-enables the reply box through updateReplyState, which needs
        // the controller to be bound.
        com.helpshift.util.LogUtil.error("Helpshift_ConvsatnlVM", "Request failed", error);
        controller.updateReplyState(true);
    }

    // whether the chat screen shows it (the poll leaves the resolution UI to an open chat)
    public boolean visible;

    public boolean isVisible() {
        return visible;
    }

    // the messages on screen by their local id (as text), for the poll to pair them with its answers
    public Map<String, ChatItem> getMessageIdMap(ConversationUser user) {
        // Rows without a local id are left out, and the user argument is not consulted. Of two
        // rows with the same id, the later one wins. A localId of 42 becomes the key "42".
        Map<String, ChatItem> ids = new HashMap<>();
        for (ChatItem item : conversation.messages) {
            if (item.localId != null) {
                ids.put(String.valueOf(item.localId), item);
            }
        }
        return ids;
    }
}
