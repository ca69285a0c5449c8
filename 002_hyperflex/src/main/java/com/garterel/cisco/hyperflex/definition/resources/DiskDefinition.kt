/*
 * Declares the disk resource as configuration data. Records are requested from /rest/appliances,
 * and most fields are read from single top-level keys, with the ID taken from entityRef → id. The
 * used-space metric goes only into the optional list, while the total and status metrics are
 * required. The capacity pair still combines used and total space, with percentage generation
 * switched off.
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
 * Reads the integer byte count at the top-level key usedCapacity. It is exposed through
 * nestedNodeMetricDefinitions rather than the disk's own metric list, yet it is also the used side
 * of disk_capacity.
 */
private val USED_SPACE = MetricDefinition(
        "used_space",
        "Used Space",
        units = ExUnoUnit.BYTES,
        category = ExUnoCategory.CAPACITY,
        jsonKeyPath = listOf("usedCapacity"),
        dataType = HyperFlexDataType.Integer
)
/**
 * Total side of disk_capacity, read from the top-level key capacity. It sits in the required
 * metric list.
 */
private val TOTAL_SPACE = MetricDefinition(
        "total_space",
        "Total Space",
        units = ExUnoUnit.BYTES,
        description = "Total capacity of the disk",
        category = ExUnoCategory.CAPACITY,
        jsonKeyPath = listOf("capacity"),
        dataType = HyperFlexDataType.Integer
)
/**
 * Public, unlike the private metrics in this file. It is passed as the disk's
 * optionalMetricDefinitions. The state metric gives no units or dataType, so it takes
 * MetricDefinition's defaults.
 */
val nestedNodeMetricDefinitions = listOf(
    USED_SPACE,
    MetricDefinition(
            "state",
            "State",
            category = ExUnoCategory.STATUS,
            jsonKeyPath = listOf("state")
    )
)

/**
 * The display name comes from the single key logicalname, whereas the datastore uses entityRef →
 * name. The status metric, like state, relies on default units and data type.
 */
val diskDefinition = HyperFlexResourceDefinition(
        type = "disk",
        typeLabel = "Disk",
        propertyDefinitions = listOf(
                PropertyDefinition("id", "ID", metricClass = ExUnoMetricClass.KEY, description = "The entity ID of the disk",
                        category = ExUnoCategory.DETAILS, jsonKeyPath = listOf("entityRef", "id")),
                PropertyDefinition("model_number", "Model Number", category = ExUnoCategory.DETAILS, jsonKeyPath = listOf("modelNumber")),
                PropertyDefinition("serial_number", "Serial Number", category = ExUnoCategory.DETAILS, jsonKeyPath = listOf("serialNumber")),
                PropertyDefinition("vendor", "Vendor", category = ExUnoCategory.DETAILS, jsonKeyPath = listOf("vendor")),
                PropertyDefinition("version", "Version", category = ExUnoCategory.DETAILS, jsonKeyPath = listOf("version")),
                PropertyDefinition("slot_number", "Slot Number", category = ExUnoCategory.DETAILS, jsonKeyPath = listOf("slotNumber"))
        ),
        metricDefinitions = listOf(
                MetricDefinition("status", "Status", category = ExUnoCategory.STATUS, jsonKeyPath = listOf("status")),
                TOTAL_SPACE
        ),
        optionalMetricDefinitions = nestedNodeMetricDefinitions,
        capacityDefinitions = listOf(
            CapacityDefinition("disk_capacity", USED_SPACE, TOTAL_SPACE, generatePercentage = false)
        ),
        nameJsonPath = listOf("logicalname"),
        apiPath = "/rest/appliances"
)
