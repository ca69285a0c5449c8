/*
 * Describes the HyperFlex cluster resource as data: property, metric, capacity and aggregate
 * definitions, each giving a type, label, category and a jsonKeyPath of nested keys. The private
 * lists and shared metric constants are all gathered into clusterDefinition, which also sets the
 * API path and the key path of the cluster name. USED_DISK_SPACE, TOTAL_DISK_SPACE and BOOT_TIME
 * are single objects used both as plain metrics and inside the capacity or uptime definitions, so
 * a change to one reaches every place it is listed. The only computed value is uptime in days,
 * worked out from the boot time each time the formula runs.
 */
package com.garterel.cisco.hyperflex.definition.resources

import com.garterel.cisco.hyperflex.definition.AggregateComputationResult
import com.garterel.cisco.hyperflex.definition.AggregateMetricDefinition
import com.garterel.cisco.hyperflex.definition.CapacityDefinition
import com.garterel.cisco.hyperflex.definition.HyperFlexResourceDefinition
import com.garterel.cisco.hyperflex.definition.MetricDefinition
import com.garterel.cisco.hyperflex.definition.PropertyDefinition
import com.garterel.cisco.hyperflex.definition.constructed.ConstructedMetricDefinition
import com.garterel.cisco.hyperflex.definition.constructed.HyperFlexDataType
import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoMetricClass
import com.garterel.exuno.common.ExUnoUnit
import java.time.Instant
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Optional cluster metrics, joined with savingsDefinitions at clusterDefinition to form
 * optionalMetricDefinitions. The list mixes PropertyDefinition and MetricDefinition entries, so
 * both must be ConstructedMetricDefinition subtypes. Each path here is a single top-level key,
 * unlike the nested paths in the lists below. Note that "virtual_id" reads the top-level "id" key,
 * while the KEY property "id" reads "entityRef" then "id".
 */
internal val extraClusterMetricsDefinitions: List<ConstructedMetricDefinition> = listOf(

    PropertyDefinition(
        type = "virtual_id",
        typeLabel = "Virtual ID",
        metricClass = ExUnoMetricClass.PROPERTY,
        category = ExUnoCategory.DETAILS,
        jsonKeyPath = listOf("id")
    ),

    PropertyDefinition(
        type = "total_vcpu",
        typeLabel = "Total vCPU",
        tags = setOf("KPI"),
        dataType = HyperFlexDataType.Integer,
        description =  "Total available vCPU for the cluster",
        category = ExUnoCategory.DETAILS,
        jsonKeyPath = listOf("totalCpu")
    ),

    // Total amount of memory in bytes.
    MetricDefinition(
        type = "total_memory",
        typeLabel = "Total Memory",
        units = ExUnoUnit.BYTES,
        category = ExUnoCategory.DETAILS,
        tags = setOf("KPI"),
        dataType = HyperFlexDataType.Integer,
        jsonKeyPath = listOf("totalMemory")
    ),

    MetricDefinition(
        type  = "status_color",
        typeLabel = "Status Color",
        units = ExUnoUnit.UNITLESS,
        category = ExUnoCategory.STATUS,
        dataType = HyperFlexDataType.String,
        description =  "Status code of the cluster. Values of this could be 'red', 'yellow', or 'green'",
        jsonKeyPath = listOf("overallStatus")
    ),

    // number of physical nodes that make up the HX cluster
    MetricDefinition(
        type = "host_count",
        typeLabel = "Host Count",
        units = ExUnoUnit.UNITLESS,
        category = ExUnoCategory.DETAILS,
        dataType = HyperFlexDataType.Integer,
        jsonKeyPath = listOf("numHosts")
    ),

    // Number of CPU cores for all physical nodes that make up the HXERC cluster
    MetricDefinition(
        type = "cpu_core_count",
        typeLabel = "CPU Core Count",
        units = ExUnoUnit.CORES,
        category = ExUnoCategory.DETAILS,
        dataType = HyperFlexDataType.Integer,
        jsonKeyPath = listOf("numCpuCores")
    ),

    // Number of vCPUs for all VMs located inside the HX cluster.
    MetricDefinition(
        type = "allocated_vcpu",
        typeLabel = "Allocated vCPU",
        units = ExUnoUnit.UNITLESS,
        description = "vCPU that is currently allocated.",
        category = ExUnoCategory.DETAILS,
        dataType = HyperFlexDataType.Integer,
        jsonKeyPath = listOf("effectiveCpu")
    )
)

/**
 * Kept as a named constant so the same object can serve both as a regular metric and as the used
 * half of the "disk_space" capacity. The path goes two levels deep: the "cluster" object, then
 * "usedCapacity".
 */
private val USED_DISK_SPACE = MetricDefinition(
    type = "used_disk_space",
    typeLabel = "Used Disk Space",
    units = ExUnoUnit.BYTES,
    description = "Disk space allocated to VMs.",
    dataType = HyperFlexDataType.Integer,
    category = ExUnoCategory.DISK,
    jsonKeyPath = listOf("cluster", "usedCapacity")
)

/**
 * Total half of the "disk_space" capacity, also listed as a regular metric. It reads "cluster"
 * then "capacity", which is a different key from the "rawCapacity" read by
 * total_physical_disk_space.
 */
private val TOTAL_DISK_SPACE = MetricDefinition(
    type = "total_disk_space",
    typeLabel = "Total Disk Space",
    units = ExUnoUnit.BYTES,
    description = "Total disk capacity of the cluster.",
    dataType = HyperFlexDataType.Integer,
    category = ExUnoCategory.DISK,
    jsonKeyPath = listOf("cluster", "capacity")
)

/**
 * Boot time in seconds since the epoch, stored as an Integer data type. The uptime aggregate lists
 * this object as its required metric and looks up its value by its type string, "boot_time", so
 * renaming the type changes both the lookup key and the formulaDisplay text.
 */
private val BOOT_TIME = MetricDefinition(
    type = "boot_time",
    typeLabel = "Boot Time",
    units = ExUnoUnit.SECONDS,
    description = "Time of the most recent boot in time since the epoch.",
    dataType = HyperFlexDataType.Integer,
    category = ExUnoCategory.DETAILS,
    jsonKeyPath = listOf("cluster", "boottime")
)

/**
 * Regular metrics for the cluster, as opposed to the optional lists. Three of the six entries are
 * the shared constants above. The rest read either a top-level key ("state") or a key under
 * "cluster".
 */
private val metricDefinitions = listOf(
    // TODO Would be better with display 'used/total' and output 'used total'
    TOTAL_DISK_SPACE,

    MetricDefinition(
        type = "total_physical_disk_space",
        typeLabel = "Total Physical Disk Space",
        units = ExUnoUnit.BYTES,
        description = "The total aggregate capacity for all disks in the cluster.",
        dataType = HyperFlexDataType.Integer,
        category = ExUnoCategory.DISK,
        jsonKeyPath = listOf("cluster", "rawCapacity")
    ),

    MetricDefinition(
        type = "state",
        typeLabel = "State",
        units = ExUnoUnit.UNITLESS,
        category = ExUnoCategory.STATUS,
        dataType = HyperFlexDataType.String,
        jsonKeyPath = listOf("state")
    ),

    MetricDefinition(
        type = "health_state",
        typeLabel = "Health State",
        units = ExUnoUnit.UNITLESS,
        description = "",
        category = ExUnoCategory.STATUS,
        dataType = HyperFlexDataType.String,
        jsonKeyPath = listOf("cluster", "healthState")
    ),

    USED_DISK_SPACE,

    BOOT_TIME
)

/**
 * 24 * 60 * 60 = 86,400 seconds. It is an Int, but the uptime formula divides a Float by it, so
 * the result keeps its fraction of a day.
 */
private const val SECONDS_PER_DAY = 24 * 60 * 60

/**
 * Descriptive properties of the cluster. Only "id" uses the KEY metric class, read from
 * "entityRef" then "id". The other entries read from the "config" or "about" objects, and entries
 * that give no dataType take the PropertyDefinition default.
 */
private val propertyDefinitions = listOf(
    PropertyDefinition(
        type = "id",
        typeLabel = "ID",
        description = "The entity ID of the cluster",
        metricClass = ExUnoMetricClass.KEY,
        category = ExUnoCategory.DETAILS,
        jsonKeyPath = listOf("entityRef", "id")
    ),

    PropertyDefinition(
        type = "vcenter_data_center_name",
        typeLabel = "vCenter Data Center Name",
        metricClass = ExUnoMetricClass.PROPERTY,
        description = "Name of the vCenter data center",
        category = ExUnoCategory.DETAILS,
        jsonKeyPath = listOf("config", "vCenterDatacenter")
    ),

    PropertyDefinition(
        type = "vcenter_data_center_id",
        typeLabel = "vCenter Data Center Id",
        category = ExUnoCategory.DETAILS,
        jsonKeyPath = listOf("config", "vCenterDatacenterId")
    ),

    PropertyDefinition(
        type = "vcenter_cluster_name",
        typeLabel = "vCenter Cluster Name",
        description = "Name of the vCenter Cluster",
        category = ExUnoCategory.DETAILS,
        jsonKeyPath = listOf("config", "vCenterClusterName")
    ),

    PropertyDefinition(
        type = "vcenter_cluster_id",
        typeLabel = "vCenter Cluster ID",
        category = ExUnoCategory.DETAILS,
        jsonKeyPath = listOf("config", "vCenterClusterId")
    ),

    PropertyDefinition(
        type = "vcenter_ip_address",
        typeLabel = "vCenter IP Address",
        category = ExUnoCategory.DETAILS,
        jsonKeyPath = listOf("config", "vCenterURL")
    ),

    PropertyDefinition(
        type = "hyperflex_core_rest_api_version",
        typeLabel = "HyperFlex Core Rest API Version",
        category = ExUnoCategory.DETAILS,
        jsonKeyPath = listOf("about", "apiVersion")
    ),
    PropertyDefinition(
        type = "data_replication_factor",
        typeLabel = "Data Replication Factor",
        description = "Number of nodes that data gets written to.",
        dataType = HyperFlexDataType.Integer,
        category = ExUnoCategory.DETAILS,
        jsonKeyPath = listOf("config", "dataReplicationFactor")
    ),
    PropertyDefinition(
        type = "product_version",
        typeLabel = "Product Version",
        dataType = HyperFlexDataType.String,
        category = ExUnoCategory.DETAILS,
        jsonKeyPath = listOf("about", "productVersion")
    ),
    PropertyDefinition(
        type = "model_number",
        typeLabel = "Model Number",
        dataType = HyperFlexDataType.String,
        category = ExUnoCategory.DETAILS,
        jsonKeyPath = listOf("about", "modelNumber")
    )
)

/**
 * Joins every list above into the cluster resource, read from "/rest/clusters", with its name
 * taken from "entityRef" then "name". The uptime formula reads the current time once and uses that
 * same Instant both as the subtraction base and as the result's timestamp. It widens the boot_time
 * value with toLongExact, which throws IllegalStateException for any value that is not Byte,
 * Short, Int, Long, AtomicInteger or AtomicLong. Example: a boot time of 1,000 with now at 173,800
 * gives 172,800 / 86,400 = 2.0 days. A boot time later than now gives a negative uptime.
 */
internal val clusterDefinition = HyperFlexResourceDefinition(
    type = "cluster",
    typeLabel = "Cluster",
    propertyDefinitions = propertyDefinitions,
    metricDefinitions = metricDefinitions,
    optionalMetricDefinitions = extraClusterMetricsDefinitions + savingsDefinitions,
    capacityDefinitions = listOf(
        CapacityDefinition(
            "disk_space",
            usedMetricDefinition = USED_DISK_SPACE,
            totalMetricDefinition = TOTAL_DISK_SPACE
        )
    ),
    aggregateMetricDefinitions = listOf(
        AggregateMetricDefinition(
            type = "uptime",
            displayLabel = "Uptime",
            metricClass = AggregateMetricDefinition.MetricClass.Metric,
            dataType = AggregateMetricDefinition.DataType.Float,
            unit = ExUnoUnit.DAYS,
            description = "How long the system has been running.",
            requiredMetrics = setOf(BOOT_TIME),
            category = ExUnoCategory.PERFORMANCE,
            formula = {
                val timestamp = Instant.now()
                val bootTime = it.getValue(BOOT_TIME.type).toLongExact()
                val uptime = (timestamp.epochSecond - bootTime).toFloat() / SECONDS_PER_DAY

                AggregateComputationResult(uptime, timestamp)
            },
            formulaDisplay = "{timestamp of this metric} - ${BOOT_TIME.type}"
        )
    ),
    nameJsonPath = listOf("entityRef", "name"),
    apiPath = "/rest/clusters"
)

// Widens integral values to Long; anything that could lose precision is rejected.
private fun Number.toLongExact(): Long = when (this) {
    is Byte, is Short, is AtomicInteger, is Int, is AtomicLong -> this.toLong()
    is Long -> this
    else -> throw IllegalStateException("Can only widen values to Long!")
}
