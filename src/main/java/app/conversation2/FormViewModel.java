package app.conversation2;

import app.analytics.EventRecorder;
import form.ValidatedField;

/**
 * The CSAT footer's form: its header, the chosen rating (formState.rating and selectedOption, which
 * pollHandler.recorder records), the comment (footerText), and whether it may be sent (formState.enabled).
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
    public final Tracking pollHandler = new Tracking();

    private static ValidatedField field() {
        ValidatedField field = new ValidatedField();
        field.text = "";
        return field;
    }
}
