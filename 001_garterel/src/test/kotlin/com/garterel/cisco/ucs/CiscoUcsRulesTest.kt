/*
 * Tests the collection rules one helper at a time, on resources built in memory with no server.
 * resource builds a resource of the given definition whose dn and host metrics are always set.
 * Each test wires relationships through the collector's COLLECTION_RESULT_DEFINITION, runs one
 * helper on an ExUnoCollectionResult, then checks names, metrics or parent-to-child pairs. Some
 * helpers read the shared CiscoUcsConnectionInfo, so those tests set it first and
 * unsetConnectionInfo clears it after every test. FaultClient answers IClient calls with canned
 * fault XML per host, and the retrieval test wraps it to make calls hang or fail.
 */
package com.garterel.cisco.ucs

import com.garterel.cisco.ucs.CiscoUcsConstants.ENDPOINTS
import com.garterel.cisco.ucs.CiscoUcsConstants.IN_CLASSES
import com.garterel.cisco.ucs.client.IClient
import com.garterel.cisco.ucs.definitions.resources.BladeDefinition
import com.garterel.cisco.ucs.definitions.resources.ChassisDefinition
import com.garterel.cisco.ucs.definitions.resources.EthernetPortDefinition
import com.garterel.cisco.ucs.definitions.resources.FabricInterconnectDefinition
import com.garterel.cisco.ucs.definitions.resources.FanDefinition
import com.garterel.cisco.ucs.definitions.resources.IResourceDefinitionHolder
import com.garterel.cisco.ucs.definitions.resources.PortChannelDefinition
import com.garterel.cisco.ucs.definitions.resources.PowerSupplyDefinition
import com.garterel.cisco.ucs.definitions.resources.ProcessorUnitDefinition
import com.garterel.cisco.ucs.definitions.resources.UcsCentralResourceDefinition
import com.garterel.cisco.ucs.definitions.resources.UcsDomainResourceDefinition
import com.garterel.cisco.ucs.definitions.toMetricFromAny
import com.garterel.cisco.ucs.helpers.BladeModelHelper
import com.garterel.cisco.ucs.helpers.CollectionHelper
import com.garterel.cisco.ucs.helpers.EventHelper
import com.garterel.cisco.ucs.helpers.PortChannelHelper
import com.garterel.cisco.ucs.helpers.RelationshipHelper
import com.garterel.cisco.ucs.helpers.RemovedResourceFilterHelper
import com.garterel.cisco.ucs.helpers.RollupMetricHelper
import com.garterel.cisco.ucs.helpers.SlotsBeingUsedHelper
import com.garterel.cisco.ucs.xmlParser.XmlParser
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ExUnoResource
import com.google.gson.JsonObject
import java.math.BigInteger
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

/** The rules collect rests on, run on resources built here: per-host retrieval, relationships, events, port-channel merge, rollups, removal, slots. */
class CiscoUcsRulesTest {
    /**
     * The dn serves as the resource's name. The metrics are dn, host and any extras, each
     * converted by toMetricFromAny; the !! fails the test if a metric is rejected.
     */
    private fun resource(holder: IResourceDefinitionHolder, dn: String, host: String = "127.0.0.2", vararg metrics: Pair<String, Any>): ExUnoResource {
        val definition = holder.DEFINITION
        return definition.toResource(dn, (listOf("dn" to dn, "host" to host) + metrics).map { (type, value) -> definition.toMetricFromAny(type, value)!! })
    }

    /**
     * Renders each relationship as "parent name -> child name" and returns a set, so the tests
     * ignore order and duplicates.
     */
    private fun ExUnoCollectionResult.pairs() = relationships.map { "${getResourceById(it.resourceOneId)!!.name} -> ${getResourceById(it.resourceTwoId)!!.name}" }.toSet()

    @AfterEach
    fun unsetConnectionInfo() = CiscoUcsConnectionInfo.unset()

    @Test
    fun `relationships follow dn paths at a path boundary, peers, endpoints and switch names, within one domain`() {
        val result = ExUnoCollectionResult()
        // Covers each way a link is made: a dn prefix, a port's peer_name pointing below a blade,
        // its endpoint_name below a port channel, port channels matched by switchId, and a second
        // domain on another host.
        result.addResources(listOf(
            resource(UcsDomainResourceDefinition, "sys", "127.0.0.2", "address" to "127.0.0.2"),
            resource(ChassisDefinition, "sys/chassis-1"),
            resource(BladeDefinition, "sys/chassis-1/blade-1"),
            resource(BladeDefinition, "sys/chassis-10/blade-1"),
            resource(FabricInterconnectDefinition, "sys/switch-A"),
            resource(EthernetPortDefinition, "sys/switch-A/slot-1/port-1", "127.0.0.2", "endpoint_name" to "fabric/lan/A/pc-1/ep-slot-1-port-1",
                "peer_name" to "sys/chassis-1/blade-1/adaptor-1"),
            resource(PortChannelDefinition, "fabric/lan/A/pc-1", "127.0.0.2", "switchId" to "A"),
            resource(PortChannelDefinition, "fabric/lan/A/pc-10", "127.0.0.2", "switchId" to "A"),
            resource(PortChannelDefinition, "fabric/san/B/pc-3", "127.0.0.2", "switchId" to "B"),
            resource(ChassisDefinition, "sys/chassis-2", "127.0.0.3"),
            // A domain without an address is grouped, and related, by its host
            resource(UcsDomainResourceDefinition, "sys", "127.0.0.3")
        ))

        RelationshipHelper.addRelationships(result)

        // Tracing the expected set: chassis-10's blade shares the text prefix sys/chassis-1 but
        // not a whole path segment, so it stays out of chassis-1. Switch-A is a parent of both
        // blades. The port gets blade-1 from peer_name and pc-1, not pc-10, from endpoint_name.
        // The san port channel has no switch-B to attach to. Chassis-2 joins only the address-less
        // domain on its own host.
        assertEquals(setOf(
            "sys -> sys/chassis-1", "sys -> sys/switch-A",
            "sys/chassis-1 -> sys/chassis-1/blade-1",
            "sys/switch-A -> sys/chassis-1/blade-1", "sys/switch-A -> sys/chassis-10/blade-1",
            "sys/switch-A -> sys/switch-A/slot-1/port-1",
            "sys/chassis-1/blade-1 -> sys/switch-A/slot-1/port-1",
            "fabric/lan/A/pc-1 -> sys/switch-A/slot-1/port-1",
            "sys/switch-A -> fabric/lan/A/pc-1", "sys/switch-A -> fabric/lan/A/pc-10",
            "sys -> sys/chassis-2"
        ), result.pairs())
    }

    /** Answers each host's faults from XML, as the XML API would, for [EventHelper]. */
    private class FaultClient(private val faultsByHost: Map<String, String>) : IClient {
        /**
         * Reports the Central endpoint; the retrieval test overrides this with the UCSM endpoint.
         */
        override var ENDPOINT_FOR_HOST_FROM_CONNECTION_INFO = ENDPOINTS.central
        override val COOKIES = mapOf<String, String>()
        override val HOSTS_THAT_HAVE_TIMED_OUT = setOf<String>()
        override fun getCookieRetrievalProblem(host: String, endpoint: ENDPOINTS) = ""
        override fun logout() = Unit
        /**
         * Wraps the host's fault XML in a configScope/outConfigs answer and parses it, whatever
         * class is asked for. A host with no entry gets an empty outConfigs.
         */
        override fun call(host: String, inClass: IN_CLASSES): JsonObject =
            XmlParser.parse("<configScope><outConfigs>${faultsByHost[host] ?: ""}</outConfigs></configScope>")
        /**
         * Central calls return the faults listed for the Central host.
         */
        override fun callCentral(inClass: IN_CLASSES) = call("127.0.0.1", inClass)
    }

    /**
     * Builds a faultInst with a fixed code, creation time, rule and description. Only dn, severity
     * and type vary, and type defaults to equipment.
     */
    private fun fault(dn: String, severity: String, type: String = "equipment") =
        """<faultInst dn="$dn" code="F0100" severity="$severity" type="$type" created="2024-05-01T10:00:00.000" rule="r" descr="d"/>"""

    /**
     * Builds a Central, a domain listed under it and three domain resources, then runs EventHelper
     * for the domain host. Returns each resource's events as "severity type" strings, keyed by
     * resource name.
     */
    private fun eventsAfterCollecting(maxEvents: Int?): Map<String, List<String>> {
        // max_events is added only when given, so null exercises the default cap.
        CiscoUcsConnectionInfo.set(ConnectionInfo(mapOf("host" to "127.0.0.1", "username" to "u", "password" to "p") +
            (maxEvents?.let { mapOf("max_events" to "$it") } ?: mapOf())))
        val result = ExUnoCollectionResult()
        result.addResources(listOf(
            resource(UcsCentralResourceDefinition, "sys", "127.0.0.1"),
            resource(UcsDomainResourceDefinition, "compute/sys-1001", "127.0.0.1"),
            resource(ChassisDefinition, "sys/chassis-1"),
            resource(BladeDefinition, "sys/chassis-1/blade-1"),
            resource(FanDefinition, "sys/chassis-1/fan-module-1-1/fan-1")
        ))
        // The domain faults sit at several depths below the chassis. The Central host carries one
        // fault under sys and one under the client entry that matches compute/sys-1001.
        val client = FaultClient(mapOf(
            "127.0.0.2" to fault("sys/chassis-1/blade-1/adaptor-1/fault-F1", "major", "server") + fault("sys/chassis-1/blade-1/fault-F2", "cleared") +
                fault("sys/chassis-1/fault-F3", "critical") + fault("sys/chassis-1/fault-F4", "minor") +
                // No creation time: this fault alone is dropped
                """<faultInst dn="sys/chassis-1/fault-F8" code="F0100" severity="major" type="equipment"/>""" +
                fault("sys/chassis-1/fan-module-1-1/fan-1/fault-F5", "warning", "environmental"),
            "127.0.0.1" to fault("sys/mgmt/fault-F6", "info", "management") + fault("extpol/reg/clients/client-1001/fault-F7", "major", "connectivity")
        ))

        // Only the domain host is listed, yet the expected map shows the Central faults still
        // reaching sys and compute/sys-1001.
        EventHelper.addEventsAndCountMetric(listOf("127.0.0.2"), client, result)

        // Checks on every resource that eventCount equals its number of events before mapping it.
        return result.resources.associate { r ->
            assertEquals("${r.events.size}", r.getMetricStringValue("eventCount"))
            r.name to r.events.map { "${it.severity} ${it.type}" }
        }
    }

    @Test
    fun `events go to the resource with the longest matching dn, cleared ones are dropped, and max_events caps whole batches`() {
        // Major becomes SERIOUS and minor becomes WARNING, as the blade and chassis entries show.
        // Cleared F2 and F8, which has no creation time, add nothing. Adaptor-1's fault goes to
        // blade-1, its longest existing dn prefix.
        assertEquals(mapOf(
            "sys" to listOf("INFO management"),
            "compute/sys-1001" to listOf("SERIOUS connectivity"),
            "sys/chassis-1" to listOf("CRITICAL equipment", "WARNING equipment"),
            "sys/chassis-1/blade-1" to listOf("SERIOUS server"),
            "sys/chassis-1/fan-module-1-1/fan-1" to listOf("WARNING environmental")
        ), eventsAfterCollecting(null))

        // At most 3: the blade's event and the chassis' batch of two reach it, so the fan's batch is skipped whole
        val capped = eventsAfterCollecting(3)
        // Sorted sizes: sys, compute/sys-1001 and the fan get none, the blade gets one and the
        // chassis two. Since 1 + 2 = 3 reaches the cap, no further batch is added.
        assertEquals(listOf(0, 0, 0, 1, 2), capped.values.map { it.size }.sorted())
        assertEquals(listOf<String>(), capped["sys/chassis-1/fan-module-1-1/fan-1"])
    }

    @Test
    fun `a failing retrieval ends its host's retrieval without waiting for the host's other retrievals`() {
        CiscoUcsConnectionInfo.set(ConnectionInfo(mapOf("host" to "127.0.0.2", "username" to "u", "password" to "p")))
        // Holds the blade call until released. The finally block releases it, so the hung call
        // ends even when an assertion fails.
        val release = CountDownLatch(1)
        // Set only when the blade call returns, so a false value after the exception shows the
        // failure did not wait for that call.
        val bladeCallEnded = AtomicBoolean(false)
        // Blades are retrieved first and their call hangs; every other kind's call fails
        val client = object : IClient by FaultClient(mapOf()) {
            override var ENDPOINT_FOR_HOST_FROM_CONNECTION_INFO = ENDPOINTS.ucsm
            override fun call(host: String, inClass: IN_CLASSES): JsonObject {
                // Compares against the discovery class blades use for this client; every other
                // class fails at once.
                if (inClass != BladeDefinition.getDiscoveryClass(this)) throw IllegalStateException("no answer for $inClass")
                // Waits at most five seconds, so even a helper that did wait for this call would
                // let the test end.
                release.await(5, TimeUnit.SECONDS)
                bladeCallEnded.set(true)
                return JsonObject()
            }
        }
        try {
            // The failure of the other calls must surface as an exception from retrieval for this
            // single host.
            assertThrows<Exception> { CollectionHelper.retrieveResourcesViaCoroutines(mapOf("127.0.0.2" to resource(UcsDomainResourceDefinition, "sys")), client) }
            assertFalse(bladeCallEnded.get())
        } finally {
            release.countDown()
        }
    }

    @Test
    fun `port channels sharing port and switch ids merge into the one with most metrics, keeping the others' children and names`() {
        // fabricView and switchView share portId 1 and switchId A. otherSwitch has the same port
        // id on switch B, so it stays separate.
        val fabricView = resource(PortChannelDefinition, "fabric/lan/A/pc-1", "127.0.0.2", "portId" to "1", "switchId" to "A")
        // Carries one more metric (descr), five against four, so this is the view the merge keeps.
        val switchView = resource(PortChannelDefinition, "sys/switch-A/lan/domain/pc-1", "127.0.0.2", "portId" to "1", "switchId" to "A", "descr" to "uplink")
        val otherSwitch = resource(PortChannelDefinition, "fabric/lan/B/pc-1", "127.0.0.2", "portId" to "1", "switchId" to "B")
        val port = resource(EthernetPortDefinition, "sys/switch-A/slot-1/port-1")
        val switch = resource(FabricInterconnectDefinition, "sys/switch-A")
        val result = ExUnoCollectionResult(listOf(fabricView, switchView, otherSwitch, port, switch))
        val definition = CiscoUcsDataCollector.COLLECTION_RESULT_DEFINITION
        // fabricView gets a child (the port) and a parent (the switch).
        result.addRelationships(listOf(definition.toRelationship(fabricView, port), definition.toRelationship(switch, fabricView)))

        PortChannelHelper.consolidate(result)

        // fabricView is removed, and otherSwitch stays because its switchId differs.
        assertEquals(listOf("fabric/lan/B/pc-1", "sys/switch-A/lan/domain/pc-1"), result.getResourcesOfType("port_channel").map { it.name }.sorted())
        // The removed view's dn is kept on the survivor as alternate_dns.
        assertEquals("fabric/lan/A/pc-1", switchView.getMetricStringValue("alternate_dns"))
        assertFalse(otherSwitch.hasMetric("alternate_dns"))
        // Only the child link moved to switchView; the switch's link to the removed view is gone
        // and is not carried over.
        assertEquals(setOf("sys/switch-A/lan/domain/pc-1 -> sys/switch-A/slot-1/port-1"), result.pairs())
    }

    @Test
    fun `rollups total or average the resources of the set type below, at any depth and once each, that carry the metric`() {
        val chassis = resource(ChassisDefinition, "sys/chassis-1")
        val emptyChassis = resource(ChassisDefinition, "sys/chassis-2")
        val domain = resource(UcsDomainResourceDefinition, "sys")
        val switchA = resource(FabricInterconnectDefinition, "sys/switch-A", "127.0.0.2", "load" to 1.5)
        val children = listOf(
            resource(PowerSupplyDefinition, "sys/chassis-1/psu-1", "127.0.0.2", "outputCurrent" to 3.5),
            resource(PowerSupplyDefinition, "sys/chassis-1/psu-2", "127.0.0.2", "outputCurrent" to 4.0),
            resource(PowerSupplyDefinition, "sys/chassis-1/psu-3"),
            switchA,
            resource(FabricInterconnectDefinition, "sys/switch-B", "127.0.0.2", "load" to 2.0),
            chassis
        )
        // Blade memory usages of 50.0 and 20.0 feed the domain's blade average.
        val blades = listOf(resource(BladeDefinition, "sys/chassis-1/blade-1", "127.0.0.2", "memoryUsage" to 50.0),
            resource(BladeDefinition, "sys/chassis-1/blade-2", "127.0.0.2", "memoryUsage" to 20.0))
        val result = ExUnoCollectionResult(listOf(emptyChassis, domain) + children + blades)
        val definition = CiscoUcsDataCollector.COLLECTION_RESULT_DEFINITION
        // Power supplies hang from the chassis and everything else in children from the domain.
        // Blade-1 is also a child of switchA, so the domain reaches it by two paths.
        result.addRelationships(children.map { definition.toRelationship(if (it.type == "psu") chassis else domain, it) } +
            blades.map { definition.toRelationship(chassis, it) } + definition.toRelationship(switchA, blades[0]))

        // Blade-1 is reachable from the domain through both the chassis and switchA. Counted once,
        // the average is (50.0 + 20.0) / 2 = 35.0; counting it twice would give 40.0.
        RollupMetricHelper.addRollupMetrics(result)

        // Only psu-1 and psu-2 carry outputCurrent, so the total is 3.5 + 4.0 = 7.5. psu-3 is
        // skipped rather than counted as zero.
        assertEquals("7.5", chassis.getMetricStringValue("totalOutputCurrent"))
        // The two switch loads average to (1.5 + 2.0) / 2 = 1.75.
        assertEquals("1.75", domain.getMetricStringValue("averageLoad"))
        // The blades sit below the chassis and a fabric interconnect, not directly below the domain
        assertEquals("35.0", domain.getMetricStringValue("averageBladeMemoryUsage"))
        // A chassis with no power supplies gets no rollup metric at all rather than a zero.
        assertNull(emptyChassis.getMetric("totalOutputCurrent"))
    }

    @Test
    fun `a removed resource goes with everything below it, and resources only beside it stay`() {
        // Only the chassis is marked, through its operState.
        val chassis = resource(ChassisDefinition, "sys/chassis-1", "127.0.0.2", "operState" to "Removed")
        val blade = resource(BladeDefinition, "sys/chassis-1/blade-1")
        val cpu = resource(ProcessorUnitDefinition, "sys/chassis-1/blade-1/board/cpu-1")
        val switch = resource(FabricInterconnectDefinition, "sys/switch-A")
        val result = ExUnoCollectionResult(listOf(chassis, blade, cpu, switch))
        val definition = CiscoUcsDataCollector.COLLECTION_RESULT_DEFINITION
        // The blade sits below both the removed chassis and the switch, and the cpu sits below the
        // blade.
        result.addRelationships(listOf(definition.toRelationship(chassis, blade), definition.toRelationship(blade, cpu), definition.toRelationship(switch, blade)))

        RemovedResourceFilterHelper.filterOutResources(result)

        // The blade and cpu go with the chassis even though the blade also has the switch as a
        // parent. The switch is only beside the chassis and stays. Every relationship touched a
        // removed resource, so none remain.
        assertEquals(listOf("sys/switch-A"), result.resources.map { it.name })
        assertEquals(0, result.relationships.size)
    }

    @Test
    fun `a blade's slot size comes from its model and scaled mode, and a chassis uses the sum of its blades' sizes`() {
        val chassis = resource(ChassisDefinition, "sys/chassis-1")
        // Each pair gives a model and a scaledMode. A null model or an empty scaledMode leaves
        // that metric out, and the list index numbers the blade's dn.
        val blades = listOf(
            "UCSB-EX-M4-1" to "scaled", "UCSB-EX-M4-1" to "none", "UCSB-B420-M9" to "", "UCSB-Z999" to "", null to ""
        ).mapIndexed { slot, (model, scaledMode) ->
            resource(BladeDefinition, "sys/chassis-1/blade-$slot", "127.0.0.2", *listOfNotNull(model?.let { "model" to it },
                scaledMode.takeIf { it.isNotEmpty() }?.let { "scaledMode" to it }).toTypedArray())
        }
        val result = ExUnoCollectionResult(listOf(chassis) + blades)
        result.addRelationships(blades.map { CiscoUcsDataCollector.COLLECTION_RESULT_DEFINITION.toRelationship(chassis, it) })

        // Slot sizes are added first because the chassis' slotsBeingUsed is summed from them.
        BladeModelHelper.addSlotSizeMetrics(result)
        SlotsBeingUsedHelper.addSlotsBeingUsed(result)

        // In order: the EX-M4 model is 4 when scaled and 2 otherwise, the B420 model is 2, and an
        // unlisted model or no model gives 1.
        assertEquals(listOf("4", "2", "2", "1", "1"), blades.map { it.getMetricStringValue("slot_size") })
        // The chassis total is 4 + 2 + 2 + 1 + 1 = 10.
        assertEquals(BigInteger.valueOf(10), chassis.getMetricNumberValue("slotsBeingUsed"))
    }
}
