/*
 * Runs a list of InflaterFactory interceptors in order: each proceed call hands the interceptor at
 * index a new chain positioned at index + 1, so that interceptor can pass the request on or answer
 * it itself.
 */
package app.interceptor

import app.inflater.InflateRequest
import app.inflater.InflateResult
import app.inflater.InflaterFactory

class RealInterceptorChain(
    val interceptors: List<InflaterFactory>,
    val index: Int,
    private val request: InflateRequest
) : InflaterFactory.Chain {
    override fun request(): InflateRequest = request

    override fun proceed(request: InflateRequest): InflateResult {
        // Proceeding past the last interceptor throws, so the final interceptor has to produce a
        // result without calling proceed.
        if (index >= interceptors.size) {
            throw AssertionError("no interceptors added to the chain")
        }

        val next = RealInterceptorChain(
            interceptors,
            index + 1,
            request
        )
        return interceptors[index].intercept(next)
    }
}
