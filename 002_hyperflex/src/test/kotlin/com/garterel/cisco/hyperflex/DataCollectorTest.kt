/*
 * Checks what the collector reports about its settings, groups and collected types, and how it
 * validates a set of settings. JUnit builds a new test instance, and so a new collector, for each
 * test.
 */
package com.garterel.cisco.hyperflex

import com.garterel.exuno.request.ConnectionInfo
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DataCollectorTest {
    private val collector = DataCollector()

    @Test
    fun `describe gives the settings with the FIPS group and the five resource types`() {
        val connectionInfo = collector.describeConnectionInfo()
        // The keys are compared as an ordered list, so reordering the declared settings fails this
        // test even when none is added or removed.
        assertEquals(listOf("username", "password", "host", "ssl_config", "fips_140", "port", "timeout", "collect_virtual_machines"),
                connectionInfo.parameters.map { it.key })
        assertEquals("Verify", connectionInfo.parameters.single { it.key == "ssl_config" }.defaultValue)
        assertEquals(listOf("fips_140_group"), connectionInfo.groups.map { it.key })
        val collection = collector.describeCollectionResult()
        assertEquals(setOf("cluster", "datastore", "disk", "node", "virtual_machine"), collection.resourceDefinitions.map { it.type }.toSet())
        assertEquals(5, collection.relationshipDefinitions().size)
        // The logout error that test and collect may record is described too
        assertTrue("logout" in collection.errorDefinitions().map { it.type })
    }

    @Test
    fun `validate passes a good set and names the failing parameter and the FIPS check on a bad one`() {
        // Only host, username and password are set, so passing shows that the other settings may
        // be absent and that the FIPS check passes when fips_140 is not given.
        val good = collector.validateConnectionInfo(ConnectionInfo(mapOf("host" to "127.0.0.1", "username" to "admin", "password" to "secret")))
        assertTrue(good.isSuccessful)
        assertTrue(good.testResults.single { it.name == "fips_140_verification" }.passed())

        val bad = collector.validateConnectionInfo(ConnectionInfo(mapOf(
                "host" to "127.0.0.1", "username" to "admin", "password" to "secret", "timeout" to "0", "fips_140" to "true")))
        assertFalse(bad.isSuccessful)
        // Failing results are compared in order. A timeout of "0" fails on its own, and fips_140
        // set to true makes the FIPS verification fail too. Every other entry passes.
        assertEquals(listOf("timeout", "fips_140_verification"), bad.testResults.filterNot { it.passed() }.map { it.name })
    }
}
