// Stand-in for the maker's vertxuno library: helpers on Vert.x futures.
package com.garterel.vertxuno

import io.vertx.core.AsyncResult
import io.vertx.core.Future
import io.vertx.core.Promise
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger("com.garterel.vertxuno.Futures")

/** The future of [block]'s value on success; a failure, or [block] throwing, fails it. */
fun <T, R> Future<T>.then(block: (T) -> R): Future<R> = map { block(it) }

/**
 * Hands the outcome to [handler], which handles it: the returned future succeeds once [handler] returns (and fails
 * if it throws). A request failed by an unexpected status shows its response as [AsyncResult.result].
 */
fun <T> Future<T>.intercept(handler: (AsyncResult<T>) -> Unit): Future<Unit> {
    val promise = Promise.promise<Unit>()
    setHandler { outcome ->
        try {
            handler(ResponseShowingResult(outcome))
            promise.complete(Unit)
        } catch (e: Throwable) {
            promise.fail(e)
        }
    }
    return promise.future()
}

private class ResponseShowingResult<T>(private val outcome: AsyncResult<T>) : AsyncResult<T> by outcome {
    @Suppress("UNCHECKED_CAST")
    override fun result(): T? = outcome.result() ?: (outcome.cause() as? UnexpectedStatusException)?.response as T?
}

/** Logs how long this future took, from now to its end, under [label]; the outcome is passed on unchanged. */
fun <T> Future<T>.measureTime(label: String): Future<T> {
    val start = System.nanoTime()
    val promise = Promise.promise<T>()
    setHandler { outcome ->
        logger.debug("{} took {} ms ({})", label, (System.nanoTime() - start) / 1_000_000, if (outcome.succeeded()) "succeeded" else "failed")
        promise.handle(outcome)
    }
    return promise.future()
}
