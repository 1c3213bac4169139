/*
 * Writes the day picked in the date dialog into the reply field as text, formatted with the locale
 * from the core API's platform locale provider.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import com.helpshift.util.AppContext;
import java.util.Calendar;
import u6.CoreApi;
import app.time.TimeUtils;

/** The date picker's answer: written into the reply field in the form SendClickListener reads. */
public class DateSetListener implements DatePickerDialog.OnDateSetListener {

    public final ComposerView composerView;

    public DateSetListener(ComposerView composerView) {
        this.composerView = composerView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // month is zero-based in both DatePicker and Calendar, so it passes through unchanged; the
        // current time of day stays set, and the date-only pattern drops it.
        calendar.set(year, month, dayOfMonth);
        composerView.replyField.setText(TimeUtils.getDateFormat("EEEE, MMMM dd, yyyy",
                ((CoreApi) AppContext.coreApi).platform.localeProvider.getLocale()).format(calendar.getTime()));
    }
}
