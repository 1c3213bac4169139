/*
 * Handles a tap on the send button. It reads the reply field and, for non-blank text, starts a
 * pre-issue, sends a plain message, or checks the text against the input a bot message asked for
 * and submits it. Sending and submitting run as tasks on the controller's domain worker. The
 * presenter must be a ChatScreen and the controller's view a ComposerView, because both are cast
 * without a check.
 */
package app.ui;

import android.view.View;

import app.util.TextAndViewUtils;
import com.helpshift.util.LogUtil;

import java.text.ParseException;
import java.util.regex.Pattern;

import app.model.ChatItem;
import app.model.InputMessage;
import e8.MessageInput;
import conversation.Conversation;
import i8.SessionState;
import app.conversation2.ConversationController;
import app.conversation2.SubmitTask;
import app.conversation2.SendMessageTask;
import app.time.TimeUtils;

public class SendClickListener implements View.OnClickListener {

    public final ComposerView host;

    public SendClickListener(ComposerView host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        ChatPresenter action = host.presenter;

        if (action != null) {
            ChatScreen chatScreen = (ChatScreen) action;
            ConversationController controller = chatScreen.controller;
            String text = ((ComposerView) controller.view).replyField.getText().toString();
            if (!TextAndViewUtils.isBlank(text)) {
                // The session is marked replied and onUserReply runs before any length or format
                // check, so both happen even when the reply is then rejected.
                SessionState session = controller.session;
                boolean valid = true;
                session.setReplied(true);
                String message = text.trim();
                controller.onUserReply();
                Conversation conversation = controller.conversationStore.getActiveConversation();
                if (!controller.conversationInspector.isIssue(conversation)) {
                    // Only non-issue conversations get the length check. With a minimum of 5, a
                    // reply of " hi " trims to 2 characters and shows input error 1 instead of
                    // being sent.
                    if (android.text.TextUtils.getTrimmedLength(message) < controller.config.getMinimumMessageLength()) {
                        ((ComposerView) controller.view).showInputError(1);
                        return;
                    }
                    // When there is no issue id yet, the reply is shown locally and used to create
                    // the pre-issue, and nothing else is sent.
                    if (TextAndViewUtils.isBlank(conversation.issueId)) {
                        controller.prepareForReply();
                        LogUtil.debug("Helpshift_ConvsatnlVM",
                                "Trigger preissue creation via Conversational flow", null, null);
                        Conversation activeConversation = controller.conversationStore.getActiveConversation();
                        controller.showUserMessage(activeConversation, message, null);
                        controller.createPreIssue(activeConversation, message, null);
                        return;
                    }
                }
                // Outside bot control, or when the last message asks for no input, the text goes
                // out as a plain SendMessageTask.
                if (!controller.botControlActive) {
                    controller.prepareForReply();
                    controller.domain.worker.wrap(new SendMessageTask(controller, message)).execute();
                } else {
                    ChatItem lastMessage = controller.lastMessage;
                    if (!(lastMessage instanceof InputMessage)) {
                        controller.prepareForReply();
                        controller.domain.worker.wrap(new SendMessageTask(controller, message)).execute();
                    } else {
                        InputMessage inputMessage = (InputMessage) lastMessage;
                        MessageInput input = inputMessage.input;
                        // Validate the reply against the kind of input the message asks for
                        int inputType = input.inputType;
                        // Input type 2 is checked as an email, 3 as a number and 4 as a date; any
                        // other type counts as valid.
                        if (inputType != 2) {
                            if (inputType != 3) {
                                if (inputType == 4) {
                                    try {
                                        TimeUtils.getDateFormat("EEEE, MMMM dd, yyyy",
                                                input.platform.localeProvider.getLocale()).parse(message.trim());
                                    } catch (ParseException e) {
                                        valid = false;
                                    }
                                }
                            } else if (!TextAndViewUtils.isBlank(message)) {
                                // The number pattern is compiled once and cached in a static
                                // field. It accepts an optional leading plus, Unicode digits and
                                // at most one dot-separated fraction, so "+12.5" passes while
                                // "-3", "1,000" and "1." fail.
                                if (TextAndViewUtils.numberPattern == null) {
                                    TextAndViewUtils.numberPattern =
                                            Pattern.compile("^[+]?\\p{N}+(\\.\\p{N}+)?$");
                                }
                                valid = TextAndViewUtils.numberPattern.matcher(message).matches();
                            } else {
                                valid = false;
                            }
                        } else {
                            valid = TextAndViewUtils.isEmail(message);
                        }
                        // A rejected reply shows the error for its input type and is not sent. An
                        // accepted reply goes through SubmitTask together with the InputMessage it
                        // answers.
                        if (!valid) {
                            ((ComposerView) controller.view).showInputError(input.inputType);
                        } else {
                            ((ComposerView) controller.view).refresh();
                            controller.onInputAccepted();
                            controller.prepareForReply();
                            controller.domain.worker.wrap(new SubmitTask(controller, message, inputMessage))
                                    .execute();
                        }
                    }
                }
            }
        }
    }
}
