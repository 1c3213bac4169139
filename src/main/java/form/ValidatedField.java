/*
 * Holds a field's text, required flag and error, and tells every binder on each setText, even when
 * the text is unchanged.
 */
package form;

import bb.Binder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one observable text field of the support SDK's forms: its text, whether it must be filled and
 * what is wrong with it.
 */
public class ValidatedField {

    public String text;
    public boolean required;
    public InputValidator.ValidationError error;
    public final List<Binder> observers = new CopyOnWriteArrayList<>();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Only setText notifies; assigning required or error directly tells no one, so code that
        // changes those must call notifyChanged itself.
        this.text = text;
        notifyChanged(this);
    }

    public void notifyChanged(Object changed) {
        for (Binder observer : observers) {
            observer.onChanged(changed);
        }
    }
}
