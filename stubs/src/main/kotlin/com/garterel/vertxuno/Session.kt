// Stand-in for the maker's vertxuno library: a session that owns a Vertx, runs a block's future to its end and closes.
package com.garterel.vertxuno

import io.vertx.core.Future
import io.vertx.core.Vertx
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException

/** autoRenew: whether tokens the session holds are renewed; this session holds none (clients log in themselves). */
class Session(@Suppress("UNUSED_PARAMETER") autoRenew: Boolean = true) : AutoCloseable {
    private val vertx = Vertx.vertx()

    /** Runs [block] on the Vertx's event loop and waits for its future: returns its result or throws its failure. */
    fun <T> run(block: (Vertx) -> Future<T>): T {
        val outcome = CompletableFuture<T>()
        vertx.runOnContext {
            try {
                block(vertx).setHandler { if (it.succeeded()) outcome.complete(it.result()) else outcome.completeExceptionally(it.cause()) }
            } catch (e: Throwable) {
                outcome.completeExceptionally(e)
            }
        }
        try {
            return outcome.get()
        } catch (e: ExecutionException) {
            throw e.cause ?: e
        }
    }

    override fun close() {
        val closed = CountDownLatch(1)
        vertx.close { closed.countDown() }
        closed.await()
    }
}
