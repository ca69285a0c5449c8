/*
 * Declares a property definition: a ConstructedMetricDefinition whose class defaults to PROPERTY,
 * whose data type defaults to String and whose unit defaults to UNITLESS. Unlike MetricDefinition
 * it exposes every parent parameter, including a collection condition, a health indicator and an
 * external relationship type.
 */
package com.garterel.cisco.hyperflex.definition

import com.garterel.cisco.hyperflex.definition.constructed.ConstructedMetricDefinition
import com.garterel.cisco.hyperflex.definition.constructed.HyperFlexDataType
import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoMetricClass
import com.garterel.exuno.common.ExUnoRelationshipReferenceType
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.health.IHealthIndicator

/**
 * The super call passes all thirteen values by position, so its argument order must match the
 * parent constructor's parameter order; category and jsonKeyPath have no default and must always
 * be supplied.
 */
class PropertyDefinition(type: String, typeLabel: String,
                         metricClass: ExUnoMetricClass = ExUnoMetricClass.PROPERTY,
                         dataType: HyperFlexDataType = HyperFlexDataType.String,
                         units: ExUnoUnit = ExUnoUnit.UNITLESS,
                         tags: Set<String>? = null, description: String? = null,
                         collectedWhen: String? = null,
                         healthIndicator: IHealthIndicator? = null,
                         hidden: Boolean = false, category: ExUnoCategory,
                         externalRelationshipType: ExUnoRelationshipReferenceType = ExUnoRelationshipReferenceType.NONE,
                         jsonKeyPath: List<String>) :
        ConstructedMetricDefinition(type, typeLabel, metricClass, dataType, units, tags, description, collectedWhen, healthIndicator, hidden, category, externalRelationshipType, jsonKeyPath)
