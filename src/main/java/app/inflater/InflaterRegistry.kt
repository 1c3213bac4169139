/*
 * Runs each inflate request through registered factories in priority order, with a final fallback
 * that asks the request's own creator for the view. getInstance creates the registry on first call
 * and keeps it, and inflate starts a fresh RealInterceptorChain at index 0 for every request.
 */
package app.inflater

import app.interceptor.RealInterceptorChain
import app.interceptor.ReflectiveViewFactory
import app.notification.PriorityComparator
import app.util.synchronizedLazy as createLazy

class InflaterRegistry private constructor(
    val factories: List<InflaterFactory>,
    val cacheEnabled: Boolean,
    val lazyEnabled: Boolean,
    extraEnabled: Boolean
) {

    /**
     * Computed once at construction by ordering factories with PriorityComparator(1), so every
     * inflate uses that order. The fallback factory ends the chain.
     */
    private val sortedFactories: List<InflaterFactory> =
        factories.sortedWith(PriorityComparator(1)).toList() + FallbackFactory

    /** The end of every chain: the request's own fallback creator makes the view. */
    private object FallbackFactory : InflaterFactory {
        override fun intercept(chain: InflaterFactory.Chain): InflateResult {
            val request = chain.request()
            val view = request.fallbackViewCreator.onCreateView(request.parent, request.name, request.context, request.attrs)
            // When the creator returns null, the result keeps the requested name; otherwise it
            // reports the created view's actual class name.
            return InflateResult(view, view?.javaClass?.name ?: request.name, request.context, request.attrs)
        }
    }

    companion object {
        private val defaultFactory by createLazy { ReflectiveViewFactory() }

        private var instance: InflaterRegistry? = null

        /**
         * The first call stores a registry with no factories, so its chain holds only
         * FallbackFactory and every inflate goes straight to the request's fallback creator.
         */
        fun getInstance(): InflaterRegistry {
            return instance ?: InflaterRegistry(
                factories = ArrayList<InflaterFactory>().toList(),
                cacheEnabled = true,
                lazyEnabled = true,
                extraEnabled = false
            ).also {
                instance = it
            }
        }

        private val empty: InflaterRegistry? = null
    }


    /**
     * A new chain per call, so no position state is shared between separate inflations.
     */
    fun inflate(request: InflateRequest): InflateResult {
        var index = 0
        val chain = RealInterceptorChain(sortedFactories, index, request)
        return chain.proceed(request)
    }

}
