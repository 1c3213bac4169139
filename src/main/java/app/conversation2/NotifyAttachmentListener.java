/*
 * Task that, when the holder's message source has a message with a non-blank body, posts a second
 * task to the UI dispatcher that hands the message to the listener's showAgent.
 */
package app.conversation2;

import app.util.TextAndViewUtils;

import messages.ConversationMessage;
import domain.Task;

public class NotifyAttachmentListener extends Task {

    public final FormViewModel holder;

    public NotifyAttachmentListener(FormViewModel holder) {
        this.holder = holder;
    }

    @Override
    public void execute() {
        ConversationMessage attachment = holder.messageSource.message;
        // Nothing is posted when there is no message or when its body is blank.
        if(attachment != null && !TextAndViewUtils.isBlank(attachment.body)){
            // The message is checked now but delivered later, when the UI dispatcher runs the
            // posted task.
            holder.uiDispatcher.post(new Task() {
                @Override
                public void execute() {
                    // A null listener at that later time skips delivery.
                    if(holder.listenerRef.get() != null){
                        holder.listenerRef.get().showAgent(attachment);
                    }
                }
            });
        }
    }
}
