package com.garterel.cisco.hyperflex.definition.resources

import com.garterel.cisco.hyperflex.definition.HyperFlexResourceDefinition
import com.garterel.cisco.hyperflex.definition.MetricDefinition
import com.garterel.cisco.hyperflex.definition.PropertyDefinition
import com.garterel.cisco.hyperflex.definition.constructed.HyperFlexDataType
import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoMetricClass
import com.garterel.exuno.common.ExUnoUnit

/**
 * Node resource. The key property id is read from nodes/A/entityRef/id, while nameJsonPath reads
 * nodes/A/host/entityRef/name, so the two come from different branches of the same record and
 * editing one path does not move the other. serial_number, model_number and every savings metric
 * use one-segment paths at the top of the record rather than under nodes. Only disk_count is
 * converted (to Integer); the two state metrics pass through unconverted. savingsDefinitions is
 * passed by position after named arguments, so it binds to the fourth constructor parameter, and
 * reordering that parameter list changes where it lands. Reading it runs the top-level initializer
 * of its own file first.
 */
internal val nodeDefinition = HyperFlexResourceDefinition(
    type = "node",
    typeLabel = "Node",
    propertyDefinitions = listOf(
        PropertyDefinition(
            "id",
            "ID",
            category = ExUnoCategory.DETAILS,
            metricClass = ExUnoMetricClass.KEY,
            jsonKeyPath = listOf("nodes", "A", "entityRef", "id")
        ),
        PropertyDefinition(
            "name",
            "Name",
            category = ExUnoCategory.DETAILS,
            jsonKeyPath = listOf("nodes", "A", "entityRef", "name")
        ),
        PropertyDefinition(
            "ip_address",
            "IP Address",
            category = ExUnoCategory.DETAILS,
            jsonKeyPath = listOf("nodes", "A", "host", "ip", "addr")
        ),
        PropertyDefinition(
            "io_visor_version",
            "IO Visor Version",
            description = "Version of the IO Visor which is responsible for the NFS(Network File System) " +
                    "so that the hypervisor can access virtual drives.",
            category = ExUnoCategory.DETAILS,
            jsonKeyPath = listOf("nodes", "A", "host", "ioVisor", "about", "productVersion")
        ),
        PropertyDefinition(
            "vm_controller_name",
            "VM Controller Name",
            category = ExUnoCategory.DETAILS,
            jsonKeyPath = listOf("nodes", "A", "host", "stctlvm", "name")
        ),
        PropertyDefinition(
            "gateway_address",
            "Gateway Address",
            category = ExUnoCategory.DETAILS,
            jsonKeyPath = listOf("nodes", "A", "host", "ip", "gateway")
        ),
        PropertyDefinition(
            "serial_number",
            "Serial Number",
            category = ExUnoCategory.DETAILS,
            jsonKeyPath = listOf("serialNumber")
        ),
        PropertyDefinition(
            "model_number",
            "Model Number",
            category = ExUnoCategory.DETAILS,
            jsonKeyPath = listOf("modelNumber")
        ),
        PropertyDefinition(
            "appliance",
            "Managed Object ID",
            category = ExUnoCategory.DETAILS,
            jsonKeyPath = listOf("nodes", "A", "host", "moid")
        )
    ),
    metricDefinitions = listOf(
        MetricDefinition(
            "host_state",
            "Host State",
            units = ExUnoUnit.UNITLESS,
            jsonKeyPath = listOf("nodes", "A", "host", "state"),
            category = ExUnoCategory.STATUS
        ),
        MetricDefinition(
            "disk_count",
            "Disk Count",
            jsonKeyPath = listOf("nodes", "A", "pNode", "disksSize"),
            category = ExUnoCategory.DETAILS,
            dataType = HyperFlexDataType.Integer
        ),
        MetricDefinition(
            "hypervisor_state",
            "Hypervisor State",
            description = "The reported state of the VM manager (HyperVisor).",
            units = ExUnoUnit.UNITLESS,
            jsonKeyPath = listOf("nodes", "A", "host", "stHypervisorSvc", "state"),
            category = ExUnoCategory.STATUS
        )
    ),
    savingsDefinitions,
    nameJsonPath = listOf("nodes", "A", "host", "entityRef", "name"),
    apiPath = "/rest/appliances"
)
