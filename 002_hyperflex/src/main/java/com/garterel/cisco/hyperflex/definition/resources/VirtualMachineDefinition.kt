package com.garterel.cisco.hyperflex.definition.resources

import com.garterel.cisco.hyperflex.definition.HyperFlexResourceDefinition
import com.garterel.cisco.hyperflex.definition.MetricDefinition
import com.garterel.cisco.hyperflex.definition.PropertyDefinition
import com.garterel.cisco.hyperflex.definition.constructed.HyperFlexDataType
import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoMetricClass
import com.garterel.exuno.common.ExUnoUnit

/**
 * Virtual machine resource. Unlike the node definition, each path here is a one-element list whose
 * single element is a dotted name such as config.uuid; the dots stay inside that one element
 * instead of being separate list entries. The key property id comes from config.uuid while nameJsonPath
 * reads name, so the key and the id path come from different fields and changing one leaves the
 * other alone. hardware_memory is declared in MBS and both storage metrics in BYTES, each with
 * StringToInt. The unit is only declared next to the conversion and nothing here rescales, so a
 * memoryMB of 4096 is labelled 4096 MB, not 4096 bytes. cpu_count has no conversion, and the three
 * state metrics are unitless and unconverted. apiPath differs from the node definition's
 * endpoint.
 */
internal val virtualMachineDefinition = HyperFlexResourceDefinition(
    type = "virtual_machine",
    typeLabel = "Virtual Machine",
    propertyDefinitions = listOf(
        PropertyDefinition(
            "id",
            "ID",
            category = ExUnoCategory.DETAILS,
            metricClass = ExUnoMetricClass.KEY,
            jsonKeyPath = listOf("config.uuid")
        ),
        PropertyDefinition(
            "vm_path_name",
            "VM Path Name",
            description = "",
            category = ExUnoCategory.DETAILS,
            jsonKeyPath = listOf("summary.config.vmPathName")
        ),
        PropertyDefinition(
            "version",
            "Version",
            description = "The version of a format where this vm came from. i.e vmx-10",
            category = ExUnoCategory.DETAILS,
            jsonKeyPath = listOf("config.version")
        ),
        PropertyDefinition(
            "runtime_host",
            "Runtime Host",
            category = ExUnoCategory.DETAILS,
            jsonKeyPath = listOf("runtime.host")
        ),
        PropertyDefinition(
            "cpu_count",
            "CPU Count",
            category = ExUnoCategory.DETAILS,
            jsonKeyPath = listOf("config.hardware.numCPU")
        ),
        PropertyDefinition(
            "guest_operating_system",
            "Guest Operating System",
            category = ExUnoCategory.DETAILS,
            jsonKeyPath = listOf("config.guestFullName")
        ),
        PropertyDefinition(
            "guest_operating_system_family",
            "Guest Operating System Family",
            description = "Which type of operating system this VM is based off of.",
            category = ExUnoCategory.DETAILS,
            jsonKeyPath = listOf("guest.guestFamily")
        ),
        PropertyDefinition(
            "guest_ip_address",
            "Guest IP Address",
            category = ExUnoCategory.DETAILS,
            jsonKeyPath = listOf("guest.ipAddress")
        ),
        PropertyDefinition(
            "resource_pool",
            "HyperFlexResource Pool",
            category = ExUnoCategory.DETAILS,
            jsonKeyPath = listOf("resourcePool")
        ),
        PropertyDefinition(
            "vm_group",
            "VM Group",
            description = "The grouping of the VMs based off their functionality.",
            category = ExUnoCategory.DETAILS,
            jsonKeyPath = listOf("parent")
        ),
        PropertyDefinition(
            "templated",
            "Templated",
            dataType = HyperFlexDataType.StringToBoolean("true"),
            description = "Whether this VM came from a templated vmx file.",
            category = ExUnoCategory.DETAILS,
            jsonKeyPath = listOf("config.template")
        ),
        PropertyDefinition(
            "hardware_memory",
            "Hardware Memory",
            units = ExUnoUnit.MBS,
            description = "Physical memory allocated to the virtual machine.",
            category = ExUnoCategory.DETAILS,
            jsonKeyPath = listOf("config.hardware.memoryMB"),
            dataType = HyperFlexDataType.StringToInt
        )
    ),
    metricDefinitions = listOf(
        MetricDefinition(
            "guest_state",
            "Guest State",
            units = ExUnoUnit.UNITLESS,
            jsonKeyPath = listOf("guest.guestState"),
            category = ExUnoCategory.STATUS
        ),
        MetricDefinition(
            "connection_state",
            "Connection State",
            units = ExUnoUnit.UNITLESS,
            jsonKeyPath = listOf("runtime.connectionState"),
            category = ExUnoCategory.STATUS
        ),
        MetricDefinition(
            "power_state",
            "Power State",
            units = ExUnoUnit.UNITLESS,
            jsonKeyPath = listOf("runtime.powerState"),
            category = ExUnoCategory.STATUS
        ),
        MetricDefinition(
            "storage_committed",
            "Storage Committed",
            units = ExUnoUnit.BYTES,
            description = "Total storage space committed to this virtual machine across all datastores.",
            category = ExUnoCategory.DISK,
            jsonKeyPath = listOf("summary.storage.committed"),
            dataType = HyperFlexDataType.StringToInt
        ),
        MetricDefinition(
            "storage_uncommitted",
            "Storage Uncommitted",
            units = ExUnoUnit.BYTES,
            description = "Storage space available to this virtual machine across all datastores.",
            category = ExUnoCategory.DISK,
            jsonKeyPath = listOf("summary.storage.uncommitted"),
            dataType = HyperFlexDataType.StringToInt
        )
    ),
    nameJsonPath = listOf("name"),
    apiPath = "/rest/virtplatform/vms"
)
