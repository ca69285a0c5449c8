// Stand-in for the maker's vertxuno library: a web-service client over Vert.x's WebClient (timeout, valid response
// codes, headers redacted in logs, the log-detail set it is given) and the request parts it takes.
package com.garterel.vertxuno

import io.netty.handler.timeout.ReadTimeoutException
import io.vertx.core.AsyncResult
import io.vertx.core.Future
import io.vertx.core.Handler
import io.vertx.core.Promise
import io.vertx.core.Vertx
import io.vertx.core.buffer.Buffer
import io.vertx.core.http.HttpMethod
import io.vertx.core.json.JsonObject
import io.vertx.ext.web.client.HttpResponse
import io.vertx.ext.web.client.WebClient
import io.vertx.ext.web.client.WebClientOptions
import org.slf4j.LoggerFactory
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.TimeoutException

interface Closeable {
    fun close()
}

data class QueryParam(val name: String, val value: String)

data class RequestUri(val path: String, val queryParams: List<QueryParam> = listOf())

/** A header whose value is shown as `<redacted>` in logs when [redact] is set. */
data class Header(val name: String, val value: String, val redact: Boolean = false) {
    override fun toString() = "$name: ${if (redact) "<redacted>" else value}"
}

/** What a request logs beside its method, path and status. */
enum class LogDetail { REQUEST_HEADERS, RESPONSE_HEADERS, RESPONSE_BODY }

object Defaults {
    val LOG_DETAIL: Set<LogDetail> = LogDetail.values().toSet()
}

/** The failure of a request answered with a status outside its valid codes; the answer stays readable. */
class UnexpectedStatusException(val response: HttpResponse<Buffer>, request: String) :
    Exception("Unexpected status ${response.statusCode()} ${response.statusMessage()} for $request")

class WebServiceClient(vertx: Vertx, private val address: InetSocketAddress, private val timeout: Duration, tlsConfig: TlsConfig) : Closeable {
    private val client = WebClient.create(vertx, tlsConfig.applyTo(WebClientOptions().setConnectTimeout(timeout.toMillis().toInt())))

    /**
     * Sends the request; the future fails on a status outside [validResponseCodes] (with [UnexpectedStatusException])
     * and on no answer within the timeout (with Netty's ReadTimeoutException).
     */
    fun request(
        method: HttpMethod,
        requestUri: RequestUri,
        headers: List<Header> = listOf(),
        body: JsonObject? = null,
        validResponseCodes: Set<Int> = setOf(200),
        logDetail: Set<LogDetail> = Defaults.LOG_DETAIL
    ): Future<HttpResponse<Buffer>> {
        val description = "$method ${address.hostString}:${address.port}${requestUri.path}"
        val request = client.request(method, address.port, address.hostString, requestUri.path).timeout(timeout.toMillis())
        requestUri.queryParams.forEach { request.addQueryParam(it.name, it.value) }
        headers.forEach { request.putHeader(it.name, it.value) }
        logger.debug("Sending {}", description)
        if (LogDetail.REQUEST_HEADERS in logDetail) headers.forEach { logger.debug("> {}", it) }

        val promise = Promise.promise<HttpResponse<Buffer>>()
        val handler = Handler<AsyncResult<HttpResponse<Buffer>>> { outcome ->
            if (outcome.failed()) {
                val cause = outcome.cause()
                logger.debug("{} failed: {}", description, cause.toString())
                promise.fail(if (cause is TimeoutException) ReadTimeoutException(cause.message) else cause)
                return@Handler
            }
            val response = outcome.result()
            logger.debug("{} answered {} {}", description, response.statusCode(), response.statusMessage())
            if (LogDetail.RESPONSE_HEADERS in logDetail) response.headers().forEach { logger.debug("< {}: {}", it.key, it.value) }
            if (LogDetail.RESPONSE_BODY in logDetail) logger.debug("< {}", response.bodyAsString())
            if (response.statusCode() in validResponseCodes) promise.complete(response)
            else promise.fail(UnexpectedStatusException(response, description))
        }
        if (body == null) request.send(handler) else request.sendJsonObject(body, handler)
        return promise.future()
    }

    override fun close() = client.close()

    private companion object {
        val logger = LoggerFactory.getLogger(WebServiceClient::class.java)
    }
}
