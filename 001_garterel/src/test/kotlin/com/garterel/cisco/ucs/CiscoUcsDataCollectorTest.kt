/*
 * Checks CiscoUcsDataCollector's description of itself and its settings validation, with no
 * network call. The describe test compares every connection setting with its default and counts
 * distinct resource types. It also checks one chassis-to-fan relationship and the two test names
 * in their order. The validate test starts from a complete, valid settings map and changes one
 * entry at a time, so exactly one named setting should fail.
 */
package com.garterel.cisco.ucs

import com.garterel.cisco.ucs.definitions.resources.ChassisDefinition
import com.garterel.cisco.ucs.definitions.resources.FanDefinition
import com.garterel.exuno.definition.RelationshipDefinition
import com.garterel.exuno.request.ConnectionInfo
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CiscoUcsDataCollectorTest {
    private val collector = CiscoUcsDataCollector()
    private val good = mapOf("username" to "admin", "password" to "secret", "host" to "127.0.0.1", "ssl_config" to "No SSL", "port" to "8080")

    /**
     * Runs validation and keeps only the names of the failed tests, so a test can assert exactly
     * which settings were rejected.
     */
    private fun failedSettings(values: Map<String, String>) =
        collector.validateConnectionInfo(ConnectionInfo(values)).testResults.filterNot { it.passed() }.map { it.name }

    @Test
    fun `describe gives the settings with their defaults, the resource types, relationships and tests`() {
        assertEquals(mapOf("username" to null, "password" to null, "host" to null, "ssl_config" to "Verify", "port" to "443",
                "collect_events" to "true", "max_events" to "10000", "event_cutoff_time" to "ONE_DAY_AGO", "timeout_in_seconds" to "15",
                "object_naming_convention" to "Name - User Label - dn", "max_connections_per_host" to "14", "turned_off_resources" to null,
                "discover_unreachable_ucsm" to "true"),
                collector.describeConnectionInfo().parameters.associate { it.key to it.defaultValue })
        val collection = collector.describeCollectionResult()
        // Types are counted as a set, so two definitions sharing a type would not raise the count.
        assertEquals(16, collection.resourceDefinitions.map { it.type }.toSet().size)
        assertTrue(RelationshipDefinition(ChassisDefinition.DEFINITION.type, FanDefinition.DEFINITION.type) in collection.relationshipDefinitions())
        assertEquals(listOf("connect_test", "collect_data"), collector.describeTestConnectionResult().testResultDefinitions.map { it.name })
    }

    @Test
    fun `validate passes a full good set and fails naming the bad setting`() {
        assertTrue(collector.validateConnectionInfo(ConnectionInfo(good)).isSuccessful)
        // A zero max_events fails alone, and so does a missing username; the rest of the map stays
        // valid in both cases.
        assertEquals(listOf("max_events"), failedSettings(good + ("max_events" to "0")))
        assertEquals(listOf("username"), failedSettings(good - "username"))
    }
}
