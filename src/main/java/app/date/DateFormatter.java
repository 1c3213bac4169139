package app.date;

/** Another name of app.time.TimeUtils. */
public class DateFormatter extends app.time.TimeUtils {
}
