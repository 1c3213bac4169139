package x7;

/** Another name of app.time.TimeUtils. */
public class DateUtil extends app.time.TimeUtils {
}
