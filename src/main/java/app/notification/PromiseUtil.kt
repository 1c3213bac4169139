/*
 * Wraps kotlinx coroutine Deferred values in a promise-style chaining API. Every helper starts its
 * own GlobalScope coroutine that awaits the given Deferred, so no handler is tied to a caller's
 * lifecycle. then, thenAsync and mapFail build new Deferreds. The other helpers attach side
 * effects and return the same Deferred for further chaining. The Ui variants run on
 * Dispatchers.Main, and the With and Weak variants hold their target weakly.
 */
package app.notification

import java.lang.ref.WeakReference
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Runs block on GlobalScope's default dispatcher; an exception from block stays inside the
 * Deferred until await rethrows it.
 */
fun <T> task(block: () -> T): Deferred<T> {
    return GlobalScope.async { block() }
}

fun <T, R> Deferred<out T>.then(block: (T) -> R): Deferred<R> {
    // An upstream failure is rethrown by await, so block is skipped and the new Deferred fails
    // with the same exception.
    return GlobalScope.async(Dispatchers.Default) { block(await()) }
}

fun <T, R> thenAsync(promise: Deferred<out T>, block: (T) -> Deferred<out R>): Deferred<R> {
    // The inner Deferred is awaited too, which flattens the result to Deferred<R> instead of a
    // nested Deferred.
    return GlobalScope.async(Dispatchers.Default) { block(promise.await()).await() }
}

fun <T, R> Deferred<out T>.thenUi(block: (T) -> R): Deferred<R> {
    return GlobalScope.async(Dispatchers.Main) { block(await()) }
}

fun <T> subscribe(
        promise: Deferred<out T>,
        onSuccess: (T) -> Unit,
        onFail: (Exception) -> Unit,
        onDone: (() -> Unit)?
    ) {

    GlobalScope.launch {
        try {
            // An exception thrown by onSuccess itself also reaches onFail, because both calls sit
            // in the same try.
            onSuccess(promise.await())
        } catch (e: Exception) {
            onFail(e)
        } finally {
            // Runs on both paths, even when onFail throws.
            onDone?.invoke()
        }
    }
}

fun <T> Deferred<out T>.success(onSuccess: (T) -> Unit): Deferred<T> {
    GlobalScope.launch {
        try {
            // A failed Deferred and an exception from onSuccess are both swallowed here.
            onSuccess(await())
        } catch (e: Exception) {
            // Do nothing
        }
    }

    return this
}

fun <T> Deferred<out T>.successUi(onSuccess: (T) -> Unit): Deferred<T> {
    GlobalScope.launch(Dispatchers.Main) {
        try {
            onSuccess(await())
        } catch (e: Exception) {
            // Do nothing
        }
    }

    return this
}


fun <T> always(promise: Deferred<out T>, action: () -> Unit): Deferred<T> {
    GlobalScope.launch {
        try {
            promise.await()
        } catch (e: Exception) {
            // Do nothing
        } finally {
            action()
        }
    }

    return promise
}


fun <T> Deferred<out T>.fail(onFail: (Exception) -> Unit): Deferred<T> {
    GlobalScope.launch {
        try {
            await()
        } catch (e: Exception) {
            // CancellationException is an Exception, so cancelling the awaited Deferred also
            // reaches onFail.
            onFail(e)
        }
    }
    return this
}

fun <T> alwaysUi(promise: Deferred<out T>, action: () -> Unit): Deferred<T> {
    GlobalScope.launch(Dispatchers.Main) {
        try {
            promise.await()
        } catch (e: Exception) {
            // Do nothing
        } finally {
            action()
        }
    }
    return promise
}

fun <T> Deferred<out T>.failUi(onFail: (Exception) -> Unit): Deferred<T> {
    GlobalScope.launch(Dispatchers.Main) {
        try {
            await()
        } catch (e: Exception) {
            onFail(e)
        }
    }
    return this
}

fun <T> Deferred<out T>.mapFail(onFail: (Exception) -> T): Deferred<T> {
    return GlobalScope.async(Dispatchers.Default) {
        try {
            await()
        } catch (e: Exception) {
            // A Deferred that fails with an IOException, paired with an onFail that returns a
            // default, completes with that default value.
            onFail(e)
        }
    }
}

fun <C, V> Deferred<out V>.subscribeUiWith(
    target: C,
    onSuccess: ((target: C, result: V) -> Unit)? = null,
    onFail: ((target: C, error: Exception) -> Unit)? = null,
    onDone: ((target: C) -> Unit)? = null
): Deferred<V> {
    // The coroutine captures only the weak reference, so the target can be collected while the
    // promise is still pending.
    val weakRef = WeakReference(target)

    GlobalScope.launch(Dispatchers.Main) {
        try {
            val result = this@subscribeUiWith.await()
            // The reference is checked again at each stage, and a stage whose target is gone does
            // nothing. If onSuccess throws, onFail also runs.
            weakRef.get()?.let { reference -> onSuccess?.let { it(reference, result) } }
        } catch (e: Exception) {
            weakRef.get()?.let { reference -> onFail?.let { it(reference, e) } }
        } finally {
            weakRef.get()?.let { reference -> onDone?.let { it(reference) } }
        }
    }

    return this
}

fun <C, V> Deferred<out V>.successUiWith(target: C, handler: C.(value: V) -> Unit): Deferred<V> {
    val weakRef = WeakReference(target)

    // Because this goes through successUi, the handler runs on Main and failures never reach it.
    successUi {
        weakRef.get()?.let { reference ->
            handler(reference, it)
        }
    }

    return this
}

fun <C, V> failWeak(promise: Deferred<out V>, target: C, handler: (target: C, error: Exception) -> Unit): Deferred<V> {
    val weakRef = WeakReference(target)

    promise.failUi {
        weakRef.get()?.let { reference ->
            handler(reference, it)
        }
    }

    return promise
}

/** successUi for an owner held weakly: nothing runs once the owner is gone. */
fun <T> Deferred<out T>.onSuccessUi(owner: Any, block: (T) -> Unit): Deferred<T> =
    successUiWith(owner) { value -> block(value) }

/** subscribeUiWith for an owner held weakly, with a success and a failure handler. */
fun <T> Deferred<out T>.subscribe(owner: Any, onSuccess: (T) -> Unit, onFail: (Exception) -> Unit): Deferred<T> =
    subscribeUiWith(owner, { _, value -> onSuccess(value) }, { _, error -> onFail(error) })

/** alwaysUi as an extension: the action runs on the main thread however the promise ends. */
fun <T> Deferred<out T>.whenComplete(action: () -> Unit): Deferred<T> = alwaysUi(this, action)

/**
 * The JvmName keeps this apart on the JVM from the top-level thenAsync, which has the same
 * parameter shape once the receiver becomes the first parameter.
 */
@JvmName("thenAsyncExtension")
fun <T, R> Deferred<out T>.thenAsync(block: (T) -> Deferred<out R>): Deferred<R> = thenAsync(this, block)

/**
 * Renamed for the same reason, to avoid a JVM signature clash with the top-level failWeak.
 */
@JvmName("failWeakExtension")
fun <C, V> Deferred<out V>.failWeak(target: C, handler: (target: C, error: Exception) -> Unit): Deferred<V> = failWeak(this, target, handler)
