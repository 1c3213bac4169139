/*
 * Forwards reads and writes to app.util.density; no copy is kept here.
 */
package display

/** Screen density that the SDK's views scale by; kept in app.util.density, which dpToPx reads. */
object Dimensions {
    var density: Float
        get() = app.util.density
        set(value) {
            app.util.density = value
        }
}
