/*
 * Carries the new-conversation form's FormViews to the screen that shows it.
 */
package app.ui;

/** The screen that shows the new-conversation form: its views. */
public class FormHost {
    public final FormViews views;

    public FormHost(FormViews views) {
        this.views = views;
    }
}
