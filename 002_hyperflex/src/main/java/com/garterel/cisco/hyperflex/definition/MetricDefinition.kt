/*
 * Declares a plain metric definition whose class defaults to METRIC, whose unit defaults to
 * UNITLESS and whose data type defaults to String, passing category and jsonKeyPath through to
 * ConstructedMetricDefinition.
 */
package com.garterel.cisco.hyperflex.definition

import com.garterel.cisco.hyperflex.definition.constructed.ConstructedMetricDefinition
import com.garterel.cisco.hyperflex.definition.constructed.HyperFlexDataType
import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoMetricClass
import com.garterel.exuno.common.ExUnoUnit

/**
 * No collectedWhen, health indicator or relationship type is passed, so the parent's defaults
 * apply to those; hidden, category and jsonKeyPath go by name to skip them.
 */
class MetricDefinition(type: String,
                            typeLabel: String,
                            metricClass: ExUnoMetricClass = ExUnoMetricClass.METRIC,
                            units: ExUnoUnit = ExUnoUnit.UNITLESS,
                            tags: Set<String>? = null,
                            description: String? = null,
                            hidden: Boolean = false,
                            category: ExUnoCategory,
                            jsonKeyPath: List<String>,
                            dataType: HyperFlexDataType = HyperFlexDataType.String)
                : ConstructedMetricDefinition(type, typeLabel, metricClass, dataType, units, tags, description, hidden = hidden, category = category, jsonKeyPath = jsonKeyPath)
