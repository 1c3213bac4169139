/*
 * Enumerates four states, Ready, NotReady, Done and Failed, with no data.
 */
package app.state

internal enum class LoadState {
    Ready,
    NotReady,
    Done,
    Failed
}
