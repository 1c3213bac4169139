/*
 * Opens a suggested question when its row is tapped. onClick reads the publish id and language
 * from the suggestion and the source from the message, and writes them into the flow controller's
 * shared arguments. It then copies those arguments into a new Bundle with one extra flag, and
 * replaces the flow fragment container with a QuestionFragment built from that copy. Nothing
 * happens when the presenter has no screen.
 */
package chat.adapter;

import android.os.Bundle;
import android.view.View;

import com.helpshift.R;

import app.controller.FlowController;
import app.faq.QuestionFragment;
import app.model.AdminSuggestionMessage;
import app.navigation.FragmentUtils;
import app.ui.ChatPresenter;
import app.ui.ChatScreen;
import app.ui.QuestionSelectListener;
import device.DeviceInfo;

public class QuestionClickListener implements View.OnClickListener {
    public final AdminSuggestionAdapter owner;
    public final AdminSuggestionMessage question;
    public final AdminSuggestionMessage.AdminSuggestion questionData;

    public QuestionClickListener(AdminSuggestionAdapter owner, AdminSuggestionMessage question, AdminSuggestionMessage.AdminSuggestion questionData) {
        this.owner = owner;
        this.question = question;
        this.questionData = questionData;
    }

    @Override
    public void onClick(View v) {
        BaseAdminMessageAdapter.ChatActionListener listener = owner.listener;
        AdminSuggestionMessage message = question;
        AdminSuggestionMessage.AdminSuggestion suggestion = questionData;
        String publishId = suggestion.publishId;
        String language = suggestion.language;
        // The listener is cast to ChatPresenter without a null check, so a click requires the
        // adapter's listener to be set and to be a presenter.
        ChatView chatView = ((ChatPresenter) listener).screen;
        if (chatView != null) {
            ChatScreen screen = (ChatScreen) chatView;
            FlowController controller = screen.getPresenter();
            String source = message.source;
            QuestionSelectListener navListener = new QuestionSelectListener(screen, message, publishId);
            // The tablet check is passed to the fragment as its expanded flag.
            boolean isExpanded = DeviceInfo.isTablet(controller.context);
            controller.arguments.putString("questionPublishId", publishId);
            controller.arguments.putString("questionLanguage", language);
            controller.arguments.putString("questionSource", source);
            // The extra flag goes only into the copy. The three question keys stay in
            // controller.arguments after the click.
            Bundle args = new Bundle(controller.arguments);
            args.putBoolean("decomp", true);

            FragmentUtils.replaceFragment(controller.fragmentManager, R.id.flow_fragment_container,
                    QuestionFragment.newInstance(args, 3, isExpanded, navListener), null, false);
        }
    }
}
