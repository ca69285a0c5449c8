/*
 * Tests the rules that turn collected JSON into metrics and resources: converting a metric's key
 * path for each data type, the derived capacity and uptime metrics, and list-style error messages.
 * Payloads are parsed with Vert.x and wrapped as a document root. Each test checks both the values
 * produced and the messages collected in RecordedErrors. That store is global, so it is cleared
 * before every test and again wherever building a resource could already have recorded something.
 */
package com.garterel.cisco.hyperflex

import com.garterel.cisco.hyperflex.collect.convertToMetric
import com.garterel.cisco.hyperflex.collect.convertToResource
import com.garterel.cisco.hyperflex.definition.MetricDefinition
import com.garterel.cisco.hyperflex.definition.constructed.ConstructedListErrorDefinition
import com.garterel.cisco.hyperflex.definition.constructed.HyperFlexDataType
import com.garterel.cisco.hyperflex.definition.resources.clusterDefinition
import com.garterel.cisco.hyperflex.definition.resources.datastoreDefinition
import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.definition.errors.RecordedErrors
import com.garterel.exuno.result.ExUnoMetric
import com.garterel.pendant.JsonObject
import com.garterel.pendant.vertx.asDocumentRoot
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import java.math.BigInteger
import java.time.Instant
import io.vertx.core.json.JsonObject as VertxJsonObject

class HyperFlexRulesTest {
    /**
     * Without this, messages left by an earlier test would make recorded() find several matches,
     * or make the isEmpty check fail.
     */
    @BeforeEach
    fun clearErrors() = RecordedErrors.clear()

    private fun json(text: String): JsonObject = VertxJsonObject(text).asDocumentRoot()

    /**
     * A metric definition "m" whose key path is the one given key, so each call reads one
     * top-level field.
     */
    private fun metric(path: String, dataType: HyperFlexDataType) =
            MetricDefinition("m", "M", category = ExUnoCategory.DETAILS, jsonKeyPath = listOf(path), dataType = dataType)

    /**
     * Recorded messages begin with the error type and " (". single() throws when there is no such
     * message or more than one.
     */
    private fun recorded(type: String) = RecordedErrors.messages().single { it.startsWith("$type (") }

    @Test
    fun `convertToMetric reads and converts the value for each data type`() {
        // The refs object mixes accessible and inaccessible entries and has one key without
        // moType, so the joined result shows which entries survive.
        val payload = json("""{"entityRef": {"name": "c1"}, "s": "text", "i": 42, "f": 1.5, "b": true,
            "mount": "MOUNTED", "n": "4096",
            "refs": {"EntityRef(id:a, moType:NODE)": {"accessible": true}, "EntityRef(id:b, moType:NODE)": {"accessible": false},
                     "EntityRef(id:c, moType:NODE)": {"accessible": true}, "EntityRef(id:e)": {"accessible": true}},
            "none": {"EntityRef(id:d, moType:NODE)": {"accessible": false}}}""")
        fun convert(path: String, dataType: HyperFlexDataType) = metric(path, dataType).convertToMetric(payload, clusterDefinition)

        assertEquals("text", convert("s", HyperFlexDataType.String)!!.stringValue)
        assertEquals("42", convert("i", HyperFlexDataType.Integer)!!.stringValue)
        assertEquals("1.5", convert("f", HyperFlexDataType.Float)!!.stringValue)
        assertEquals("true", convert("b", HyperFlexDataType.Boolean)!!.stringValue)
        // StringToBoolean compares the text with its argument: "MOUNTED" against "MOUNTED" gives
        // true, and against "UNMOUNTED" gives false.
        assertEquals("true", convert("mount", HyperFlexDataType.StringToBoolean("MOUNTED"))!!.stringValue)
        assertEquals("false", convert("mount", HyperFlexDataType.StringToBoolean("UNMOUNTED"))!!.stringValue)
        // StringToInt turns the string "4096" into a number value, checked here as a BigInteger.
        assertEquals(BigInteger.valueOf(4096), (convert("n", HyperFlexDataType.StringToInt) as ExUnoMetric).numberValue)
        // Inaccessible entries are left out; with none accessible there is no metric at all
        assertEquals("a,c,e", convert("refs", HyperFlexDataType.EntityRefObjectToCommaSeparatedString)!!.stringValue)
        assertNull(convert("none", HyperFlexDataType.EntityRefObjectToCommaSeparatedString))
        assertTrue(RecordedErrors.messages().isEmpty())
    }

    @Test
    fun `convertToMetric records a missing key or a value of another type and gives no metric`() {
        val payload = json("""{"entityRef": {"name": "c1"}, "s": "text"}""")
        // A missing key and a string read as Integer both give null, and each adds a line to the
        // same metric_present message.
        assertNull(metric("absent", HyperFlexDataType.String).convertToMetric(payload, clusterDefinition))
        assertNull(metric("s", HyperFlexDataType.Integer).convertToMetric(payload, clusterDefinition))
        // Each line names the metric type, the resource type and the name c1 taken from entityRef.
        val entry = "• Metric \"m\" on collection of resource of \"cluster\": c1"
        assertEquals("metric_present (Metric Present, STANDARD): The following metric(s) were not returned from the REST API:\n\n" +
                "$entry\n$entry\n\nSkipping these metrics", recorded("metric_present"))
    }

    @Test
    fun `capacity gives free bytes and used percentage, and records what cannot be computed`() {
        // Builds a datastore, clears what building it recorded, then computes each aggregate
        // metric in definition order: free bytes first, then used percentage.
        fun capacities(stPlatDatastore: String) = convertToResource(datastoreDefinition,
                json("""{"entityRef": {"id": "ds1", "name": "ds"}, "stPlatDatastore": $stPlatDatastore}""")).let { resource ->
            RecordedErrors.clear()
            datastoreDefinition.aggregateMetricDefinitions.map { it.compute(resource)?.stringValue }
        }

        // 250 used of 1000 gives 750 free and 250/1000 = 25 percent used, printed with twenty
        // decimal places.
        assertEquals(listOf("750", "25.00000000000000000000"), capacities("""{"unsharedUsedBytes": 250, "totalCapacity": 1000}"""))
        // A zero total gives 0 free. The percentage would divide by the zero total, so it is null
        // and a failure is recorded for it.
        assertEquals(listOf("0", null), capacities("""{"unsharedUsedBytes": 0, "totalCapacity": 0}"""))
        assertTrue(recorded("aggregate_metric_computation")
                .endsWith("• Metric \"disk_capacity_used_percentage\" on a resource of datastore: \"ds\""))
        // Without unsharedUsedBytes neither metric is computed. The message names the missing
        // source used_disk_space and the unique id built from the key metric.
        assertEquals(listOf(null, null), capacities("""{"totalCapacity": 1000}"""))
        assertTrue(recorded("aggregate_metric_computation").contains(
                "• Metric \"disk_capacity_free\" on resource with ID \"datastore[id=ds1]\" due to missing source metric(s) \"used_disk_space\""))
    }

    @Test
    fun `uptime is the days since boot time, and a boot time that is no Long is recorded`() {
        val uptime = clusterDefinition.aggregateMetricDefinitions.single { it.type == "uptime" }
        fun cluster(bootTime: String) = convertToResource(clusterDefinition,
                json("""{"entityRef": {"id": "c", "name": "c1"}, "cluster": {"boottime": $bootTime}}"""))

        // A boot time 2 × 86400 seconds before now gives about 2.0 days. The 0.001 tolerance
        // covers the seconds that pass while the test runs.
        val days = uptime.compute(cluster("${Instant.now().epochSecond - 2 * 86_400}"))!!.stringValue.toDouble()
        assertEquals(2.0, days, 0.001)

        RecordedErrors.clear()
        // 10^20 is larger than Long.MAX_VALUE (about 9.2 × 10^18), so there is no uptime, and the
        // failure is recorded with the cluster name.
        assertNull(uptime.compute(cluster("100000000000000000000")))
        assertTrue(recorded("aggregate_metric_computation").endsWith("• Metric \"uptime\" on a resource of cluster: \"c1\""))
    }

    @Test
    fun `list error definition records entries between its prefix and postfix`() {
        // The message starts with the prefix, has one bullet per record call and ends with the
        // postfix.
        val errors = ConstructedListErrorDefinition("listed", "Listed", description = "d", prefix = "Failed", postfix = "Skipped")
        val resource = convertToResource(clusterDefinition, json("""{"entityRef": {"id": "c", "name": "c1"}}"""))
        val metric = metric("s", HyperFlexDataType.String)
        RecordedErrors.clear()

        // The four overloads give these bullets: a resource type that was not collected; a metric
        // on a collection of that type, with or without source JSON; and a metric on one resource,
        // named by its unique id, with a reason.
        errors.record(clusterDefinition, null)
        errors.record(metric, clusterDefinition)
        errors.record(metric, clusterDefinition, json("{}"))
        errors.record(metric, resource, "no value")
        // Bullets keep the order of the record calls, and passing a JSON object gives the same
        // line as passing none.
        assertEquals("listed (Listed, STANDARD): Failed:\n\n" +
                "• Resources of type \"cluster\" could not be collected\n" +
                "• Metric \"m\" on collection of resources of type \"cluster\"\n" +
                "• Metric \"m\" on collection of resources of type \"cluster\"\n" +
                "• Metric \"m\" on resource with ID \"cluster[id=c]\" due to no value\n\nSkipped", recorded("listed"))
    }
}
