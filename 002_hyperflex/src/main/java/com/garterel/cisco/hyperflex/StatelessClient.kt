package com.garterel.cisco.hyperflex

import com.garterel.cisco.hyperflex.definition.connectivity
import com.garterel.cisco.hyperflex.definition.loginError
import com.garterel.pendant.vertx.asDocumentRoot
import com.garterel.vertxuno.Closeable
import com.garterel.vertxuno.Defaults
import com.garterel.vertxuno.Header
import com.garterel.vertxuno.LogDetail
import com.garterel.vertxuno.LogDetail.REQUEST_HEADERS
import com.garterel.vertxuno.LogDetail.RESPONSE_BODY
import com.garterel.vertxuno.LogDetail.RESPONSE_HEADERS
import com.garterel.vertxuno.QueryParam
import com.garterel.vertxuno.RequestUri
import com.garterel.vertxuno.TlsVerificationPolicy
import com.garterel.vertxuno.WebServiceClient
import com.garterel.vertxuno.measureTime
import com.garterel.reprlib.Repr

import io.netty.handler.timeout.TimeoutException
import io.vertx.core.Future
import io.vertx.core.Vertx
import io.vertx.core.buffer.Buffer
import io.vertx.core.http.HttpMethod
import io.vertx.core.json.JsonObject
import io.vertx.ext.web.client.HttpResponse
import io.vertx.kotlin.core.json.jsonObjectOf
import mu.KotlinLogging

import java.net.ConnectException
import java.net.InetSocketAddress

import javax.net.ssl.SSLHandshakeException

private val logger = KotlinLogging.logger {}

/**
 * This class represents a client to cisco HyperFlex. From here we may perform stateless requests such as logging into
 * getting authentication data, and logging out. For all stateful requests the [AuthenticatedClient] should be used.
 */
internal class StatelessClient(vertx: Vertx, private val connectionInfo: TypedConnectionInfo) : Closeable {
    /**
     * The [WebServiceClient] that will be used to perform the stateless requests
     */
    private val webServiceClient: WebServiceClient

    init {
        logger.debug { "Building Vertxuno WebServiceClient with Vertxuno HttpClient" }
        // An unresolved address skips the DNS lookup when the client is built, so a bad host name
        // only surfaces when a request is sent.
        val address = InetSocketAddress.createUnresolved(connectionInfo.host, connectionInfo.port)
        // The timeout from the connection info applies to every request this client sends,
        // including login and logout.
        webServiceClient = WebServiceClient(vertx, address, connectionInfo.timeout, tlsConfig = connectionInfo.tlsConfig)
    }

    /**
     * Sends a POST request with a JSON body, accepting 200 and 201 as valid response codes.
     */
    private fun post(
            requestUri: RequestUri,
            body: JsonObject,
            logDetail: Set<LogDetail> = Defaults.LOG_DETAIL
    ): Future<HttpResponse<Buffer>> = webServiceClient.request(
            method = HttpMethod.POST,
            requestUri = requestUri,
            body = body,
            validResponseCodes = setOf(200, 201),
            logDetail = logDetail
    )


    /**
     * Sends a GET request to [path] authorized with the token in [authenticationData].
     */
    fun get(path: String, authenticationData: AuthenticationData): Future<HttpResponse<Buffer>> =
            webServiceClient.request(
                    method = HttpMethod.GET,
                    requestUri = RequestUri(path),
                    headers = listOf(Header(
                            name = "Authorization",
                            value = "${authenticationData.tokenType} ${authenticationData.accessToken}",
                            redact = true)
                    ),
                    validResponseCodes = setOf(200, 201)
            )


    /**
     * Attempty to login to HyperFlex with the [connectionInfo]'s username and password. The result of the login will be
     * an [AuthenticationData] containing the access token and refresh token we received in the login response.
     *
     * Any error that occurs fails the execution through the matching error definition.
     */
    fun login(): Future<AuthenticationData> {

        logger.debug { "Logging into to HyperFlex" }
        // The grant type goes in the query string, while the credentials go in the JSON body.
        val uri = RequestUri(path = "/aaa/v1/auth", queryParams = listOf(QueryParam("grant_type", "password")))
        val body = jsonObjectOf(
                "username" to connectionInfo.username,
                "password" to connectionInfo.password,
                "client_id" to "CLIENT_ID_PLACEHOLDER",
                "client_secret" to "CLIENT_SECRET_PLACEHOLDER",
                "redirect_uri" to "http://localhost:8080/aaa/redirect"
        )
        // Only headers are logged for login. The request body carries the password and the
        // response body carries the tokens, so neither body is in this set.
        return post(uri, body, setOf(REQUEST_HEADERS, RESPONSE_HEADERS))
                .measureTime("Login")
                .map { response ->
                    logger.debug { "Successfully retrieved an authentication token status: ${response.statusCode()} and message: ${Repr.repr(response.statusMessage())}" }

                    // since we did not use BodyCodec#json directly we need to make sure we can read the JsonObject from
                    // the buffer
                    val payload = response.bodyAsJsonObject()?.asDocumentRoot() ?: error("A codec other than BodyCodec#buffer() was used!")

                    // The arguments are positional, so they must follow the AuthenticationData
                    // constructor order: access token, refresh token, token type.
                    AuthenticationData(
                            payload.dig("access_token").asString(),
                            payload.dig("refresh_token").asString(),
                            payload.dig("token_type").asString()
                    )
                }.otherwise { error ->
                    // check for timeout error
                    if(error is TimeoutException){
                        // Timeouts are reported under the connectivity definition, not loginError,
                        // because no credentials were rejected.
                        val message = "Experienced timeout while logging in"
                        logger.error(message, error)
                        connectivity.failExecution(message)
                    }
                    // Nothing answering at the address is not a login failure either.
                    if (error is ConnectException) connectivity.failExecution(error.message ?: "Could not connect")

                    // check for invalid fips certificate
                    if (error.cause is SSLHandshakeException && connectionInfo.tlsConfig.verificationPolicy is TlsVerificationPolicy.Fips140) {
                        // The TrustStore hint is only added when FIPS 140 verification is
                        // selected. A handshake failure under any other policy falls through to
                        // the generic login error below.
                        val message = error.message + " Check that a certificate that validates the host's certificate is present in the TrustStore."
                        logger.error(message, error)
                        loginError.failExecution(message)
                    }

                    // Every error not matched above, such as rejected credentials or an unexpected
                    // status, ends up reported as loginError.
                    logger.error("Error logging in", error)
                    // Some exceptions carry no message, so a fixed text keeps the failure
                    // readable.
                    loginError.failExecution(error.message ?: "Error logging in")
                }
    }

    /**
     * Revokes the tokens in [authenticationData] on HyperFlex.
     */
    fun logout(authenticationData: AuthenticationData): Future<Unit> {
        logger.debug { "Logging out of HyperFlex" }

        // Unlike login, the revoke request has no query parameters. All three token fields go in
        // the body instead.
        val uri = RequestUri(path = "/aaa/v1/revoke")
        val requestBody = jsonObjectOf(
                "access_token" to authenticationData.accessToken,
                "refresh_token" to authenticationData.refreshToken,
                "token_type" to authenticationData.tokenType
        )
        // The response body is logged here because revoke returns no tokens. The request body is
        // still left out because it holds both tokens.
        return post(uri, requestBody, setOf(REQUEST_HEADERS, RESPONSE_HEADERS, RESPONSE_BODY))
                .measureTime("Revoke Access Token")
                .mapEmpty()
    }

    /**
     * Closing this client shuts down its WebServiceClient, so no request may be sent afterwards.
     */
    override fun close() {
        logger.debug { "Closing Vertxuno WebServiceClient" }
        webServiceClient.close()
    }

}
