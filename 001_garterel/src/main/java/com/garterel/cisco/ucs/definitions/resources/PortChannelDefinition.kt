/*
 * Declares the Port Channel resource type as one definition, built by a single builder chain when
 * the object is first used. The chain starts from the shared key, common, and name/label metric
 * sets in CommonDefinitions. It then adds about thirty port-channel fields, covering
 * administrative and operating state, speeds, LACP and flow-control settings, identifiers and
 * warnings, and ends by adding the shared event set. Each added metric carries the discovery class
 * under the IN_CLASS metadata key, so the resource and all of its own metrics name the same class.
 * Some metrics also add PATH or VALUE_PROCESSING_OPTION entries beside it.
 */
package com.garterel.cisco.ucs.definitions.resources

import com.garterel.cisco.ucs.CiscoUcsConstants
import com.garterel.cisco.ucs.definitions.CommonDefinitions
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

/**
 * Kotlin creates this object once, on first access. Every caller that reads DEFINITION through
 * IResourceDefinitionHolder therefore gets the same instance, and the long builder chain below
 * runs a single time.
 */
object PortChannelDefinition : IResourceDefinitionHolder {
    /**
     * Kotlin initializes object properties in the order they are written. This line must therefore
     * stay above DEFINITION; if it were moved below, the value would still be unset while the
     * chain reads it. The value is used under DISCOVERY_IN_CLASS on the resource and under
     * IN_CLASS in every metric added here, so changing it changes all of them together.
     */
    private val DISCOVERY_CLASS = CiscoUcsConstants.IN_CLASSES.PORT_CHANNEL_DISCOVERY.toString()

    /**
     * The metrics follow a few patterns. adminSpeed and operSpeed are float properties in gigabits
     * per second with the MAX_SPEED processing option. bandwidth uses the same unit but has no
     * processing option and no asProperty. endpoint_name, operLacpPolicyName and peerDn carry
     * RAW_STRING_VALUE. chassis_id, endpoint_name, role and type each carry a PATH ("chassisId",
     * "epDn", "ifRole", "ifType") that differs from the metric name, so renaming one leaves the
     * other unchanged. ALTERNATE_DNS, PORT_ID and SWITCH_ID take their names from
     * CiscoUcsConstants.METRIC_TYPES. State-like fields go in Status and the rest in General.
     * Events are added last here, whereas the memory unit definition adds them first.
     */
    override val DEFINITION = ResourceDefinition(CiscoUcsConstants.RESOURCE_TYPES.PORT_CHANNEL.toString(), "Port Channel")
        .withMetadata(CiscoUcsConstants.RESOURCE_METADATA_KEYS.DISCOVERY_IN_CLASS.toString(), DISCOVERY_CLASS)
        .withMetricDefinitions(CommonDefinitions.keyMetrics())
        .withMetricDefinitions(CommonDefinitions.METRIC_DEFINITIONS)
        .withMetricDefinitions(CommonDefinitions.nameAndLabelMetrics(DISCOVERY_CLASS))
        .withMetricDefinitions(
            MetricDefinition("adminState", "Admin State")
                .asString()
                .asProperty()
                .withUnits(ExUnoUnit.UNITLESS)
                .withMetadata(
                    mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS)
                )
                .withCustomCategory("Status")
                .withDescription("Admin State")
        )
        .withMetricDefinitions(
            MetricDefinition("adminSpeed", "Admin Speed")
                .asProperty()
                .asFloat()
                .withUnits(ExUnoUnit.GIGABITS_PER_SECOND)
                .withMetadata(
                    mapOf(
                        CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                        CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.MAX_SPEED.toString()
                    )
                )
                .withCustomCategory("General")
                .withDescription("Admin Speed")
        )
        .withMetricDefinitions(
            MetricDefinition("bandwidth", "Bandwidth")
                .asFloat()
                .withUnits(ExUnoUnit.GIGABITS_PER_SECOND)
                .withMetadata(
                    mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS)
                )
                .withCustomCategory("General")
                .withDescription("Bandwidth")
        )
        .withMetricDefinitions(
            MetricDefinition("operSpeed", "Operating Speed")
                .asProperty()
                .asFloat()
                .withUnits(ExUnoUnit.GIGABITS_PER_SECOND)
                .withMetadata(
                    mapOf(
                        CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                        CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.MAX_SPEED.toString()
                    )
                )
                .withCustomCategory("General")
                .withDescription("Operating Speed")
        )
        .withMetricDefinitions(
            MetricDefinition("operState", "Operating State")
                .asString()
                .asProperty()
                .withUnits(ExUnoUnit.UNITLESS)
                .withMetadata(
                    mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS)
                )
                .withCustomCategory("Status")
                .withDescription("Operating State")
        )
        .withMetricDefinitions(
            MetricDefinition("vlanStatus", "VLAN Status")
                .asString()
                .asProperty()
                .withUnits(ExUnoUnit.UNITLESS)
                .withMetadata(
                    mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS)
                )
                .withCustomCategory("Status")
                .withDescription("VLAN Status")
        )
        .withMetricDefinitions(
            MetricDefinition(CiscoUcsConstants.METRIC_TYPES.ALTERNATE_DNS.toString(), "Alternate Distinguished Names")
                .asProperty()
                .asString()
                .withMetadata(
                    mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS)
                )
                .withCustomCategory("General")
                .withDescription("Alternate distinguished names of the port channel, which can occur.")
        )
        .withMetricDefinitions(
            MetricDefinition("chassis_id", "Chassis ID")
                .asProperty()
                .asString()
                .withMetadata(
                    mapOf(
                        CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                        CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "chassisId"
                    )
                )
                .withCustomCategory("General")
                .withDescription("Chassis ID")
        )
        .withMetricDefinitions(
            MetricDefinition("descr", "Description")
                .asProperty()
                .asString()
                .withMetadata(
                    mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS)
                )
                .withCustomCategory("General")
                .withDescription("Description")
        )
        .withMetricDefinitions(
            MetricDefinition("descriptive_name", "Descriptive Name")
                .asProperty()
                .asString()
                .withMetadata(
                    mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS)
                )
                .withCustomCategory("General")
                .withDescription("Descriptive Name")
        )
        .withMetricDefinitions(
            MetricDefinition("endpoint_name", "Endpoint Name")
                .asProperty()
                .asString()
                .withMetadata(
                    mapOf(
                        CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                        CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "epDn",
                        CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()
                    )
                )
                .withCustomCategory("General")
                .withDescription("Endpoint Name")
        )
        .withMetricDefinitions(
            MetricDefinition("flowCtrlPolicy", "Flow Control Policy")
                .asProperty()
                .asString()
                .withMetadata(
                    mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS)
                )
                .withCustomCategory("General")
                .withDescription("Flow Control Policy")
        )
        .withMetricDefinitions(
            MetricDefinition("lacpFastTimer", "LACP Fast Timer")
                .asProperty()
                .asString()
                .withMetadata(
                    mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS)
                )
                .withCustomCategory("General")
                .withDescription("LACP Fast Timer")
        )
        .withMetricDefinitions(
            MetricDefinition("lacpPolicyName", "LACP Policy Name")
                .asProperty()
                .asString()
                .withMetadata(
                    mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS)
                )
                .withCustomCategory("General")
                .withDescription("LACP Policy Name")
        )
        .withMetricDefinitions(
            MetricDefinition("lacpSuspendIndividual", "LACP Suspended")
                .asProperty()
                .asString()
                .withMetadata(
                    mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS)
                )
                .withCustomCategory("General")
                .withDescription("LACP Suspended")
        )
        .withMetricDefinitions(
            MetricDefinition("locale", "Locale")
                .asProperty()
                .asString()
                .withMetadata(
                    mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS)
                )
                .withCustomCategory("General")
                .withDescription("Locale")
        )
        .withMetricDefinitions(
            MetricDefinition("monTrafDir", "Traffic Monitoring Direction")
                .asProperty()
                .asString()
                .withMetadata(
                    mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS)
                )
                .withCustomCategory("General")
                .withDescription("Traffic Monitoring Direction")
        )
        .withMetricDefinitions(
            MetricDefinition("operLacpPolicyName", "Operating LACP Policy Name")
                .asProperty()
                .asString()
                .withMetadata(
                    mapOf(
                        CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                        CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()
                    )
                )
                .withCustomCategory("General")
                .withDescription("Operating LACP Policy Name")
        )
        .withMetricDefinitions(
            MetricDefinition("overlappingVlans", "Overlapping VLANs")
                .asProperty()
                .asString()
                .withMetadata(
                    mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS)
                )
                .withCustomCategory("General")
                .withDescription("Overlapping VLANs")
        )
        .withMetricDefinitions(
            MetricDefinition("peerDn", "Peer Name")
                .asProperty()
                .asString()
                .withMetadata(
                    mapOf(
                        CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                        CiscoUcsConstants.METRIC_METADATA_KEYS.VALUE_PROCESSING_OPTION.toString() to CiscoUcsConstants.VALUE_PROCESSING_OPTIONS.RAW_STRING_VALUE.toString()
                    )
                )
                .withCustomCategory("General")
                .withDescription("Peer Name")
        )
        .withMetricDefinitions(
            MetricDefinition(CiscoUcsConstants.METRIC_TYPES.PORT_ID.toString(), "Port ID")
                .asProperty()
                .asString()
                .withMetadata(
                    mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS)
                )
                .withCustomCategory("General")
                .withDescription("Port ID")
        )
        .withMetricDefinitions(
            MetricDefinition("priorityFlowCtrl", "Priority Flow Control")
                .asProperty()
                .asString()
                .withMetadata(
                    mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS)
                )
                .withCustomCategory("General")
                .withDescription("Priority Flow Control")
        )
        .withMetricDefinitions(
            MetricDefinition("recvFlowCtrl", "Receive Flow Control")
                .asProperty()
                .asString()
                .withMetadata(
                    mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS)
                )
                .withCustomCategory("General")
                .withDescription("Receive Flow Control")
        )
        .withMetricDefinitions(
            MetricDefinition("role", "Role")
                .asProperty()
                .asString()
                .withMetadata(
                    mapOf(
                        CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                        CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "ifRole"
                    )
                )
                .withCustomCategory("General")
                .withDescription("Role")
        )
        .withMetricDefinitions(
            MetricDefinition("stateQual", "State Qualification")
                .asProperty()
                .asString()
                .withMetadata(
                    mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS)
                )
                .withCustomCategory("Status")
                .withDescription("State Qualification")
        )
        .withMetricDefinitions(
            MetricDefinition(CiscoUcsConstants.METRIC_TYPES.SWITCH_ID.toString(), "Switch ID")
                .asProperty()
                .asString()
                .withMetadata(
                    mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS)
                )
                .withCustomCategory("General")
                .withDescription("Switch ID")
        )
        .withMetricDefinitions(
            MetricDefinition("transport", "Transport Type")
                .asProperty()
                .asString()
                .withMetadata(
                    mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS)
                )
                .withCustomCategory("General")
                .withDescription("Transport Type")
        )
        .withMetricDefinitions(
            MetricDefinition("type", "Type")
                .asProperty()
                .asString()
                .withMetadata(
                    mapOf(
                        CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS,
                        CiscoUcsConstants.METRIC_METADATA_KEYS.PATH.toString() to "ifType"
                    )
                )
                .withCustomCategory("General")
                .withDescription("Type")
        )
        .withMetricDefinitions(
            MetricDefinition("warnings", "Warnings")
                .asProperty()
                .asString()
                .withMetadata(
                    mapOf(CiscoUcsConstants.METRIC_METADATA_KEYS.IN_CLASS.toString() to DISCOVERY_CLASS)
                )
                .withCustomCategory("Status")
                .withDescription("Warnings")
        )
            .withEventDefinitions(CommonDefinitions.ALL_EVENTS)
}
