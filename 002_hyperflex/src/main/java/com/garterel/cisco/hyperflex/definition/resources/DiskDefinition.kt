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
 * Appears only through nestedNodeMetricDefinitions, not in diskDefinition.metrics. Its path is the
 * top-level "usedCapacity" of each nested record.
 */
private val USED_SPACE = MetricDefinition(
        "used_space",
        "Used Space",
        unit = ExUnoUnit.BYTES,
        category = ExUnoCategory.CAPACITY,
        path = listOf("usedCapacity"),
        dataType = HyperFlexDataType.Integer
)
/**
 * Total side of the disk capacity. It reads the top-level "capacity" field.
 */
private val TOTAL_SPACE = MetricDefinition(
        "total_space",
        "Total Space",
        unit = ExUnoUnit.BYTES,
        description = "Total capacity of the disk",
        category = ExUnoCategory.CAPACITY,
        path = listOf("capacity"),
        dataType = HyperFlexDataType.Integer
)
/**
 * Public so other definitions can share it. "state" sets no unit or dataType, so it takes
 * MetricDefinition's defaults.
 */
val nestedNodeMetricDefinitions = listOf(
    USED_SPACE,
    MetricDefinition(
            "state",
            "State",
            category = ExUnoCategory.STATUS,
            path = listOf("state")
    )
)

/**
 * Read from /rest/appliances, not from a disk-specific URI. The capacity pairs a nested metric
 * with a top-level one and turns off percentage generation.
 */
val diskDefinition = HyperFlexResourceDefinition(
        id = "disk",
        name = "Disk",
        properties = listOf(
                PropertyDefinition("id", "ID", propertyType = ExUnoMetricClass.KEY, detailText = "The entity ID of the disk",
                        category = ExUnoCategory.DETAILS, path = listOf("entityRef", "id")),
                PropertyDefinition("model_number", "Model Number", category = ExUnoCategory.DETAILS, path = listOf("modelNumber")),
                PropertyDefinition("serial_number", "Serial Number", category = ExUnoCategory.DETAILS, path = listOf("serialNumber")),
                PropertyDefinition("vendor", "Vendor", category = ExUnoCategory.DETAILS, path = listOf("vendor")),
                PropertyDefinition("version", "Version", category = ExUnoCategory.DETAILS, path = listOf("version")),
                PropertyDefinition("slot_number", "Slot Number", category = ExUnoCategory.DETAILS, path = listOf("slotNumber"))
        ),
        metrics = listOf(
                MetricDefinition("status", "Status", category = ExUnoCategory.STATUS, path = listOf("status")),
                TOTAL_SPACE
        ),
        nestedMetrics = nestedNodeMetricDefinitions,
        capacities = listOf(
            CapacityDefinition("disk_capacity", USED_SPACE, TOTAL_SPACE, generatePercentage = false)
        ),
        uniqueKeys = listOf("logicalname"),
        apiUri = "/rest/appliances"
)
