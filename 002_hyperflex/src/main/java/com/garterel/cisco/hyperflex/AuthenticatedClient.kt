package com.garterel.cisco.hyperflex

import io.vertx.core.Future
import io.vertx.core.buffer.Buffer
import io.vertx.ext.web.client.HttpResponse

/**
 * wrapper client for [StatelessClient] calls holding the auth token from login so it need not be passed directly
 */
interface AuthenticatedClient {
    /**
     * Execute an authenticated get statement on a specific endpoint
     */
    fun get(path: String): Future<HttpResponse<Buffer>>
}
