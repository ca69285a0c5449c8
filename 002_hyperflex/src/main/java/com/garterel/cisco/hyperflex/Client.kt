package com.garterel.cisco.hyperflex

import com.garterel.cisco.hyperflex.definition.logoutError
import io.vertx.core.Future
import io.vertx.core.Promise
import io.vertx.core.Vertx
import mu.KotlinLogging

private val logger = KotlinLogging.logger{}

private const val ACCESS_TOKEN_KEY = "access_token"
private const val REFRESH_TOKEN_KEY = "refresh_token"
private const val TOKEN_TYPE_KEY = "token_type"

/**
 * Function to wrap around an [StatelessClient] and cleaning up login/out for them by invoking a wrapped lambda function with an
 * [AuthenticatedClient] capable of sending login authenticated requests.
 *
 * It is required for usage to ensure that no asynchronous calls are made on the client from within the body outside
 * of the returned future, as the client will be closed once that future completes
 */
fun <T> withAuthenticatedClient(connectionInfo: TypedConnectionInfo, vertx: Vertx, block: (AuthenticatedClient) -> Future<T>): Future<T> {
    val promise = Promise.promise<T>()
    val client = StatelessClient(vertx, connectionInfo)
    client.login().setHandler { loginAr ->
        if (loginAr.failed()) {
            client.close()
            promise.fail(loginAr.cause())
        } else {
            logger.debug("Login succeeded; executing provided block")
            val authData = loginAr.result()!!

            block.invoke(AuthenticatedClientImpl(client, authData)).setHandler { blockAr ->
                client.logout(authData).setHandler { logoutAr ->
                    if (logoutAr.succeeded()) {
                        logger.debug("Logout succeeded")
                    } else {
                        logger.error("Logout failed", logoutAr.cause())
                        logoutError.record()
                    }
                    client.close() // close the client after logout
                    if (blockAr.succeeded()) {
                        promise.complete(blockAr.result())
                    } else {
                        promise.fail(blockAr.cause())
                    }
                }
            }
        }
    }
    return promise.future()
}
