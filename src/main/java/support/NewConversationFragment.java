/*
 * Builds a NewConversationViewModel on each view creation and binds its fields to the form: field
 * observers show validation errors, and binders handle email, attachment and the name-and-email
 * fields. The start button copies the trimmed inputs into the view model and runs
 * ValidateAndSearchTask, which calls back through the Renderer methods: showSearchResults swaps in
 * the FAQ list, and showError(ExceptionType) shows a toast. Filing is reported through
 * UpdateNotifier: onUpdate either reports the stored error or, once an open conversation exists,
 * asks the parent SupportFragment to show it.
 */
package support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import app.conversation2.IndexFaqTask;
import app.conversation2.NewConversationViewModel;
import app.conversation2.ReportCurrentTask;
import app.conversation2.ReportErrorTask;
import app.conversation2.ValidateAndSearchTask;
import app.faq.FaqListFragment;
import app.support.bridge.RefreshTask;
import app.ui.AttachmentBinder;
import app.ui.EmailBinder;
import app.ui.FormHost;
import app.ui.FormViews;
import app.ui.RequiredFieldBinder;
import attachment.Attachment;
import bb.VisibilityState;
import com.google.android.material.textfield.TextInputLayout;
import com.helpshift.R;
import com.helpshift.common.exception.ExceptionType;
import com.helpshift.support.Faq;
import com.helpshift.support.SupportActivity;
import com.helpshift.support.Support;
import events.UpdateNotifier;
import form.InputValidator.ValidationError;
import form.ValidatedField;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The new-conversation form: its fields are checked and the subject searched in the FAQs
 * (ValidateAndSearchTask); then the conversation is filed and the chat shows. The attachment comes from
 * the device's picker.
 */
public class NewConversationFragment extends Fragment implements NewConversationViewModel.Renderer,
        UpdateNotifier.UpdateListener {
    static final int PICK_ATTACHMENT = 1;

    public NewConversationViewModel viewModel;
    public FormViews views;
    // the FAQs that match the subject were shown once: the next start files the conversation
    public boolean searchShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hs__new_conversation_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        views = new FormViews(view);
        FormHost host = new FormHost(views);
        // A new view model each time the view is created, as after returning from the FAQ list;
        // searchShown lives on the fragment and so survives that.
        viewModel = new NewConversationViewModel(Support.settings, Support.conversationManager, Support.dispatcher, this);
        viewModel.emailField.required = Support.apiConfig.requireEmail;
        viewModel.subjectField.observers.add(value -> showError(views.subjectLayout, viewModel.subjectField));
        viewModel.descriptionField.observers.add(value -> showError(views.descriptionLayout, viewModel.descriptionField));
        viewModel.emailField.observers.add(new EmailBinder(host));
        viewModel.attachmentField.observers.add(new AttachmentBinder(host));
        VisibilityState nameAndEmail = new VisibilityState();
        nameAndEmail.observers.add(new RequiredFieldBinder(host));
        // The observer is added before notifyChange, so it gets the first visibility: hidden when
        // hideNameAndEmail is set.
        nameAndEmail.visible = !Support.apiConfig.hideNameAndEmail;
        nameAndEmail.notifyChange(nameAndEmail);
        new IndexFaqTask(viewModel, !searchShown).run();
        Support.dispatcher.runAsync(new RefreshTask(Support.platform.faqData));
        // Registered here and removed in onDestroyView, so updates are delivered only while the
        // view exists.
        Support.dispatcher.updateNotifier.addListener(this);
        view.findViewById(R.id.hs__attach_screenshot).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_ATTACHMENT));
        view.findViewById(R.id.hs__start_new_conversation).setOnClickListener(v -> {
            // Trimmed before validation, so input of only spaces reaches the checks as empty text.
            viewModel.subjectField.text = views.subjectField.getText().toString().trim();
            viewModel.descriptionField.text = views.descriptionField.getText().toString().trim();
            viewModel.emailField.text = views.emailField.getText().toString().trim();
            new ValidateAndSearchTask(viewModel, true).run();
        });
    }

    @Override
    public void onDestroyView() {
        Support.dispatcher.updateNotifier.listeners.remove(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_ATTACHMENT && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Attachment attachment = new Attachment();
            attachment.filePath = data.getData().getPath();
            // No refers id is set here, unlike ConversationalFragment; the field holds the
            // attachment before ReportCurrentTask runs.
            viewModel.attachmentField.attachment = attachment;
            new ReportCurrentTask(viewModel).run();
            viewModel.attachmentField.setAttachment(attachment);
        }
    }

    private void showError(TextInputLayout layout, ValidatedField field) {
        ValidationError error = field.error;
        // Maps the error to text: EMPTY and ONLY_SPECIAL_CHARACTERS get their own messages, any
        // other error the conversation-detail message; a null error passes null, clearing the
        // shown error.
        views.setError(layout, error == null ? null : views.getString(error == ValidationError.EMPTY
                ? R.string.hs__empty_field_error : error == ValidationError.ONLY_SPECIAL_CHARACTERS
                ? R.string.hs__special_characters_error : R.string.hs__conversation_detail_error));
    }

    /** The FAQs that match the subject show first; starting again files the conversation. */
    @Override
    public void showSearchResults(ArrayList<Faq> faqs) {
        searchShown = true;
        viewModel.searchEnabled = false;
        // Replaces this fragment in its own container and adds the swap to the back stack, so Back
        // returns to the form with this fragment instance, and searchShown, kept.
        getParentFragmentManager().beginTransaction().replace(getId(),
                FaqListFragment.newInstance(SupportActivity.MODE_SEARCH, viewModel.subjectField.getText()))
                .addToBackStack(null).commit();
    }

    /**
     * Needs a SupportFragment as parent, or the cast fails. Its presenter gets an empty map;
     * SupportFragment's own showConversation just runs refresh, which, with setup completed and an
     * open conversation now present, swaps this form for ConversationalFragment.
     */
    @Override
    public void showConversation(Long localId) {
        ((SupportFragment) getParentFragment()).chatPresenter.showConversation(new HashMap<>());
    }

    @Override
    public void showError(ExceptionType type) {
        Toast.makeText(getContext(), String.valueOf(type), Toast.LENGTH_LONG).show();
    }

    // the conversation was filed, or not: the chat shows, or the form opens again with the error
    @Override
    public void onUpdate() {
        // Posted to the UI thread, where the view may already be gone; the null check covers that.
        Support.dispatcher.runOnUi(() -> {
            if (getView() == null) {
                return;
            }
            Exception error = viewModel.conversationManager.createError;
            if (error != null) {
                // Cleared before reporting, so a later update does not report the same error
                // again; the progress hides and the form can be edited again.
                viewModel.conversationManager.createError = null;
                viewModel.progressVisible.setValue(false);
                viewModel.formEnabled.setValue(true);
                new ReportErrorTask(viewModel, error).run();
            } else if (viewModel.conversationManager.getOpenConversation() != null) {
                showConversation(null);
            }
        });
    }
}
