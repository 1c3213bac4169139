/*
 * Holds the new-conversation form's state for a screen that renders it: three validated text
 * fields, an attachment field, three observable flags, and the settings store, manager and
 * dispatcher passed in. The constructor enables the form and shows the attachment button.
 * searchEnabled starts false, so shouldSearchFaqs answers false until something sets it.
 */
package app.conversation2;

import com.helpshift.common.exception.ExceptionType;
import com.helpshift.support.Faq;
import dispatch.TaskDispatcher;
import form.AttachmentField;
import form.ObservableFlag;
import form.ValidatedField;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import manager.ConversationManager;
import preferences.SettingsStore;

/** The state of the new-conversation form: its fields, flags, and the screen that shows it. */
public class NewConversationViewModel {
    /** The form's screen. */
    public interface Renderer {
        void showSearchResults(ArrayList<Faq> faqs);

        void showConversation(Long localId);

        void showError(ExceptionType type);
    }

    public final ValidatedField subjectField = new ValidatedField();
    public final ValidatedField descriptionField = new ValidatedField();
    public final ValidatedField emailField = new ValidatedField();
    public final AttachmentField attachmentField = new AttachmentField();
    public final ObservableFlag progressVisible = new ObservableFlag();
    public final ObservableFlag formEnabled = new ObservableFlag();
    public final ObservableFlag attachmentButtonVisible = new ObservableFlag();
    // whether a subject is first searched for in the FAQs
    public boolean searchEnabled;
    public final SettingsStore settings;
    public final ConversationManager conversationManager;
    public final TaskDispatcher dispatcher;
    /**
     * The screen is held weakly, so it can be collected while this model lives. rendererRef.get()
     * may return null, and callers must check for that.
     */
    public final WeakReference<Renderer> rendererRef;

    public NewConversationViewModel(SettingsStore settings, ConversationManager conversationManager,
            TaskDispatcher dispatcher, Renderer renderer) {
        this.settings = settings;
        this.conversationManager = conversationManager;
        this.dispatcher = dispatcher;
        this.rendererRef = new WeakReference<>(renderer);
        formEnabled.value = true;
        attachmentButtonVisible.value = true;
    }

    public boolean shouldSearchFaqs() {
        return searchEnabled;
    }
}
