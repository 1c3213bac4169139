package app.inflater

import app.interceptor.RealInterceptorChain
import app.interceptor.ReflectiveViewFactory
import app.notification.PriorityComparator
import app.util.createLazy
import app.state.k_2

class InflaterRegistry private constructor(
    val factories: List<InflaterFactory>,
    val cacheEnabled: Boolean,
    val lazyEnabled: Boolean,
    extraEnabled: Boolean
) {

    /**
     * Computed once at construction by ordering factories with PriorityComparator(1), so every
     * inflate uses that order.
     */
    private val sortedFactories: List<InflaterFactory> =
        k_2.n0(
            k_2.e0(factories, PriorityComparator(1))
        )

    companion object {
        private val defaultFactory by createLazy { ReflectiveViewFactory() }

        private var instance: InflaterRegistry? = null

        // The first call builds the registry with an empty factory list, caching and lazy enabled
        // and extra disabled; later calls return that same instance.
        fun getInstance(): InflaterRegistry {
            return instance ?: InflaterRegistry(
                factories = k_2.l0(ArrayList<InflaterFactory>()),
                cacheEnabled = true,
                lazyEnabled = true,
                extraEnabled = false
            ).also {
                instance = it
            }
        }

        private val empty: InflaterRegistry? = null
    }


    fun inflate(request: InflateRequest): InflateResult {
        var index = 0
        // Starting at index 0 means the first sorted factory sees the request first.
        val chain = RealInterceptorChain(sortedFactories, index, request)
        return chain.proceed(request)
    }

}
