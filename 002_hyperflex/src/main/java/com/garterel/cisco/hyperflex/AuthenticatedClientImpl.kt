package com.garterel.cisco.hyperflex

import io.vertx.core.Future
import io.vertx.core.buffer.Buffer
import io.vertx.ext.web.client.HttpResponse

/**
 * Implementation of [AuthenticatedClient] to be used under the hood when executing authenticated calls
 */
internal class AuthenticatedClientImpl (private val statelessClient: StatelessClient, private val authenticationData: AuthenticationData): AuthenticatedClient {

    override fun get(path: String): Future<HttpResponse<Buffer>> {
        return statelessClient.get(path, authenticationData)
    }

}
