/*
 * Exercises the kotluno containers and helpers. ResourceDefinition makes resources, metrics and
 * events from its definitions and checks keys, duplicates and unknown types. CollectionResult
 * indexes resources and relationships by id and type. Timer, SslConfig, logSuppressedException and
 * repr are also covered. In the second test one result is built, copied, and then the copy and the
 * original are changed separately, so each assertion there depends on every call before it.
 */
package com.garterel.kotluno

import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.common.DuplicateEntryException
import com.garterel.exuno.common.KeyNotSpecifiedException
import com.garterel.exuno.definition.EventDefinition
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoRelationship
import com.garterel.exuno.result.IRelationship
import com.garterel.exuno.result.IResource
import com.garterel.exuno.result.IResourceEvent
import com.garterel.kotluno.mycontainers.CollectionResult
import com.garterel.kotluno.mycontainers.ResourceDefinition
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class KotlunoTest {
    /**
     * "port" has two keys, number and host, plus an integer metric, a property metric, one event
     * and a collectedWhen value.
     */
    private val port = ResourceDefinition<MetricDefinition, EventDefinition>("port", "Port",
            listOf(MetricDefinition("speed", "Speed").asInteger(), MetricDefinition("number", "Number").asKey(),
                    MetricDefinition("host", "Host").asKey(), MetricDefinition("mode", "Mode").asProperty()),
            listOf(EventDefinition("link", "Link")), collectedWhen = "up")
    /**
     * "switch" has a single key metric and no events.
     */
    private val switch = ResourceDefinition<MetricDefinition, EventDefinition>("switch", "Switch", listOf(MetricDefinition("name", "Name").asKey()))

    /**
     * Builds a port resource with both keys given; host defaults to "h1", so ports made here
     * differ only by number.
     */
    private fun port(number: Int, host: String = "h1") = port.toResource("port $number", port.toMetric("number", number), port.toMetric("host", host))
    /**
     * A parent-child relationship whose first resource is the parent and second is the child.
     */
    private fun relate(parent: IResource, child: IResource) = ExUnoRelationship(IRelationship.Type.PARENT_CHILD, parent, "parent", child, "child")

    @Test
    fun `resource definition keeps definitions by type, checks keys and duplicates, makes metrics and events and describes itself`() {
        val resource = port(1)
        // Of the four metric definitions, only the two key metrics given become metrics of the
        // resource.
        assertEquals(setOf("number", "host"), resource.metrics.map { it.type }.toSet())
        // Only missing keys are refused; a key type given as a non-key metric does not count.
        assertEquals("Missing Keys: number", assertThrows(KeyNotSpecifiedException::class.java) {
            port.toResource(port.toMetric("host", "h1"), port.toMetric("speed", 10))
        }.message)
        // A name with no key metrics at all is refused as well.
        assertThrows(KeyNotSpecifiedException::class.java) { port.toResource("named") }
        // Two metric definitions sharing the type "a" are refused when the definition is built,
        // even though their labels differ.
        assertThrows(DuplicateEntryException::class.java) {
            ResourceDefinition<MetricDefinition, EventDefinition>("x", "X", listOf(MetricDefinition("a", "A"), MetricDefinition("a", "B")))
        }
        assertThrows(DefinitionNotFoundException::class.java) { port.toMetric("unknown", "1") }
        assertEquals(IResourceEvent.Severity.CRITICAL, port.toEvent("link", IResourceEvent.Severity.CRITICAL, "down").severity)
        assertThrows(DefinitionNotFoundException::class.java) { port.toEvent("power", "off") }
        val text = port.toString()
        // The description lists keys, then properties, then metrics.
        assertTrue(text.indexOf("--- Keys ---") < text.indexOf("--- Properties ---") && text.indexOf("--- Properties ---") < text.indexOf("--- Metrics ---"), text)
        assertTrue(text.contains("--- Events ---") && text.contains("Limitation:"), text)
        assertTrue(switch.toString().let { it.contains("--- Keys ---") && !it.contains("--- Events ---") })
    }

    @Test
    fun `collection result indexes resources and relationships, refuses duplicates and dangling ends, removes and compares`() {
        val sw = switch.toResource("sw", switch.toMetric("name", "sw"))
        val (p1, p2, p3) = listOf(port(1), port(2), port(3))
        val result = CollectionResult(listOf(sw, p1, p2))
        // This resource carries p1's keys under another name. The lookup below by p1's id still
        // gives "port 1", so it does not replace the one already held.
        result.addResource(port.toResource("again", port.toMetric("number", 1), port.toMetric("host", "h1")))
        assertEquals("port 1", result.getResourceById(p1.uniqueId)!!.name)
        result.addRelationship(relate(sw, p1))
        // Of these four relationships only sw > p1 and sw > p2 are kept, as counted below. The
        // reverse of an existing pair is refused, and so is one to p3, which was never added.
        result.addRelationship(relate(p1, sw))
        result.addRelationship(relate(sw, p3))
        result.addRelationship(relate(sw, p2))
        assertEquals(2, result.getRelationships().size)
        assertEquals(2, result.getRelationshipsToType(sw.uniqueId, "port").size)
        // Asked as port then switch, it still finds both relationships that have the switch as
        // parent.
        assertEquals(2, result.getRelationshipsBetweenTypes("port", "switch").size)
        // Expected as port then switch, even though the switch was added first.
        assertEquals(listOf("port", "switch"), result.getResourceTypes().toList())
        assertEquals(2, result.getResourcesOfType("port").size)
        assertTrue(result.toString().let { it.indexOf("--- Resources ---") < it.indexOf("--- Relationships ---") })

        // The copy starts equal to the original and is then changed on its own.
        val copy = CollectionResult(result)
        assertTrue(result.equals(copy))
        // Removal reports true once; removing the same id again reports false.
        assertTrue(copy.removeResource(p2.uniqueId))
        assertFalse(copy.removeResource(p2.uniqueId))
        // Removing p2 also drops its relationship, leaving only sw > p1 in the copy.
        assertFalse(copy.hasRelationship(sw.uniqueId, p2.uniqueId))
        assertEquals(1, copy.getRelationships().size)
        assertFalse(result.equals(copy))
        // Removing by type returns the count removed, 2, and takes their relationships too, so the
        // switch is left with none.
        assertEquals(2, result.removeResources("port"))
        assertEquals(listOf("switch"), result.getResourceTypes().toList())
        assertEquals(0, result.getRelationships(sw.uniqueId).size + result.getRelationships().size)
        assertFalse(result.hasRelationship(sw.uniqueId))
    }

    @Test
    fun `timer pairs capture and completion by name, ssl config takes exact values, a suppressed exception is warned of, repr names a resource`() {
        val calls = mutableListOf<String>()
        val timer = Timer(object : IExUnoTimerWrapper {
            override fun captureTime(timePointName: String) { calls += "capture $timePointName" }
            override fun logSecondsSince(timePointName: String) { calls += "log $timePointName" }
        }, "db")
        // The first measurement is numbered 1 and its time point is named "db: 1. query". measure
        // captures, logs and returns the block's value.
        assertEquals(42, timer.measure("query") { 42 })
        // Completing id 1 logs that same time point a second time. Id 2 was never measured, so the
        // exception below carries 2.
        timer.complete(1)
        assertEquals(listOf("capture db: 1. query", "log db: 1. query", "log db: 1. query"), calls)
        assertEquals(2, assertThrows(Timer.InvalidIdException::class.java) { timer.complete(2) }.id)

        // The exact text "No Verify" maps to NoVerify; "verify" is rejected, and the exception
        // keeps the text it refused.
        assertEquals(SslConfig.Value.NoVerify, SslConfig.extract(ConnectionInfo(mapOf("ssl_config" to "No Verify"))))
        assertEquals("verify", assertThrows(SslConfig.InvalidValueException::class.java) { SslConfig.convert("verify") }.value)

        // The warning carries the cause's message (slf4j-simple writes to standard error)
        val stderr = System.err
        // Standard error is swapped for a buffer and restored in finally, so later output is
        // unaffected even if the call throws.
        val warning = java.io.ByteArrayOutputStream()
        System.setErr(java.io.PrintStream(warning, true))
        try { logSuppressedException("Could not read the cache", IllegalStateException("disk gone")) } finally { System.setErr(stderr) }
        assertTrue("WARN exuno - Could not read the cache: disk gone" in warning.toString(), warning.toString())

        val named = switch.toResource(switch.toMetric("name", "a"))
        // repr names the resource by its unique id in quotes.
        assertEquals("resource with ID \"${named.uniqueId}\"", named.repr())
    }
}
