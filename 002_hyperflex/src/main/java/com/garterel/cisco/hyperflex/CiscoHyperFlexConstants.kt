package com.garterel.cisco.hyperflex

/**
 * Constants relevant to the data-collector and dashboard.
 */
object CiscoHyperFlexConstants {
    const val PRODUCT_NAME = "Cisco HyperFlex"

    // resource types
    const val CLUSTER_TYPE = "cluster"
    const val DISK_TYPE = "disk"
    const val NODE_TYPE = "node"
    const val MOID_TYPE = "appliance"

    // relation types
    const val RUNTIME_HOST = "runtime_host"
    const val VCENTER_CLUSTER_ID_TYPE = "vcenter_cluster_id"
    const val ID_TYPE = "id"
    const val DATASTORE_NODE_ID_LIST_TYPE = "datastores"
    const val VM_TYPE = "virtual_machine"

    // Paths from which to collect Data
    const val SAVING_METRICS_PATH = "/rest/cluster/savings"
    const val EXTRA_CLUSTER_METRICS_PATH = "/rest/virtplatform/cluster"
}
