/*
 * Runs testConnection and collect end to end through CiscoUcsDataCollector, against a local
 * UcsXmlApiServer that answers from the files under ../stubs/data/ucs. One server is started on a
 * free port before all tests and stopped after them. Its port is kept in the companion so info can
 * build settings that point at it. Resources are looked up by ids of the form
 * type[dn=...,host=...], so each assertion names a resource by its type, its dn and the host it
 * came from. The first host acts as Central and the second as a domain.
 */
package com.garterel.cisco.ucs

import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.IResource
import com.garterel.stubs.ucsapi.UcsXmlApiServer
import java.io.File
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

/** testConnection and collect through [CiscoUcsDataCollector] against the UCS XML API stand-in and its shipped data. */
class CiscoUcsJobsTest {
    companion object {
        /**
         * Holds characters that are special in XML, so a passing login also covers how the
         * password is written into the request.
         */
        private const val PASSWORD = "s3cret&<"
        private val server = UcsXmlApiServer(File("../stubs/data/ucs"), "admin", PASSWORD)
        /**
         * Stays zero until start runs; start(0) returns the port the server listens on, and info
         * then uses it.
         */
        private var port = 0

        @BeforeAll @JvmStatic fun start() { port = server.start(0) }
        @AfterAll @JvmStatic fun stop() = server.stop()
    }

    /**
     * Builds settings for the given host with the server's port, the test login and no SSL. The
     * pairs in settings are added last, so they override these defaults when keys repeat.
     */
    private fun info(host: String, vararg settings: Pair<String, String>) = ConnectionInfo(
        mapOf("host" to host, "port" to "$port", "username" to "admin", "password" to PASSWORD, "ssl_config" to "No SSL") + settings
    )

    /**
     * Builds the collector's resource id from type, dn and host. The host defaults to the domain
     * host because most assertions look at domain resources.
     */
    private fun ICollectionResult.byId(type: String, dn: String, host: String = "127.0.0.2"): IResource? = getResourceById("$type[dn=$dn,host=$host]")
    /**
     * The !! makes a missing resource fail the test at once rather than yield a null metric value.
     */
    private fun ICollectionResult.metric(type: String, dn: String, metric: String, host: String = "127.0.0.2") = byId(type, dn, host)!!.getMetricStringValue(metric)
    /**
     * True only for a relationship stored with the parent as resource one and the child as
     * resource two; the reverse direction does not count.
     */
    private fun ICollectionResult.related(parentId: String, childId: String) = relationships.any { it.resourceOneId == parentId && it.resourceTwoId == childId }

    @Test
    fun `testConnection passes through Central and through a domain, and a wrong password fails the login`() {
        // The Central host and the domain host must each pass both tests, named in this order.
        for (host in listOf("127.0.0.1", "127.0.0.2")) {
            val result = CiscoUcsDataCollector().testConnection(info(host))
            assertEquals(listOf("connect_test" to true, "collect_data" to true), result.testResults.map { it.name to it.passed() }, host)
        }
        // The failure message carries a "For central:" prefix, which shows the wrong password was
        // rejected at the Central login.
        val failure = assertThrows<ExUnoException> { CiscoUcsDataCollector().testConnection(info("127.0.0.1", "password" to "wrong")) }
        assertTrue("For central: Incorrect username or password" in failure.message!!, failure.message)
    }

    @Test
    fun `collect through Central gathers every domain's resources, relationships and computed metrics`() {
        val result = CiscoUcsDataCollector().collect(info("127.0.0.1"))

        // Every resource kind the collector defines must appear at least once, and no other kind
        // may appear.
        assertEquals(CiscoUcsDataCollector.RESOURCE_DEFINITION_HOLDERS.map { it.DEFINITION.type }.toSet(), result.resources.map { it.type }.toSet())
        // The unreachable domain is kept (discover_unreachable_ucsm defaults to true), the same dn on two domains is two resources
        assertEquals("domain-c - compute/sys-1003", result.byId("ucs_manager", "compute/sys-1003", "127.0.0.1")!!.name)
        // The third host is a domain reached through Central. Its rack has the same dn as the
        // domain host's rack, yet it is a separate resource because the host is part of the id.
        assertEquals("db-1 - sys/rack-unit-1", result.byId("rack", "sys/rack-unit-1", "127.0.0.3")!!.name)
        assertEquals("backup-server - backup-1 - sys/rack-unit-1", result.byId("rack", "sys/rack-unit-1")!!.name)
        assertTrue(result.related("ucs_central[dn=sys,host=127.0.0.1]", "ucs_manager[dn=compute/sys-1002,host=127.0.0.1]"))
        assertTrue(result.related("ucs_manager[dn=compute/sys-1002,host=127.0.0.1]", "rack[dn=sys/rack-unit-1,host=127.0.0.3]"))
        assertTrue(result.related("blade[dn=sys/chassis-1/blade-1,host=127.0.0.2]", "vnic[dn=org-root/ls-web-1/ether-eth0,host=127.0.0.2]"))

        // Supplemental stats and firmware, and the stats marked suspect left out
        assertEquals("1210.5", result.metric("chassis", "sys/chassis-1", "inputPower"))
        assertEquals("8", result.metric("chassis", "sys/chassis-1", "numberOfSlots"))
        assertEquals("5.0(3)N2(4.04b)", result.metric("fabric_interconnect", "sys/switch-A", "kernelFirmwareRunning"))
        assertEquals("4.1(2a)", result.metric("rack", "sys/rack-unit-1", "cimcControllerFirmwareRunning", "127.0.0.3"))
        assertEquals("400000", result.metric("ethernet_port", "sys/chassis-1/slot-1/host/port-1", "sentBits"))
        assertNull(result.metric("ethernet_port", "sys/chassis-1/slot-1/host/port-1", "receivedBits"))

        // Computed metrics
        assertEquals("50.0", result.metric("blade", "sys/chassis-1/blade-1", "memoryUsage"))
        assertEquals("Off", result.metric("fan", "sys/switch-A/fan-module-1-1/fan-1", "poweredOn"))
        assertFalse(result.byId("fan", "sys/rack-unit-1/fan-module-1-1/fan-1")!!.hasMetric("speedForRackFan"))

        // The removed blade and its processor are gone; the vNIC not applied was never a resource
        assertNull(result.byId("blade", "sys/chassis-1/blade-7"))
        assertNull(result.byId("processor_unit", "sys/chassis-1/blade-7/board/cpu-1"))
        assertNull(result.byId("vnic", "org-root/ls-web-1/ether-eth1"))
    }

    @Test
    fun `collect from a domain directly has no Central, and the settings turn off kinds, events and unreachable domains`() {
        // Turned-off kinds are given comma-separated with a space, events are switched off, and
        // names are set to the dn alone.
        val direct = CiscoUcsDataCollector().collect(info("127.0.0.2", "turned_off_resources" to "fan, vnic", "collect_events" to "false",
            "object_naming_convention" to "Distinguished Name (dn)"))
        assertEquals(emptyList<IResource>(), direct.resources.filter { it.type in setOf("ucs_central", "fan", "vnic") })
        // With the dn naming convention the name is the bare dn, unlike the composed names seen
        // through Central.
        assertEquals("sys/rack-unit-1", direct.byId("rack", "sys/rack-unit-1")!!.name)
        assertTrue(direct.related("ucs_manager[dn=sys,host=127.0.0.2]", "chassis[dn=sys/chassis-1,host=127.0.0.2]"))
        // With events off, every resource still carries an eventCount metric, set to zero.
        assertTrue(direct.resources.all { it.events.isEmpty() && it.getMetricStringValue("eventCount") == "0" })

        // Unreachable domains are dropped here, so only two of the three ucs_manager resources
        // remain. They are sorted so the check does not depend on the order collect returns them
        // in.
        val central = CiscoUcsDataCollector().collect(info("127.0.0.1", "discover_unreachable_ucsm" to "false"))
        assertEquals(listOf("compute/sys-1001", "compute/sys-1002"), central.getResourcesOfType("ucs_manager").map { it.getMetricStringValue("dn") }.sorted())
    }
}
