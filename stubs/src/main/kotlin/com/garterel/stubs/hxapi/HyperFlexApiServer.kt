// Stands in for the HyperFlex REST API the HyperFlex collector talks to: token login and revoke, the
// token check on every GET, and the resource paths answered from plain JSON files in a data directory.
package com.garterel.stubs.hxapi

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import io.vertx.core.json.DecodeException
import io.vertx.core.json.Json
import io.vertx.core.json.JsonObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** The GET paths and the data file each answers from. */
private val DATA_FILES = mapOf(
    "/rest/clusters" to "clusters.json",
    "/rest/datastores" to "datastores.json",
    "/rest/virtplatform/vms" to "vms.json",
    "/rest/appliances" to "appliances.json",
    "/rest/cluster/savings" to "savings.json",
    "/rest/virtplatform/cluster" to "virtplatform-cluster.json"
)

private const val TOKEN_TYPE = "Bearer"

class HyperFlexApiServer(port: Int, private val dataDir: File, private val username: String, private val password: String) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** Live access tokens with the refresh token handed out beside each. */
    private val tokens: MutableMap<String, String> = ConcurrentHashMap()

    val port: Int get() = server.address.port

    /** How many access tokens are live: none once every login was revoked. */
    fun liveTokens(): Int = tokens.size

    init {
        server.createContext("/") { exchange ->
            exchange.use {
                try {
                    handle(it)
                } catch (e: Exception) {
                    respond(it, 500, JsonObject().put("message", e.toString()))
                }
            }
        }
    }

    fun start(): HyperFlexApiServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        when {
            path == "/aaa/v1/auth" && exchange.requestMethod == "POST" -> login(exchange)
            path == "/aaa/v1/revoke" && exchange.requestMethod == "POST" -> revoke(exchange)
            path in DATA_FILES && exchange.requestMethod == "GET" -> get(exchange, DATA_FILES.getValue(path))
            path in DATA_FILES || path.startsWith("/aaa/v1/") -> respond(exchange, 405, JsonObject().put("message", "Method not allowed"))
            else -> respond(exchange, 404, JsonObject().put("message", "No such resource: $path"))
        }
    }

    private fun login(exchange: HttpExchange) {
        if ("grant_type=password" !in (exchange.requestURI.query ?: "").split("&")) {
            return respond(exchange, 400, JsonObject().put("message", "grant_type=password is required"))
        }
        val body = readBody(exchange) ?: return respond(exchange, 400, JsonObject().put("message", "A JSON body is required"))
        // The client id and secret are taken as sent.
        if (body.getValue("username") != username || body.getValue("password") != password) {
            return respond(exchange, 401, JsonObject().put("message", "Authentication failed"))
        }
        val accessToken = UUID.randomUUID().toString()
        val refreshToken = UUID.randomUUID().toString()
        tokens[accessToken] = refreshToken
        respond(exchange, 201, JsonObject()
            .put("access_token", accessToken)
            .put("refresh_token", refreshToken)
            .put("token_type", TOKEN_TYPE))
    }

    private fun revoke(exchange: HttpExchange) {
        val body = readBody(exchange) ?: return respond(exchange, 400, JsonObject().put("message", "A JSON body is required"))
        val accessToken = body.getValue("access_token") as? String
        val refreshToken = body.getValue("refresh_token") as? String
        // Ends the access token sent and any access token the sent refresh token belongs to.
        val revoked = tokens.keys.filter { it == accessToken || tokens[it] == refreshToken }
        if (revoked.isEmpty()) {
            return respond(exchange, 401, JsonObject().put("message", "No live token was sent"))
        }
        revoked.forEach { tokens.remove(it) }
        respond(exchange, 200, JsonObject().put("revoked", revoked.size))
    }

    private fun get(exchange: HttpExchange, fileName: String) {
        val authorization = exchange.requestHeaders.getFirst("Authorization")?.split(" ", limit = 2)
        if (authorization == null || authorization.size != 2 || authorization[0] != TOKEN_TYPE || authorization[1] !in tokens) {
            return respond(exchange, 401, JsonObject().put("message", "A live access token is required"))
        }
        // Read on every request, so an edited data file is answered without a restart.
        respond(exchange, 200, Json.decodeValue(File(dataDir, fileName).readText()))
    }

    private fun readBody(exchange: HttpExchange): JsonObject? = try {
        JsonObject(exchange.requestBody.readBytes().decodeToString())
    } catch (e: DecodeException) {
        null
    }

    private fun respond(exchange: HttpExchange, status: Int, body: Any) {
        val bytes = Json.encode(body).toByteArray()
        println("${exchange.requestMethod} ${exchange.requestURI.path} -> $status")
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}

/** Starts the stand-in: `<port> <data dir> <username> <password>`; port 0 takes a free port. */
fun main(args: Array<String>) {
    require(args.size == 4) { "Usage: HyperFlexApiServer <port> <data dir> <username> <password>" }
    val server = HyperFlexApiServer(args[0].toInt(), File(args[1]), args[2], args[3]).start()
    println("HyperFlex REST stand-in listening on http://127.0.0.1:${server.port}/ with data from ${args[1]}")
}
