/*
 * Checks MetricHelper's conversion of JSON values into metrics for the ethernet port and blade
 * definitions. value wraps a raw value as a JSON number, a JSON string or null. It then calls
 * createMetric with the named metric definition and returns the metric's string value, or null
 * when no metric is made.
 */
package com.garterel.cisco.ucs.helpers

import com.garterel.cisco.ucs.CiscoUcsConstants.IN_CLASSES
import com.garterel.cisco.ucs.definitions.resources.BladeDefinition
import com.garterel.cisco.ucs.definitions.resources.EthernetPortDefinition
import com.garterel.exuno.definition.ResourceDefinition
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.math.BigInteger

class MetricHelperTest {
    private fun value(definition: ResourceDefinition, type: String, raw: Any?) = MetricHelper.createMetric(definition.getMetricDefinition(type),
            when (raw) { null -> null; is Number -> JsonPrimitive(raw); else -> JsonPrimitive(raw.toString()) }, definition)?.stringValue

    @Test
    fun `metrics of a stats class are read by their path, counters in bytes turned into bits`() {
        val json = JsonParser.parseString("""{"dn": "sys/switch-A/slot-1/port-1/rx-stats", "totalBytes": 125, "totalPackets": 7}""").asJsonObject
        val metrics = MetricHelper.getMetrics(EthernetPortDefinition.DEFINITION, json, IN_CLASSES.ETHERNET_PORT_RX_STATS).associate { it.type to it.stringValue }
        // For this stats class, totalBytes and totalPackets map to receivedBits and
        // receivedPackets, and 125 bytes times 8 gives 1000 bits.
        assertEquals(mapOf("dn" to "sys/switch-A/slot-1/port-1/rx-stats", "receivedBits" to "1000", "receivedPackets" to "7"), metrics)
        assertEquals(BigInteger.valueOf(1000), MetricHelper.createMetric(EthernetPortDefinition.DEFINITION.getMetricDefinition("receivedBits"),
                JsonPrimitive(125), EthernetPortDefinition.DEFINITION)!!.numberValue)
    }

    @Test
    fun `values are processed by the metric's option and type, and unreadable ones are dropped`() {
        val port = EthernetPortDefinition.DEFINITION
        val blade = BladeDefinition.DEFINITION
        // "10gbps" is read as the number 10, with the unit text dropped.
        assertEquals("10.0", value(port, "adminSpeed", "10gbps"))
        assertNull(value(port, "fcs", "n/a"))
        assertNull(value(port, "fcs", null))
        assertEquals("Power Off OK", value(blade, "operability", "power-off ok"))
        assertEquals("sys/chassis-1", value(blade, "assignedToDn", "sys/chassis-1"))
        // The first three groups have their byte order reversed and the last two are kept as they
        // are.
        assertEquals("78563412-cdab-01ef-2345-6789abcdef01", value(blade, "uuid", "12345678-abcd-ef01-2345-6789abcdef01"))
        // A metric defined with no data type is read as a string.
        assertEquals("enabled", value(port, "admin_state", "enabled"))
        // An empty string gives no metric.
        assertEquals(null, value(blade, "user_defined_name", ""))
    }
}
