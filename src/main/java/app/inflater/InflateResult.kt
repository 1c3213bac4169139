/*
 * Names ViewPump's inflation result and creator types in this package; ViewCreator and
 * FallbackViewCreator are the same type.
 */
package app.inflater

// The inflation chain's result and view creators are the ViewPump library's (the same members).
typealias InflateResult = io.github.inflationx.viewpump.InflateResult
typealias FallbackViewCreator = io.github.inflationx.viewpump.FallbackViewCreator
typealias ViewCreator = io.github.inflationx.viewpump.FallbackViewCreator
