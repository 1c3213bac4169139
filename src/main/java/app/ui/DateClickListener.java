/*
 * Opens a date picker for the composer that starts at the date already typed in the reply field
 * when it parses, and at today otherwise. The chosen date goes to a DateSetListener for the same
 * composer.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.view.View;

import app.util.TextAndViewUtils;
import com.helpshift.util.AppContext;

import java.text.ParseException;
import java.util.Calendar;

import u6.CoreApi;
import app.time.TimeUtils;

public class DateClickListener implements View.OnClickListener {

    public final ComposerView composerView;

    public DateClickListener(final ComposerView composerView) {
        this.composerView = composerView;
    }

    @Override
    public void onClick(View view) {
        DateSetListener listener = new DateSetListener(composerView);
        Calendar calendar = Calendar.getInstance();
        try {
            String text = composerView.replyField.getText().toString();
            if (!TextAndViewUtils.isBlank(text)) {
                // The pattern matches the date check in SendClickListener, and the locale comes
                // from the core API. A parse failure leaves the calendar at the current time.
                calendar.setTime(TimeUtils.getDateFormat("EEEE, MMMM dd, yyyy",
                        ((CoreApi) AppContext.coreApi).platform.localeProvider.getLocale()).parse(text));
            }
        } catch (ParseException e) {
            // Not a date yet, the picker starts at today
        }
        new DatePickerDialog(composerView.rootView.getContext(), listener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
