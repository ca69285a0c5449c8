package com.garterel.cisco.hyperflex.definition.resources

import com.garterel.cisco.hyperflex.definition.MetricDefinition
import com.garterel.cisco.hyperflex.definition.constructed.HyperFlexDataType
import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit

/**
 * Disk savings metrics that the node definition takes in unchanged. Every path is a single
 * top-level segment. Percentages convert to Float and byte counts to Integer, so a dedup value of
 * -1.0 survives conversion unchanged. Its description says that value marks a compute node rather
 * than a real percentage, so averaging or thresholding dedup_savings across nodes needs to allow
 * for it. Five of the seven metrics carry the KPI tag; reclaimed_space and
 * total_addressable_disk_space do not.
 */
internal val savingsDefinitions = listOf(
    MetricDefinition(
        "compression_savings",
        "Compression Savings",
        unit = ExUnoUnit.PERCENT,
        tags = setOf("KPI"),
        description = "Proportion of disk space that is compressed.",
        category = ExUnoCategory.DISK,
        path = listOf("compressionSavings"),
        convertTo = HyperFlexDataType.Float
    ),
    MetricDefinition(
        "dedup_savings",
        "DeDup Savings",
        unit = ExUnoUnit.PERCENT,
        tags = setOf("KPI"),
        description = "Proportion of data that no longer had to be written to disk due to Data Deduplication." +
                " A Dedup savings of -1.0 indicates that this is a compute node and is not contributing to" +
                " managed storage.",
        category = ExUnoCategory.DISK,
        path = listOf("dedupSavings"),
        convertTo = HyperFlexDataType.Float
    ),
    MetricDefinition(
        "reclaimed_space",
        "Reclaimed Space",
        unit = ExUnoUnit.BYTES,
        description = "Amount of disk reclaimed from the cleaner garbage collector.",
        category = ExUnoCategory.DISK,
        path = listOf("spaceReclaimed"),
        convertTo = HyperFlexDataType.Integer
    ),
    MetricDefinition(
        "total_addressable_disk_space",
        "Total Addressable Disk Space",
        unit = ExUnoUnit.BYTES,
        description = "Byte addressable memory.",
        category = ExUnoCategory.DISK,
        path = listOf("totalAddressableBytes"),
        convertTo = HyperFlexDataType.Integer
    ),
    MetricDefinition(
        "total_unique_addressable_disk_space",
        "Total Unique Addressable Disk Space",
        unit = ExUnoUnit.BYTES,
        description = "Unique Byte addressable memory",
        category = ExUnoCategory.DISK,
        tags = setOf("KPI"),
        path = listOf("totalUniqueAddressableBytes"),
        convertTo = HyperFlexDataType.Integer
    ),
    MetricDefinition(
        "total_unique_disk_space",
        "Total Unique Disk Space",
        unit = ExUnoUnit.BYTES,
        category = ExUnoCategory.DISK,
        tags = setOf("KPI"),
        path = listOf("totalUniqueBytes"),
        convertTo = HyperFlexDataType.Integer
    ),
    MetricDefinition(
        "total_node_savings",
        "Total Node Savings",
        unit = ExUnoUnit.PERCENT,
        category = ExUnoCategory.DISK,
        description = "",
        path = listOf("totalNodeSavings"),
        convertTo = HyperFlexDataType.Float,
        tags = setOf("KPI")
    )
)
