/*
 * Holds the state of a rating form as plain fields that other code reads and writes: formState,
 * three text fields, a tracking recorder, the message to show, and a weak listener with its
 * dispatcher. Nothing here changes them after construction. field() gives every ValidatedField
 * empty text, so headerText, footerText and selectedOption start as "" rather than null.
 */
package app.conversation2;

import app.analytics.EventRecorder;
import form.ValidatedField;

/**
 * The CSAT footer's form: its header, the chosen rating (formState.rating and selectedOption, which
 * tracking.recorder records), the comment (footerText), and whether it may be sent (formState.enabled).
 */
public class FormViewModel {

    public static class FormState {
        public boolean enabled;
        public int rating;
    }

    /** Where the form's choices are recorded. */
    public static class Tracking {
        public final Object recorder = new EventRecorder();
    }

    public final FormState formState = new FormState();
    public final ValidatedField headerText = field();
    public final ValidatedField footerText = field();
    public final ValidatedField selectedOption = field();
    public final Tracking tracking = new Tracking();

    /** The message that the form shows to its listener, on the UI dispatcher. */
    public static class MessageSource {
        public messages.ConversationMessage message;
    }

    public final MessageSource messageSource = new MessageSource();
    /**
     * Starts as a reference to null, so get() yields null until a listener is set. Because the
     * reference is weak, it never keeps the listener alive.
     */
    public java.lang.ref.WeakReference<ConversationListener> listenerRef = new java.lang.ref.WeakReference<>(null);
    public dispatch.TaskDispatcher uiDispatcher;

    private static ValidatedField field() {
        ValidatedField field = new ValidatedField();
        field.text = "";
        return field;
    }
}
