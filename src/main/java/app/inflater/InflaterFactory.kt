/*
 * One link of an inflation chain: intercept reads chain.request() and either returns a result or
 * passes a request on through proceed.
 */
package app.inflater

interface InflaterFactory {
    fun intercept(chain: Chain): InflateResult

    interface Chain {
        fun request(): InflateRequest
        fun proceed(request: InflateRequest): InflateResult
    }
}
