package app.dispatch

/** Where a loaded image came from. */
enum class ImageSource { MEMORY, DISK }
