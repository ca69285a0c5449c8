/*
 * Defines seven disk metrics that the node definition takes as its savings list, each read from a
 * one-segment key at the top of the fetched record rather than under nodes. The three percentage
 * metrics are read as Float and the four byte counts as Integer. Five carry the KPI tag;
 * reclaimed_space and total_addressable_disk_space do not. The list has no resource type or path
 * of its own, so which endpoint fills it depends on the definition that uses it.
 */
package com.garterel.cisco.hyperflex.definition.resources

import com.garterel.cisco.hyperflex.definition.MetricDefinition
import com.garterel.cisco.hyperflex.definition.constructed.HyperFlexDataType
import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit

/**
 * Top-level val, built when this file's class is first loaded, so nodeDefinition's initializer
 * triggers it. Any metric added or removed here changes every node the node definition produces. A
 * metric that should apply to other resources would have to be passed to their definitions as
 * well, since only nodeDefinition takes this list.
 */
internal val savingsDefinitions = listOf(
    MetricDefinition(
        "compression_savings",
        "Compression Savings",
        units = ExUnoUnit.PERCENT,
        tags = setOf("KPI"),
        description = "Proportion of disk space that is compressed.",
        category = ExUnoCategory.DISK,
        jsonKeyPath = listOf("compressionSavings"),
        dataType = HyperFlexDataType.Float
    ),
    MetricDefinition(
        "dedup_savings",
        "DeDup Savings",
        units = ExUnoUnit.PERCENT,
        tags = setOf("KPI"),
        description = "Proportion of data that no longer had to be written to disk due to Data Deduplication." +
                " A Dedup savings of -1.0 indicates that this is a compute node and is not contributing to" +
                " managed storage.",
        category = ExUnoCategory.DISK,
        jsonKeyPath = listOf("dedupSavings"),
        dataType = HyperFlexDataType.Float
    ),
    MetricDefinition(
        "reclaimed_space",
        "Reclaimed Space",
        units = ExUnoUnit.BYTES,
        description = "Amount of disk reclaimed from the cleaner garbage collector.",
        category = ExUnoCategory.DISK,
        jsonKeyPath = listOf("spaceReclaimed"),
        dataType = HyperFlexDataType.Integer
    ),
    MetricDefinition(
        "total_addressable_disk_space",
        "Total Addressable Disk Space",
        units = ExUnoUnit.BYTES,
        description = "Byte addressable memory.",
        category = ExUnoCategory.DISK,
        jsonKeyPath = listOf("totalAddressableBytes"),
        dataType = HyperFlexDataType.Integer
    ),
    MetricDefinition(
        "total_unique_addressable_disk_space",
        "Total Unique Addressable Disk Space",
        units = ExUnoUnit.BYTES,
        description = "Unique Byte addressable memory",
        category = ExUnoCategory.DISK,
        tags = setOf("KPI"),
        jsonKeyPath = listOf("totalUniqueAddressableBytes"),
        dataType = HyperFlexDataType.Integer
    ),
    MetricDefinition(
        "total_unique_disk_space",
        "Total Unique Disk Space",
        units = ExUnoUnit.BYTES,
        category = ExUnoCategory.DISK,
        tags = setOf("KPI"),
        jsonKeyPath = listOf("totalUniqueBytes"),
        dataType = HyperFlexDataType.Integer
    ),
    MetricDefinition(
        "total_node_savings",
        "Total Node Savings",
        units = ExUnoUnit.PERCENT,
        category = ExUnoCategory.DISK,
        description = "",
        jsonKeyPath = listOf("totalNodeSavings"),
        dataType = HyperFlexDataType.Float,
        tags = setOf("KPI")
    )
)
