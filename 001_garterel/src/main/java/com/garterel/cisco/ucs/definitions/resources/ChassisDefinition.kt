/*
 * Describes the chassis resource type as one ResourceDefinition, built by a fluent chain of
 * with-calls and exposed through the DEFINITION property that IResourceDefinitionHolder requires.
 * Each chassis metric carries metadata. Most have an IN_CLASS entry naming one of the three source
 * classes held in the private fields, and some add a PATH or a VALUE_PROCESSING_OPTION entry.
 * Total output current instead carries rollup entries that point at the power supply definition.
 * The shared pieces come from CommonDefinitions: key metrics, generic metrics, name and label
 * metrics, the powered-on metric and all events.
 */
package com.garterel.cisco.ucs.definitions.resources

import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.cisco.ucs.definitions.CommonDefinitions
import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

/**
 * As a Kotlin object there is one instance. Its properties are initialized together, in
 * declaration order, the first time any member is read. After that nothing here changes, and every
 * read of DEFINITION returns the same ResourceDefinition reference.
 */
object ChassisDefinition : IResourceDefinitionHolder {
    /**
     * Source class for the discovery record, and the most used of the three. It is named by the
     * resource-level DISCOVERY_IN_CLASS metadata, the common name and label metrics, the admin,
     * config, license, operability, operating, power and thermal state properties, and the model,
     * manufacturing time, serial and revision properties. These three fields must stay declared
     * above DEFINITION. Object properties initialize top to bottom, so moving DEFINITION above
     * them would build its metadata before these strings are assigned.
     */
    private val DISCOVERY_CLASS = CiscoUcsConstants.IN_CLASSES.CHASSIS_DISCOVERY.toString()
    /**
     * Source class for the stats record, used only by inputPower and outputPower, both floats in
     * WATTS. Although they share this class, inputPower is filed under the "Chassis" category and
     * outputPower under "Stats", so a view grouped by category shows them apart.
     */
    private val CHASSIS_STATS   = CiscoUcsConstants.IN_CLASSES.CHASSIS_STATS.toString()
    /**
     * Source class for slot data, used by the two integer metrics numberOfSlots and
     * slotsBeingUsed. They differ only in id and category ("Chassis" versus "Capacity"). Neither
     * sets a PATH, so the metric id is the only field-related name given for them.
     */
    private val EQUIPMENT_SLOT  = CiscoUcsConstants.IN_CLASSES.EQUIPMENT_SLOT.toString()

    /**
     * The definition is built in stages: type and display name, then resource metadata, then the
     * CommonDefinitions blocks, then twelve chassis metrics in one call, then four inventory
     * strings marked RAW_STRING_VALUE, then the rollup metric through the singular
     * withMetricDefinition, and finally ALL_EVENTS. withMetadata takes either one key and value or
     * a map, and entries needing PATH or a processing option use the map form. For example,
     * powerState has IN_CLASS=DISCOVERY_CLASS with PATH="power", while thermalState has
     * PATH="thermal". totalOutputCurrent names no IN_CLASS but a child type, the OUTPUT_CURRENT
     * metric and the TOTAL operation. Reading PowerSupplyDefinition.DEFINITION here initializes
     * that object first.
     */
    override val DEFINITION: ResourceDefinition =
        ResourceDefinition(
            CiscoUcsConstants.RESOURCE_TYPES.CHASSIS.toString(),
            "Chassis"
        ).withMetadata(
            CiscoUcsConstants.RESOURCE_METADATA_KEYS.DISCOVERY_IN_CLASS.toString(), DISCOVERY_CLASS
        ).withMetricDefinitions(CommonDefinitions.keyMetrics())
        .withMetricDefinitions(CommonDefinitions.METRIC_DEFINITIONS)
        .withMetricDefinitions(CommonDefinitions.nameAndLabelMetrics(DISCOVERY_CLASS))
            .withMetricDefinitions(
                MetricDefinition(
                    "adminState",
                    "Admin State"
                ).asString()
                .asProperty()
                .withUnits(ExUnoUnit.UNITLESS)
                .withCustomCategory("Chassis")
                .withMetadata(
                    CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS
                ).withDescription("Admin State"),
                MetricDefinition(
                    "configState",
                    "Configuration State"
                ).asString()
                    .asProperty()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withCustomCategory("Chassis")
                    .withMetadata(
                        CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS
                    ).withDescription("Configuration State"),
                MetricDefinition(
                    "inputPower",
                    "Input Power"
                ).asFloat()
                    .withUnits(ExUnoUnit.WATTS)
                    .withCustomCategory("Chassis")
                    .withMetadata(
                        CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(), CHASSIS_STATS
                    ).withDescription("Input Power"),
                MetricDefinition(
                    "licState",
                    "License State"
                ).asString()
                    .asProperty()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withCustomCategory("Chassis")
                    .withMetadata(
                        CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS
                    ).withDescription("License State"),
                MetricDefinition(
                    "numberOfSlots",
                    "Number of Slots"
                ).asInteger()
                     .withUnits(ExUnoUnit.UNITLESS)
                    .withCustomCategory("Chassis")
                    .withMetadata(
                        CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(), EQUIPMENT_SLOT
                    ).withDescription("Number of Slots"),
                MetricDefinition(
                    CiscoUcsConstants.METRIC_TYPES.OPERABILITY.toString(),
                    "Operability"
                ).asString()
                    .asProperty()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withCustomCategory("Chassis")
                    .withMetadata(
                        CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS
                    ).withDescription("Operability"),
                MetricDefinition(
                    "operState",
                    "Operating State"
                ).asString()
                    .asProperty()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withCustomCategory("Chassis")
                    .withMetadata(
                        CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(), DISCOVERY_CLASS
                    ).withDescription("Operating State"),
                MetricDefinition(
                    "outputPower",
                    "Output Power"
                ).asFloat()
                    .withUnits(ExUnoUnit.WATTS)
                    .withCustomCategory("Stats")
                    .withMetadata(
                        CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(), CHASSIS_STATS
                    ).withDescription("Output Power"),
                MetricDefinition(
                    "powerState",
                    "Power State"
                ).asString()
                    .asProperty()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withMetadata(
                        mapOf(
                            CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                            CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "power"
                        )
                    ).withCustomCategory("Chassis")
                    .withDescription("Power State"),
                CommonDefinitions.POWERED_ON_METRIC,
                MetricDefinition(
                    "slotsBeingUsed",
                    "Slots Being Used"
                ).asInteger()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withCustomCategory("Capacity")
                    .withMetadata(
                        CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString(), EQUIPMENT_SLOT
                    ).withDescription("Slots Being Used"),
                MetricDefinition(
                    "thermalState",
                    "Thermal State"
                ).asString()
                    .asProperty()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withCustomCategory("Chassis")
                    .withMetadata(
                        mapOf(
                            CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                            CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "thermal"
                        )
                    ).withDescription("Thermal State")
            ).withMetricDefinitions(
                MetricDefinition(
                    "model",
                    "Model"
                ).asProperty()
                 .asString()
                 .withDescription("Model")
                 .withMetadata(
                     mapOf(
                         CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                         CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()
                     )
                 )
                 .withCustomCategory("General"),
                MetricDefinition(
                    "mfgTime",
                    "Manufacturing Date"
                ).asProperty()
                 .asString()
                 .withMetadata(
                     mapOf(
                         CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                         CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()
                     )
                 ).withCategory(ExUnoCategory.DETAILS),
                MetricDefinition(
                    "serial",
                    "Serial"
                ).asProperty()
                 .asString()
                 .withMetadata(
                     mapOf(
                         CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                         CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()
                     )
                 )
                 .withCustomCategory("General"),
                MetricDefinition(
                    "revision",
                    "Revision"
                ).asProperty()
                 .asString()
                 .withMetadata(
                     mapOf(
                         CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                         CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()
                     )
                 )
                 .withCustomCategory("General")
            ).withMetricDefinition(
                MetricDefinition(
                    "totalOutputCurrent",
                    "Total Output Current"
                ).asFloat()
                    .withUnits(ExUnoUnit.AMPERES)
                    .withMetadata(
                        mapOf(
                            CiscoUcsConstants.METRIC_METADATA_KEYS.ROLLUP_CHILD_TYPE.toString()      to PowerSupplyDefinition.DEFINITION.type,
                            CiscoUcsConstants.METRIC_METADATA_KEYS.ROLLUP_CHILD_METRIC.toString()    to CiscoUcsConstants.METRIC_TYPES.OUTPUT_CURRENT.toString(),
                            CiscoUcsConstants.METRIC_METADATA_KEYS.ROLLUP_OPERATION.toString()       to CiscoUcsConstants.ROLLUP_OPERATION_TYPES.TOTAL.toString()
                        )
                    )
            ).withEventDefinitions(
                CommonDefinitions.ALL_EVENTS
            )
}
