/*
 * capacity only sizes the builder: concat(4, "id", 42) returns "id42".
 */
package text

/** String concatenation with the builder's capacity given, as compiled string templates do. */
object StringConcat {
    @JvmStatic
    fun concat(capacity: Int, text: String, number: Int): String =
        StringBuilder(capacity).append(text).append(number).toString()
}
