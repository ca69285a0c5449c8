// Stands in for the UCS XML API: UCS Central (POST /xmlIM on 127.0.0.1) and UCS Manager domains (POST /nuova, each on
// its own loopback address), answering aaaLogin, configScope and aaaLogout from plain XML data files.
package com.garterel.stubs.ucsapi

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.InputStream
import java.io.StringWriter
import java.net.BindException
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.w3c.dom.Document
import org.w3c.dom.Element

/**
 * Serves the data directory: `central.xml` is UCS Central on 127.0.0.1, every `<address>.xml` is the UCS Manager
 * domain on that loopback address. Each file's root holds the API objects (elements named by their class).
 */
class UcsXmlApiServer(private val dataDir: File, private val username: String, private val password: String) {
    private val servers = mutableListOf<HttpServer>()

    /** Binds every site on [port] (0: a free port, the same for all sites) and returns the port. */
    fun start(port: Int): Int {
        val files = dataDir.listFiles { file -> file.name.endsWith(".xml") }!!.sortedBy { it.name != CENTRAL_FILE }
        require(files.isNotEmpty()) { "No data files in $dataDir" }
        repeat(5) {
            try {
                var boundPort = port
                files.forEach { file ->
                    val central = file.name == CENTRAL_FILE
                    val address = if (central) "127.0.0.1" else file.name.removeSuffix(".xml")
                    val server = HttpServer.create(InetSocketAddress(address, boundPort), 0)
                    server.createContext(if (central) "/xmlIM" else "/nuova", Site(parse(file.inputStream())))
                    server.executor = Executors.newCachedThreadPool()
                    server.start()
                    servers += server
                    boundPort = server.address.port
                }
                return boundPort
            } catch (e: BindException) {
                stop()
                if (port != 0) throw e
            }
        }
        throw BindException("No free port shared by all addresses of $dataDir")
    }

    fun stop() {
        servers.forEach { it.stop(0); (it.executor as java.util.concurrent.ExecutorService).shutdownNow() }
        servers.clear()
    }

    private inner class Site(private val data: Document) : HttpHandler {
        private val cookies = ConcurrentHashMap.newKeySet<String>()

        override fun handle(exchange: HttpExchange) {
            try {
                if (exchange.requestMethod != "POST" || exchange.requestURI.path != exchange.httpContext.path) {
                    exchange.sendResponseHeaders(404, -1)
                    return
                }
                val request = try {
                    parse(exchange.requestBody).documentElement
                } catch (e: Exception) {
                    exchange.sendResponseHeaders(400, -1)
                    return
                }
                // Only aaaLogin, configScope and aaaLogout are answered in this stub; any other
                // method, such as configResolveClass or aaaRefresh, which UCS Manager serves, gets
                // an error answer here instead of its result.
                val answer = when (request.tagName) {
                    "aaaLogin" -> login(request)
                    "configScope" -> configScope(request)
                    "aaaLogout" -> logout(request)
                    else -> error(request.tagName, "", "Unknown method")
                }
                val body = serialize(answer).toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/xml")
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.write(body)
            } finally {
                exchange.close()
            }
        }

        private fun login(request: Element): Document {
            if (request.getAttribute("inName") != username || request.getAttribute("inPassword") != password) {
                return error("aaaLogin", "", "Authentication failed")
            }
            val cookie = "${System.currentTimeMillis() / 1000}/${UUID.randomUUID()}"
            cookies += cookie
            // The answer here carries only the cookie and the name, unlike UCS Manager, whose
            // aaaLogin also returns attributes such as outRefreshPeriod and whose cookies expire
            // unless refreshed; a cookie here stays valid until aaaLogout.
            return answer("aaaLogin", "", "outCookie" to cookie, "outName" to username)
        }

        private fun configScope(request: Element): Document {
            val cookie = request.getAttribute("cookie")
            if (cookie !in cookies) return error("configScope", cookie, "Authorization required")
            val inClass = request.getAttribute("inClass")
            val types = CLASS_TYPES[inClass] ?: setOf(inClass)
            val document = answer("configScope", cookie, "dn" to request.getAttribute("dn"))
            val outConfigs = document.createElement("outConfigs")
            document.documentElement.appendChild(outConfigs)
            // The dn is only echoed back and inHierarchical is not read: every top-level object of
            // the asked types in the data file is answered, unlike UCS Manager, where configScope
            // limits the search to the subtree under that dn.
            elements(data.documentElement).filter { it.tagName in types }.forEach {
                outConfigs.appendChild(document.importNode(it, true))
            }
            return document
        }

        private fun logout(request: Element): Document {
            val cookie = request.getAttribute("inCookie")
            if (!cookies.remove(cookie)) return error("aaaLogout", cookie, "Authorization required")
            return answer("aaaLogout", "", "outStatus" to "success")
        }
    }

    companion object {
        const val CENTRAL_FILE = "central.xml"

        /** Classes that stand for several object types: a configScope on one answers the objects of each type. */
        val CLASS_TYPES = mapOf(
            "portPhysSwitchIo" to setOf("etherServerIntFIo", "etherPIo"),
            "networkCIoEp" to setOf(
                "adaptorExtEthIfPc", "etherServerIntFIoPc", "etherSwitchIntFIoPc", "fabricDceSwSrvPc", "fabricEthEstcPc",
                "fabricEthLanPc", "fabricEthVlanPc", "fabricFcSanPc", "fabricFcVsanPc", "fabricFcoeSanPc", "fabricFcoeVsanPc",
                "swEthEstcPc", "swEthLanPc", "swFcSanPc", "swFcoeSanPc"
            )
        )

        private val DOCUMENTS = DocumentBuilderFactory.newInstance().apply {
            setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
        }

        private fun parse(input: InputStream): Document = input.use { DOCUMENTS.newDocumentBuilder().parse(it) }

        private fun elements(parent: Element): List<Element> =
            (0 until parent.childNodes.length).map { parent.childNodes.item(it) }.filterIsInstance<Element>()

        private fun answer(method: String, cookie: String, vararg attributes: Pair<String, String>): Document {
            val document = DOCUMENTS.newDocumentBuilder().newDocument()
            val root = document.createElement(method)
            root.setAttribute("cookie", cookie)
            root.setAttribute("response", "yes")
            attributes.forEach { (name, value) -> root.setAttribute(name, value) }
            document.appendChild(root)
            return document
        }

        private fun error(method: String, cookie: String, description: String) = answer(
            method, cookie, "errorCode" to if (description == "Authentication failed") "551" else "552",
            "invocationResult" to "unidentified-fail", "errorDescr" to description
        )

        private fun serialize(document: Document): String {
            val writer = StringWriter()
            TransformerFactory.newInstance().newTransformer().apply {
                setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes")
            }.transform(DOMSource(document), StreamResult(writer))
            return writer.toString()
        }
    }
}

/** `<port> <data dir> <username> <password>`: serves until stopped. */
fun main(args: Array<String>) {
    require(args.size == 4) { "Usage: <port> <data dir> <username> <password>" }
    val port = UcsXmlApiServer(File(args[1]), args[2], args[3]).start(args[0].toInt())
    println("UCS XML API stand-in listening on port $port (data ${args[1]})")
}
