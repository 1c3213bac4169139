package app.util3

/** What the lazy implementations hold until their initializer has run. */
internal object UNINITIALIZED_VALUE
