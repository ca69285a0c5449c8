/*
 * Declares the datastore resource as configuration data: its properties, metrics and one capacity
 * pair, each located in a datastore record by a JSON key path. Most values sit under one of two
 * sub-objects, "virtDatastore" for the virtual-layer view and "stPlatDatastore" for the
 * storage-platform figures. Three values use converting data types: mounted and accessible turn a
 * summary string into a boolean against "MOUNTED" and "ACCESSIBLE", and the node-ID property
 * flattens the status entity references into a comma-separated string. The used and total disk
 * metrics are held as separate values so that the same instances can serve both as listed metrics
 * and as the disk_capacity pair.
 */
package com.garterel.cisco.hyperflex.definition.resources

import com.garterel.cisco.hyperflex.definition.CapacityDefinition
import com.garterel.cisco.hyperflex.definition.HyperFlexResourceDefinition
import com.garterel.cisco.hyperflex.definition.MetricDefinition
import com.garterel.cisco.hyperflex.definition.PropertyDefinition
import com.garterel.cisco.hyperflex.definition.constructed.HyperFlexDataType
import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoMetricClass
import com.garterel.exuno.common.ExUnoUnit

/**
 * The key of the virtual id property below.
 */
private val VIRTUAL_ID_TYPE = "virtual_id"
/**
 * Used side of disk_capacity, read as an integer byte count from stPlatDatastore →
 * unsharedUsedBytes. It is a different figure from the uncompressed_used_disk metric, which reads
 * unCompressedUsedBytes from the same sub-object. Because this instance appears in both
 * metricDefinitions and the capacity definition, a change to its key or path affects both.
 */
private val USED_DISK_SPACE = MetricDefinition(
        "used_disk_space",
        "Used Disk Space",
        units = ExUnoUnit.BYTES,
        description = "Unshared used disk space",
        category = ExUnoCategory.DISK,
        jsonKeyPath = listOf("stPlatDatastore", "unsharedUsedBytes"),
        dataType = HyperFlexDataType.Integer
)
/**
 * Total side of disk_capacity, read from stPlatDatastore → totalCapacity as an integer byte count.
 * A record with unsharedUsedBytes 40 and totalCapacity 100 therefore supplies 40 and 100 as the
 * capacity pair. Unlike the used metric, it has no description.
 */
private val TOTAL_DISK_SPACE = MetricDefinition(
        "total_disk_space",
        "Total Disk Space",
        units = ExUnoUnit.BYTES,
        category = ExUnoCategory.DISK,
        jsonKeyPath = listOf("stPlatDatastore", "totalCapacity"),
        dataType = HyperFlexDataType.Integer
)

/**
 * Records come from /rest/datastores. The "id" key property reads entityRef.id, while nameJsonPath
 * is the path entityRef → name, so the two can differ. The percentage flag is left at its default
 * here, unlike the disk capacity.
 */
val datastoreDefinition = HyperFlexResourceDefinition(
        type = "datastore",
        typeLabel = "Datastore",
        propertyDefinitions = listOf(
                PropertyDefinition("id", "ID", metricClass = ExUnoMetricClass.KEY, category = ExUnoCategory.DETAILS, jsonKeyPath = listOf("entityRef", "id")),
                PropertyDefinition("url", "URL", category = ExUnoCategory.DETAILS, jsonKeyPath = listOf("virtDatastore", "url")),
                PropertyDefinition(VIRTUAL_ID_TYPE, "Virtual ID", category = ExUnoCategory.DETAILS, jsonKeyPath = listOf("virtDatastore", "entityRef", "id")),
                PropertyDefinition("virtual_name", "Virtual Name", category = ExUnoCategory.DETAILS, jsonKeyPath = listOf("virtDatastore", "entityRef", "name")),
                PropertyDefinition("mounted", "Mounted", category = ExUnoCategory.DETAILS,
                        description = "Whether the datastore is virtually mounted", jsonKeyPath = listOf("virtDatastore", "mountSummary"), dataType = HyperFlexDataType.StringToBoolean("MOUNTED")),
                PropertyDefinition("data_block_size", "Data Block Size", category = ExUnoCategory.DETAILS,
                        units = ExUnoUnit.BYTES, jsonKeyPath = listOf("stPlatDatastore", "config", "dataBlockSize"), dataType = HyperFlexDataType.Integer),
                PropertyDefinition("datastores", "Node IDs", category = ExUnoCategory.STATUS,
                        jsonKeyPath = listOf("virtDatastore", "status"), dataType = HyperFlexDataType.EntityRefObjectToCommaSeparatedString)
        ),
        metricDefinitions = listOf(
                MetricDefinition("accessible", "Accessible", units = ExUnoUnit.UNITLESS, category = ExUnoCategory.DETAILS,
                        jsonKeyPath = listOf("virtDatastore", "accessibilitySummary"), dataType = HyperFlexDataType.StringToBoolean("ACCESSIBLE")),
                MetricDefinition("uncompressed_used_disk", "Uncompressed Used Disk", units = ExUnoUnit.BYTES,
                        category = ExUnoCategory.DISK, jsonKeyPath = listOf("stPlatDatastore", "unCompressedUsedBytes"), dataType = HyperFlexDataType.Integer),
                USED_DISK_SPACE,
                TOTAL_DISK_SPACE
        ),
        capacityDefinitions = listOf(
                CapacityDefinition("disk_capacity", USED_DISK_SPACE, TOTAL_DISK_SPACE)
        ),
        nameJsonPath = listOf("entityRef", "name"),
        apiPath = "/rest/datastores"
)
