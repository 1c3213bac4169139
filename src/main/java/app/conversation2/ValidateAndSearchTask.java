/*
 * Validates the new-conversation form, then shows matching FAQs, opens the existing conversation,
 * or starts creating a new one. The subject, description and email are checked in turn; each has
 * its error set or cleared and its observers notified. Only when all three are free of errors does
 * it continue. If search is allowed, a keyword FAQ search on the subject comes first, and any hit
 * shows the results and stops. Otherwise an open conversation is shown on the UI thread, or a
 * create request is run asynchronously with the form locked.
 */
package app.conversation2;

import app.util.TextAndViewUtils;
import com.helpshift.support.Faq;
import com.helpshift.util.LogUtil;

import java.util.ArrayList;

import manager.ConversationManager;
import domain.Task;
import entity.ConversationUser;
import form.AttachmentField;
import form.InputValidator;
import form.ValidatedField;
import platform.FaqDatabase;

public class ValidateAndSearchTask extends Task {

    public final NewConversationViewModel viewModel;
    public final boolean searchEnabled;

    public ValidateAndSearchTask(final NewConversationViewModel viewModel,
                                 final boolean searchEnabled) {
        this.viewModel = viewModel;
        this.searchEnabled = searchEnabled;
    }

    @Override
    public void run() {
        final ValidatedField subject = viewModel.subjectField;
        final String subjectValue = subject.getText();
        // Checks run in order and the first failing one wins, so an empty subject reports EMPTY
        // rather than a length error.
        if (subjectValue.length() == 0) {
            subject.error = InputValidator.ValidationError.EMPTY;
        } else if (InputValidator.SPECIAL_CHARACTERS_ONLY.matcher(subjectValue).matches()) {
            subject.error = InputValidator.ValidationError.ONLY_SPECIAL_CHARACTERS;
        } else if (subjectValue.length() < viewModel.settings.getMinimumLength()) {
            subject.error = InputValidator.ValidationError.LESS_THAN_MINIMUM_LENGTH;
        } else {
            subject.error = null;
        }
        // Every field is notified even when its error did not change, so observers always see the
        // latest result.
        subject.notifyChanged(subject);

        final ValidatedField description = viewModel.descriptionField;
        final String descValue = description.getText();
        // The description has no minimum length, only the empty and special-character checks.
        if (descValue.length() == 0) {
            description.error = InputValidator.ValidationError.EMPTY;
        } else if (InputValidator.SPECIAL_CHARACTERS_ONLY.matcher(descValue).matches()) {
            description.error = InputValidator.ValidationError.ONLY_SPECIAL_CHARACTERS;
        } else {
            description.error = null;
        }
        description.notifyChanged(description);

        final ValidatedField email = viewModel.emailField;
        final String emailValue = email.getText();
        if (emailValue.length() == 0) {
            // An empty email is an error only when the email field is required; otherwise it is
            // accepted.
            if (viewModel.emailField.required) {
                email.error = InputValidator.ValidationError.EMPTY;
            } else {
                email.error = null;
            }
        } else if (!TextAndViewUtils.isEmail(emailValue)) {
            email.error = InputValidator.ValidationError.INVALID_EMAIL;
        } else {
            email.error = null;
        }
        email.notifyChanged(email);

        // All three fields are validated before this check, so every error shows at once instead
        // of stopping at the first bad field.
        final boolean shouldSearchAndCreate = viewModel.subjectField.error == null
                && viewModel.descriptionField.error == null && viewModel.emailField.error == null;
        if (shouldSearchAndCreate) {
            // Both the search flag given to this task and the view model's own rule must allow
            // search.
            if (searchEnabled && viewModel.shouldSearchFaqs()) {
                // No validation errors and search is enabled, so search the FAQs first.
                final ConversationManager manager = viewModel.conversationManager;
                final String query = viewModel.subjectField.getText();
                // The subject alone is used as the search query.
                final ArrayList<Faq> searchResults = ((FaqDatabase) manager.faqProvider).searchIndex.search(query,
                        com.helpshift.support.FaqSearchIndex.SearchMode.KEYWORD_SEARCH, null);
                if (searchResults.size() > 0) {
                    if (viewModel.rendererRef.get() !=
                            null) {
                        viewModel.rendererRef.get().showSearchResults(searchResults);
                    }
                    // Returning here skips both opening and creating a conversation, leaving the
                    // user with the FAQ results.
                    return;
                }
            }

            // An open conversation takes precedence over creating a new one.
            final ConversationUser user =
                    viewModel.conversationManager.getOpenConversation();
            if (user != null) {
                // UI state is reset on the UI thread: progress is hidden and the form and
                // attachment field are re-enabled. The attachment button is shown only when no
                // attachment path is set, and the renderer then opens the conversation by its
                // local id.
                viewModel.dispatcher.runOnUi(new Task() {
                    @Override
                    public void run() {
                        viewModel.progressVisible.setValue(false);
                        viewModel.formEnabled.setValue(true);
                        final AttachmentField attachmentField = viewModel.attachmentField;
                        attachmentField.enabled = true;
                        attachmentField.notifyChanged(attachmentField);
                        viewModel.attachmentButtonVisible.setValue(TextAndViewUtils.isBlank(viewModel.attachmentField.getPath()));
                        if (viewModel.rendererRef.get() != null) {
                            viewModel.rendererRef.get().showConversation(user.localId);
                        }
                    }
                });
            }

            else {
                LogUtil.debug("Helpshift_NewConvVM", "Creating new conversation", null, null);
                // The form, attachment button and attachment field are locked and progress is
                // shown before the request is dispatched.
                viewModel.progressVisible.setValue(true);
                viewModel.formEnabled.setValue(false);
                viewModel.attachmentButtonVisible.setValue(false);
                final AttachmentField attachmentField = viewModel.attachmentField;
                attachmentField.enabled = false;
                attachmentField.notifyChanged(attachmentField);
                final ConversationManager manager = viewModel.conversationManager;
                // The request takes the current subject, description, email and attachment object.
                final ConversationManager.CreateConversationRequest request =
                        manager.new CreateConversationRequest(viewModel.subjectField.getText(),
                                viewModel.descriptionField.getText(), viewModel.emailField.getText(),
                                viewModel.attachmentField.attachment);
                // The request's task is handed to the manager's dispatcher to run asynchronously.
                manager.dispatcher.runAsync(request.task);
            }
        }
    }

}
