/*
 * Formats a string as an international phone number with libphonenumber. With a null default
 * region, the parser accepts only numbers that start with '+'. So "0401234567" throws
 * NumberParseException and comes back unchanged.
 */
package phonenumber

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

/** An international number ("+358401234567") in its international format; anything else as it is. */
fun String.formatPhoneNumber(): String = try {
    val util = PhoneNumberUtil.getInstance()
    util.format(util.parse(this, null), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
} catch (e: NumberParseException) {
    this
}
