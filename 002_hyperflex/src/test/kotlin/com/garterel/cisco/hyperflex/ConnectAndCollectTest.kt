/*
 * Runs DataCollector's testConnection and collect against HyperFlexApiServer, which serves the
 * JSON files under ../stubs/data/hyperflex. It checks the resources, metrics, relationships,
 * recorded errors and live tokens that result. One server is shared by the whole class, which the
 * PER_CLASS lifecycle allows so that @AfterAll can be an instance method. Tests needing changed
 * data write a modified copy into a temporary directory and start a server of their own.
 * RecordedErrors is global, so it is cleared before each test, and every error count asserted
 * comes only from that test.
 */
package com.garterel.cisco.hyperflex

import com.garterel.exuno.definition.errors.ExecutionFailedException
import com.garterel.exuno.definition.errors.RecordedErrors
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ICollectionResult
import com.garterel.stubs.hxapi.HyperFlexApiServer
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

/** testConnection and collect through [DataCollector] against the HyperFlex REST stand-in, and the rules they rest on. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ConnectAndCollectTest {
    private val data = File("../stubs/data/hyperflex")
    /**
     * Port 0 lets the system choose a free port, read back as server.port; the server accepts only
     * admin with secret.
     */
    private val server = HyperFlexApiServer(0, data, "admin", "secret").start()

    @AfterAll
    fun stop() = server.stop()

    @BeforeEach
    fun clearErrors() = RecordedErrors.clear()

    /**
     * Connects over plain HTTP to loopback. Pairs in more are added last, so they replace a
     * default of the same key, as "password" to "wrong" does.
     */
    private fun settings(port: Int, vararg more: Pair<String, String>) = ConnectionInfo(mapOf("host" to "127.0.0.1",
        "port" to "$port", "username" to "admin", "password" to "secret", "ssl_config" to "No SSL") + more)

    /** Each relationship as "parent name > child name". */
    private fun ICollectionResult.relationshipNames() =
        relationships.map { "${getResourceById(it.resourceOneId).name} > ${getResourceById(it.resourceTwoId).name}" }.toSet()

    /**
     * single fails the test unless exactly one resource has that name.
     */
    private fun ICollectionResult.resource(name: String) = resources.single { it.name == name }

    /** Collects from a copy of the shipped data changed by [change] (file name to its new text, null to drop it). */
    private fun collectFrom(dir: File, change: (String, String) -> String?): ICollectionResult {
        // A file for which change returns null is not written, so the new server lacks it.
        data.listFiles()!!.forEach { file -> change(file.name, file.readText())?.let { File(dir, file.name).writeText(it) } }
        val changed = HyperFlexApiServer(0, dir, "admin", "secret").start()
        // The changed server is stopped in finally even when collect throws.
        try {
            return DataCollector().collect(settings(changed.port, "collect_virtual_machines" to "true"))
        } finally {
            changed.stop()
        }
    }

    @Test
    fun `testConnection logs in and reaches the cluster`() {
        val result = DataCollector().testConnection(settings(server.port))
        // Two steps are expected, login then connectivity, and both pass.
        assertEquals(listOf("login" to true, "connectivity" to true), result.testResults.map { it.name to it.passed() })
        assertTrue(result.isSuccessful)
        // No token is left live, so testConnection logged out after its checks.
        assertEquals(0, server.liveTokens())
    }

    @Test
    fun `collect gives every resource with its metrics and relationships, records a missing path and logs out`() {
        val result = DataCollector().collect(settings(server.port, "collect_virtual_machines" to "true"))

        // With virtual machines collected, every type in the data appears, with these counts.
        assertEquals(mapOf("cluster" to 1, "datastore" to 2, "disk" to 4, "node" to 2, "virtual_machine" to 3),
            result.resources.groupingBy { it.type }.eachCount().toSortedMap())
        val cluster = result.resource("hx-lab-cluster")
        // Own and extra metrics
        assertEquals(listOf("HEALTHY", "96"), listOf("health_state", "total_vcpu").map { cluster.getMetricStringValue(it) })
        assertEquals("4096", result.resource("web-01").getMetricStringValue("hardware_memory"))
        // used_space comes from a disk's nested metrics, read with the node it belongs to.
        assertEquals("120000000000", result.resource("/dev/sda-node1").getMetricStringValue("used_space"))

        // The cluster is parent of datastores and nodes only. Each node is parent of the
        // datastores that list it, its own disks and the machines on its appliance.
        assertEquals(setOf(
            "hx-lab-cluster > hx-ds-prod", "hx-lab-cluster > hx-ds-archive",
            "hx-lab-cluster > hx-node-1.lab.local", "hx-lab-cluster > hx-node-2.lab.local",
            "hx-node-1.lab.local > hx-ds-prod", "hx-node-2.lab.local > hx-ds-prod",
            "hx-node-1.lab.local > /dev/sda-node1", "hx-node-1.lab.local > /dev/sdb-node1",
            "hx-node-2.lab.local > /dev/sda-node2", "hx-node-2.lab.local > /dev/sdb-node2",
            "hx-node-1.lab.local > web-01", "hx-node-1.lab.local > template-01", "hx-node-2.lab.local > db-01"
        ), result.relationshipNames())

        // The powered-off machine has no guest address: recorded, not failing the collection.
        val errors = RecordedErrors.messages()
        // The only error is template-01's missing guest_ip_address, so nothing else failed.
        assertEquals(1, errors.size)
        assertTrue(errors[0].startsWith("metric_present ") && "\"guest_ip_address\"" in errors[0] && "template-01" in errors[0], errors[0])
        // collect also logs out, leaving no live token.
        assertEquals(0, server.liveTokens())
    }

    @Test
    fun `virtual machines are left out unless collect_virtual_machines is set`() {
        // Without the collect_virtual_machines setting.
        val result = DataCollector().collect(settings(server.port))
        assertTrue(result.getResourcesOfType("virtual_machine").isEmpty())
        // The four node-to-disk relationships are still all there.
        assertEquals(4, result.getRelationshipsBetweenTypes("node", "disk").size)
    }

    @Test
    fun `a node relates to the datastores it reaches and the machines on its appliance only`(@TempDir dir: File) {
        // The datastore change adds node 1 as accessible after node 2's inaccessible entry. The
        // machine change moves db-01 to host-99.
        val result = collectFrom(dir) { name, text ->
            when (name) {
                // The archive store now reached by node 1 (listed after node 2, which does not reach it)
                "datastores.json" -> text.replace("{\"accessible\": false}", "{\"accessible\": false}, \"EntityRef(id:node-a-6a3f, moType:NODE)\": {\"accessible\": true}")
                // db-01 now runs on a host no node has
                "vms.json" -> text.replace("\"host-22\"", "\"host-99\"")
                else -> text
            }
        }
        // Node relationships other than disks. Node 1 now reaches the archive store, while node
        // 2's inaccessible entry still gives no relationship.
        assertEquals(setOf("hx-node-1.lab.local > hx-ds-prod", "hx-node-2.lab.local > hx-ds-prod", "hx-node-1.lab.local > hx-ds-archive",
            "hx-node-1.lab.local > web-01", "hx-node-1.lab.local > template-01"),
            result.relationshipNames().filter { it.startsWith("hx-node") && "/dev/" !in it }.toSet())
        // db-01 has no relationships at all: no node's moid matches host-99, and the cluster is
        // not parent of machines.
        assertTrue(result.getRelationships(result.resource("db-01").uniqueId).isEmpty())
    }

    @Test
    fun `savings go to the cluster whatever its key's ending and to the node whose id the key names`(@TempDir dir: File) {
        // Drops the ",Common" ending from the cluster key and renames node-b-91c2 to node-x, an id
        // no node has.
        val result = collectFrom(dir) { name, text ->
            if (name == "savings.json") text.replace("moType:CLUSTER),Common", "moType:CLUSTER)").replace("node-b-91c2", "node-x") else text
        }
        // The cluster still gets its savings, and node 1 gets its own.
        assertEquals("22.75", result.resource("hx-lab-cluster").getMetricStringValue("dedup_savings"))
        assertEquals("20.5", result.resource("hx-node-1.lab.local").getMetricStringValue("dedup_savings"))
        // Node 2 is no longer named by any savings key, so it has no dedup_savings metric.
        assertNull(result.resource("hx-node-2.lab.local").getMetric("dedup_savings"))
        // No missing-metric error is recorded for dedup_savings even so.
        assertTrue(RecordedErrors.messages().none { it.startsWith("metric_present") && "dedup_savings" in it })
    }

    @Test
    fun `failed resource requests are recorded and the collection goes on`(@TempDir dir: File) {
        // Without these files the stand-in answers 500.
        val result = collectFrom(dir) { name, text -> text.takeIf { name != "vms.json" && name != "savings.json" } }
        // Without vms.json there are no machines, but the nodes from the other request are still
        // both collected.
        assertTrue(result.getResourcesOfType("virtual_machine").isEmpty())
        assertEquals(2, result.getResourcesOfType("node").size)
        val errors = RecordedErrors.messages()
        // The failed machine request is recorded as resource_present, and the missing savings as a
        // metric_present error for compression_savings.
        assertTrue(errors.any { it.startsWith("resource_present ") && "virtual_machine" in it }, errors.toString())
        assertTrue(errors.any { it.startsWith("metric_present ") && "\"compression_savings\"" in it }, errors.toString())
    }

    @Test
    fun `a rejected login fails the login test and a closed port the connectivity test`() {
        // A wrong password makes testConnection throw with type "login", after recording exactly
        // one error.
        assertEquals("login", assertThrows<ExecutionFailedException> { DataCollector().testConnection(settings(server.port, "password" to "wrong")) }.type)
        assertTrue(RecordedErrors.messages().single().startsWith("login "))
        // Cleared so that single() below sees only the connectivity error.
        RecordedErrors.clear()

        // Binds a free loopback port and closes it at once, leaving a port that refuses
        // connections.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        assertEquals("connectivity", assertThrows<ExecutionFailedException> { DataCollector().testConnection(settings(closedPort)) }.type)
        assertTrue(RecordedErrors.messages().single().startsWith("connectivity "))
    }

    @Test
    fun `a 401 on the test request fails only the login test`() {
        // Grants any login, then refuses every other request.
        val refusing = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            // Answers the login path with 201 and a token body, and every other path with 401 and
            // "{}".
            createContext("/") { exchange ->
                val login = exchange.requestURI.path == "/aaa/v1/auth"
                val body = (if (login) """{"access_token":"a","refresh_token":"r","token_type":"Bearer"}""" else "{}").toByteArray()
                // The body length is sent up front, so each response is of fixed length.
                exchange.sendResponseHeaders(if (login) 201 else 401, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            val result = DataCollector().testConnection(settings(refusing.address.port))
            // Only a failed login result is reported, with no connectivity result, and unlike a
            // rejected login nothing is thrown.
            assertEquals(listOf("login" to false), result.testResults.map { it.name to it.passed() })
            assertFalse(result.isSuccessful)
        } finally {
            refusing.stop(0)
        }
    }
}
