/*
 * Reads the JVM default locale on every call, so a changed default takes effect at the next call.
 */
package platform;

import java.util.Locale;

/** The locale that dates and numbers are read and shown in: the device's. */
public class LocaleProvider {

    public Locale getLocale() {
        return Locale.getDefault();
    }
}
