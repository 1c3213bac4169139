/*
 * SCAN_CODE is the only constant, so every source compares equal to it.
 */
package app.profile

/** Where a public profile was opened from. */
enum class ProfileSource {
    SCAN_CODE
}
