/*
 * Holds the fixed strings a UCS monitoring integration uses: setting keys with their display
 * labels, enums whose toString gives the text sent or matched, and a map from two discovery class
 * names to the XML element names they can return. The object has no mutable state, and every value
 * is set once when the object is first used. Callers turn a constant into its text with toString,
 * so editing a returned string changes what is sent or compared. Renaming an enum constant changes
 * only its Kotlin name and what valueOf accepts.
 */
package com.garterel.cisco.ucs

/**
 * As a Kotlin object there is one instance, built on first access. The properties are declared
 * with val, not const val, so they are read at runtime, and Java callers reach them through
 * INSTANCE getters rather than as inlined compile-time constants.
 */
object CiscoUcsConstants {

    /** Properties **/
    val MAX_CONNECTIONS_PER_HOST: String = "max_connections_per_host"
    /**
     * Each setting comes as a pair: the key in lower snake case and a _LABEL value with the
     * display text for the same setting, for example "timeout_in_seconds" with "Timeout
     * (seconds)". A new setting needs both halves so that key and label stay matched.
     */
    val MAX_CONNECTIONS_PER_HOST_LABEL: String = "Maximum Connections Per Host"
    val OBJECT_NAMING_CONVENTION: String = "object_naming_convention"
    val OBJECT_NAMING_CONVENTION_LABEL: String = "Object Naming Convention"
    val TIMEOUT_IN_SECONDS: String = "timeout_in_seconds"
    val TIMEOUT_IN_SECONDS_LABEL: String = "Timeout (seconds)"
    val TURNED_OFF_RESOURCES: String = "turned_off_resources"
    val TURNED_OFF_RESOURCES_LABEL: String = "Turned Off Resources"
    val DISCOVER_UNREACHABLE_UCSM: String = "discover_unreachable_ucsm"
    val DISCOVER_UNREACHABLE_UCSM_LABEL: String = "Discover Unreachable UCSM"

    /** Enums **/
    enum class ENDPOINTS {
        /**
         * toString returns the endpoint text instead of the constant name, so central gives
         * "xmlIM" and ucsm gives "nuova". valueOf still reads declared names, so
         * ENDPOINTS.valueOf("ucsm") succeeds while valueOf("nuova") throws
         * IllegalArgumentException.
         */
        central {
            override fun toString(): String {
                return "xmlIM"
            }
        },
        ucsm {
            override fun toString(): String {
                return "nuova"
            }
        }
    }

    /**
     * Each constant's toString yields the class name used with the remote API, for example
     * BLADE_DISCOVERY gives "computeBlade". Turning a received class name back into a constant
     * means scanning values() and comparing toString results, because valueOf accepts only the
     * upper-case constant names.
     */
    enum class IN_CLASSES {
        BLADE_DISCOVERY {
            override fun toString(): String {
                return "computeBlade"
            }
        },
        CENTRAL_DISCOVERY {
            override fun toString(): String {
                return "topSystem"
            }
        },
        CHASSIS_DISCOVERY {
            override fun toString(): String {
                return "equipmentChassis"
            }
        },
        CHASSIS_STATS {
            override fun toString(): String {
                return "equipmentChassisStats"
            }
        },
        DOMAIN_CENTRAL_DISCOVERY {
            override fun toString(): String {
                return "computeSystem"
            }
        },
        /**
         * This returns "topSystem", the same text as CENTRAL_DISCOVERY. A scan of values() by
         * string therefore finds CENTRAL_DISCOVERY first, in declaration order, and can never
         * reach this constant; code must pick between the two by constant, not by text.
         */
        DOMAIN_UCSM_DISCOVERY {
            override fun toString(): String {
                return "topSystem"
            }
        },
        EQUIPMENT_SLOT {
            override fun toString(): String {
                return "equipmentSlotArray"
            }
        },
        /**
         * This string is also a key of IN_CLASS_TO_XML_TYPE_MAP_AS_STRINGS. The map builds its key
         * from this toString, so changing the text here moves the key with it.
         */
        ETHERNET_PORT_DISCOVERY {
            override fun toString(): String {
                return "portPhysSwitchIo"
            }
        },
        /**
         * The text here equals XML_TYPES.ETHERNET_PORT_TYPE_1, so the same element name can be
         * reached directly through this constant or through the ethernet port list in the map.
         */
        ETHERNET_PORT_ETHER_SERVER_INT_FIO {
            override fun toString(): String {
                return "etherServerIntFIo"
            }
        },
        ETHERNET_PORT_RX_STATS {
            override fun toString(): String {
                return "etherRxStats"
            }
        },
        ETHERNET_PORT_TX_STATS {
            override fun toString(): String {
                return "etherTxStats"
            }
        },
        EVENTS {
            override fun toString(): String {
                return "faultInst"
            }
        },
        FABRIC_INTERCONNECT_DISCOVERY {
            override fun toString(): String {
                return "networkElement"
            }
        },
        FABRIC_INTERCONNECT_STATS {
            override fun toString(): String {
                return "swSystemStats"
            }
        },
        FAN_DISCOVERY {
            override fun toString(): String {
                return "equipmentFan"
            }
        },
        FAN_STATS {
            override fun toString() : String {
                return "equipmentFanStats"
            }
        },
        RACK_FAN_STATS {
            override fun toString() : String {
                return "equipmentRackUnitFanStats"
            }
        },
        NETWORK_ELEMENTS_FAN_STATS {
            override fun toString() : String {
                return "equipmentNetworkElementFanStats"
            }
        },
        FIBER_CHANNEL_PORT_DISCOVERY {
            override fun toString(): String {
                return "fcPIo"
            }
        },
        FIBER_CHANNEL_PORT_STATS {
            override fun toString(): String {
                return "fcStats"
            }
        },
        FIBER_CHANNEL_PORT_ERROR_STATS {
            override fun toString(): String {
                return "fcErrStats"
            }
        },
        FIRMWARE_RUNNING {
            override fun toString(): String {
                return "firmwareRunning"
            }
        },
        IO_MODULE_DISCOVERY {
            override fun toString(): String {
                return "equipmentIOCard"
            }
        },
        IO_MODULE_STATS {
            override fun toString(): String {
                return "equipmentIOCardStats"
            }
        },
        LOGIN {
            override fun toString(): String {
                return "login"
            }
        },
        LOGOUT {
            override fun toString(): String {
                return "aaaLogout"
            }
        },
        /**
         * Despite the discovery-style constant name, the text returned is "memoryUnitEnvStats".
         * Anything matching on this constant sends or compares that exact class name.
         */
        MEMORY_UNIT_DISCOVERY {
            override fun toString(): String {
                return "memoryUnitEnvStats"
            }
        },
        NETWORK_ERROR_STATS {
            override fun toString(): String {
                return "etherErrStats"
            }
        },
        PORT_CHANNEL_DISCOVERY {
            override fun toString(): String {
                return "networkCIoEp"
            }
        },
        POWER_SUPPLY_DISCOVERY {
            override fun toString(): String {
                return "equipmentPsu"
            }
        },
        POWER_SUPPLY_INPUT_STATS {
            override fun toString(): String {
                return "equipmentPsuInputStats"
            }
        },
        POWER_SUPPLY_RACK_STATS {
            override fun toString(): String {
                return "equipmentRackUnitPsuStats"
            }
        },
        POWER_SUPPLY_STATS {
            override fun toString(): String {
                return "equipmentPsuStats"
            }
        },
        PROCESSOR_UNIT_DISCOVERY {
            override fun toString(): String {
                return "processorUnit"
            }
        },
        PROCESSOR_UNIT_ENV_STATS {
            override fun toString(): String {
                return "processorEnvStats"
            }
        },
        RACK_UNIT_DISCOVERY {
            override fun toString(): String {
                return "computeRackUnit"
            }
        },
        RACK_UNIT_STATS {
            override fun toString(): String {
                return "computeRackUnitMbTempStats"
            }
        },
        VHBA_DISCOVERY {
            override fun toString(): String {
                return "vnicFc"
            }
        },
        VHBA_AND_VNIC_STATS {
            override fun toString(): String {
                return "adaptorVnicStats"
            }
        },
        VNIC_DISCOVERY {
            override fun toString(): String {
                return "vnicEther"
            }
        }
    }

    /**
     * Unlike the enums above, these constants keep the default toString, so each one's text is its
     * own name, for example ROLLUP_OPERATION.toString() is "ROLLUP_OPERATION". Renaming a constant
     * therefore also changes any key built from it.
     */
    enum class METRIC_METADATA_KEYS {
        COMPUTED_METRIC,
        DEPLOYMENT_TYPE,
        IN_CLASS,
        PATH,
        ROLLUP_CHILD_METRIC,
        ROLLUP_CHILD_TYPE,
        ROLLUP_OPERATION,
        TYPE_FILTER,
        VALUE_PROCESSING_OPTION
    }

    /**
     * The returned texts mix camelCase ("availableMemory", "operState") and snake_case
     * ("endpoint_name", "peer_name"). No case conversion is applied, so each string must match the
     * exact spelling of the field or name it is compared with.
     */
    enum class METRIC_TYPES {
        ADDRESS {
            override fun toString(): String {
                return "address"
            }
        },
        ALTERNATE_DNS {
            override fun toString(): String {
                return "alternate_dns"
            }
        },
        AVAILABLE_MEMORY {
            override fun toString(): String {
                return "availableMemory"
            }
        },
        CONFIG_STATE {
            override fun toString(): String {
                return "configState"
            }
        },
        DN {
            override fun toString(): String {
                return "dn"
            }
        },
        ENDPOINT_NAME {
            override fun toString(): String {
                return "endpoint_name"
            }
        },
        EQUIPMENT_DN {
            override fun toString(): String {
                return "equipmentDn"
            }
        },
        EVENT_COUNT {
            override fun toString(): String {
                return "eventCount"
            }
        },
        FCS {
            override fun toString(): String {
                return "fcs"
            }
        },
        HOST {
            override fun toString(): String {
                return "host"
            }
        },
        LOAD {
            override fun toString(): String {
                return "load"
            }
        },
        MEMORY_USAGE {
            override fun toString(): String {
                return "memoryUsage"
            }
        },
        NAME {
            override fun toString(): String {
                return "name"
            }
        },
        OPERABILITY {
            override fun toString(): String {
                return "operability"
            }
        },
        OPER_STATE {
            override fun toString(): String {
                return "operState"
            }
        },
        OUTPUT_CURRENT {
            override fun toString(): String {
                return "outputCurrent"
            }
        },
        PEER_NAME {
            override fun toString(): String {
                return "peer_name"
            }
        },
        PORT_ID {
            override fun toString(): String {
                return "portId"
            }
        },
        POWERED_ON {
            override fun toString(): String {
                return "poweredOn"
            }
        },
        RCV {
            override fun toString(): String {
                return "rcv"
            }
        },
        SWITCH_ID {
            override fun toString(): String {
                return "switchId"
            }
        },
        TOTAL_MEMORY {
            override fun toString(): String {
                return "totalMemory"
            }
        },
        USER_DEFINED_NAME {
            override fun toString(): String {
                return "user_defined_name"
            }
        },
        /**
         * The text is the short form "usrLbl", not a cased copy of the constant name. Lookups by
         * the long form will not match.
         */
        USER_LABEL {
            override fun toString() : String {
                return "usrLbl"
            }
        },
        SLOT_SIZE {
            override fun toString() : String {
                return "slot_size"
            }
        },
        MODEL {
            override fun toString() : String {
                return "model"
            }
        }
    }

    /**
     * toString returns full display sentences rather than short keys. A stored choice is compared
     * against this text, for example "Distinguished Name (dn)" for DN, while valueOf would need
     * "DN". Editing a label changes which stored values still match.
     */
    enum class OBJECT_NAMING_CONVENTION_OPTIONS {
        DEFAULT {
            override fun toString(): String {
                return "Name - User Label - dn"
            }
        },
        DN {
            override fun toString(): String {
                return "Distinguished Name (dn)"
            }
        },
        NAME_TO_USER_LABEL {
            override fun toString(): String {
                return "Name (Fallback to User Label, then dn)"
            }
        },
        USER_LABEL_TO_NAME {
            override fun toString(): String {
                return "User Label (Fallback to Name, then dn)"
            }
        }
    }

    /**
     * This enum has one constant and no toString override, so its text is "DISCOVERY_IN_CLASS".
     */
    enum class RESOURCE_METADATA_KEYS {
        DISCOVERY_IN_CLASS
    }

    /**
     * Most texts are the constant name in lower snake case, but several are not: POWER_SUPPLY
     * gives "psu", RACK_UNIT gives "rack" and UCS_FAN gives "fan". Resource type strings must come
     * from toString, not from the constant name.
     */
    enum class RESOURCE_TYPES {
        BLADE {
            override fun toString() : String {
                return "blade"
            }
        },
        CHASSIS {
            override fun toString() : String {
                return "chassis"
            }
        },
        ETHERNET_PORT {
            override fun toString() : String {
                return "ethernet_port"
            }
        },
        FABRIC_INTERCONNECT {
            override fun toString() : String {
                return "fabric_interconnect"
            }
        },
        IO_MODULE {
            override fun toString() : String {
                return "io_module"
            }
        },
        FIBER_CHANNEL_PORT {
            override fun toString() : String {
                return "fiber_channel_port"
            }
        },
        MEMORY_UNIT {
            override fun toString() : String {
                return "memory_unit"
            }
        },
        PORT_CHANNEL {
            override fun toString() : String {
                return "port_channel"
            }
        },
        POWER_SUPPLY {
            override fun toString() : String {
                return "psu"
            }
        },
        PROCESSOR_UNIT {
            override fun toString() : String {
                return "processor_unit"
            }
        },
        RACK_UNIT {
            override fun toString() : String {
                return "rack"
            }
        },
        UCS_CENTRAL {
            override fun toString() : String {
                return "ucs_central"
            }
        },
        UCS_MANAGER {
            override fun toString() : String {
                return "ucs_manager"
            }
        },
        UCS_FAN {
            override fun toString() : String {
                return "fan"
            }
        },
        VHBA {
            override fun toString() : String {
                return "vhba"
            }
        },
        VNIC {
            override fun toString() : String {
                return "vnic"
            }
        }
    }

    /**
     * Both constants keep the default toString, so their texts are "AVERAGE" and "TOTAL".
     */
    enum class ROLLUP_OPERATION_TYPES {
        AVERAGE,
        TOTAL
    }

    /**
     * COLLECTION gives "collect_data" and CONNECTION gives "connect_test". Nothing in these texts
     * comes from the constant names, so both must be changed together with whatever matches them.
     */
    enum class TEST_RESULT_DEFINITION_TESTS {
        COLLECTION {
            override fun toString(): String {
                return "collect_data"
            }
        },
        CONNECTION {
            override fun toString(): String {
                return "connect_test"
            }
        }
    }

    /**
     * These constants have no toString override, so the text of each option is its own name, for
     * example "MULTIPLY_BY_100". Renaming one changes any value compared against that text.
     */
    enum class VALUE_PROCESSING_OPTIONS {
        BYTES_TO_BITS,
        ESXI_UUID_SWITCHEROO,
        RAW_STRING_VALUE,
        MAX_SPEED,
        MULTIPLY_BY_100
    }

    /** Miscellaneous Constants **/
    val LINE_SEPARATOR = System.getProperty("line.separator").toString()
    /**
     * This and LINE_SEPARATOR above are set once when the object is initialized. LINE_SEPARATOR
     * reads the JVM property "line.separator", and because of the toString call a missing property
     * becomes the four-letter text "null" rather than a null reference.
     */
    val SCALED_MODE = "scaledMode"

    /**
     * Keys and values are built by calling toString on constants, so the map holds only plain
     * strings. get("portPhysSwitchIo") returns the two ethernet element names, "etherServerIntFIo"
     * then "etherPIo", and get("networkCIoEp") returns fifteen port channel names. Any other class
     * name returns null, so callers need a fallback. mapOf keeps insertion order.
     */
    val IN_CLASS_TO_XML_TYPE_MAP_AS_STRINGS = mapOf(
            IN_CLASSES.ETHERNET_PORT_DISCOVERY.toString() to listOf(
                    XML_TYPES.ETHERNET_PORT_TYPE_1.toString(),
                    XML_TYPES.ETHERNET_PORT_TYPE_2.toString()
            ),
            IN_CLASSES.PORT_CHANNEL_DISCOVERY.toString() to listOf(
                    XML_TYPES.PORT_CHANNEL_TYPE_1.toString(),
                    XML_TYPES.PORT_CHANNEL_TYPE_2.toString(),
                    XML_TYPES.PORT_CHANNEL_TYPE_3.toString(),
                    XML_TYPES.PORT_CHANNEL_TYPE_4.toString(),
                    XML_TYPES.PORT_CHANNEL_TYPE_5.toString(),
                    XML_TYPES.PORT_CHANNEL_TYPE_6.toString(),
                    XML_TYPES.PORT_CHANNEL_TYPE_7.toString(),
                    XML_TYPES.PORT_CHANNEL_TYPE_8.toString(),
                    XML_TYPES.PORT_CHANNEL_TYPE_9.toString(),
                    XML_TYPES.PORT_CHANNEL_TYPE_10.toString(),
                    XML_TYPES.PORT_CHANNEL_TYPE_11.toString(),
                    XML_TYPES.PORT_CHANNEL_TYPE_12.toString(),
                    XML_TYPES.PORT_CHANNEL_TYPE_13.toString(),
                    XML_TYPES.PORT_CHANNEL_TYPE_14.toString(),
                    XML_TYPES.PORT_CHANNEL_TYPE_15.toString()
            )
    )

    /**
     * Being private, this enum is visible only inside the object, and only its strings leave it,
     * through the map. Kotlin lets the map above refer to it before its declaration because nested
     * class declarations do not depend on order.
     */
    private enum class XML_TYPES {
        // The map lists each constant by hand instead of iterating values(). A new entry here has
        // no effect until it is also added to the matching list in
        // IN_CLASS_TO_XML_TYPE_MAP_AS_STRINGS.
        ETHERNET_PORT_TYPE_1 {
            override fun toString(): String {

                return "etherServerIntFIo"
            }
        },
        ETHERNET_PORT_TYPE_2 {
            override fun toString(): String {

                return "etherPIo"
            }
        },
        PORT_CHANNEL_TYPE_1 {
            // The numeric suffixes only give the position in the port channel list, from
            // PORT_CHANNEL_TYPE_1 to PORT_CHANNEL_TYPE_15. The map builds that list in the same
            // order, so the first name returned for "networkCIoEp" is "adaptorExtEthIfPc".
            override fun toString(): String {

                return "adaptorExtEthIfPc"
            }
        },
        PORT_CHANNEL_TYPE_2 {
            override fun toString(): String {

                return "etherServerIntFIoPc"
            }
        },
        PORT_CHANNEL_TYPE_3 {
            override fun toString(): String {

                return "etherSwitchIntFIoPc"
            }
        },
        PORT_CHANNEL_TYPE_4 {
            override fun toString(): String {

                return "fabricDceSwSrvPc"
            }
        },
        PORT_CHANNEL_TYPE_5 {
            override fun toString(): String {

                return "fabricEthEstcPc"
            }
        },
        PORT_CHANNEL_TYPE_6 {
            override fun toString(): String {

                return "fabricEthLanPc"
            }
        },
        PORT_CHANNEL_TYPE_7 {
            override fun toString(): String {

                return "fabricEthVlanPc"
            }
        },
        PORT_CHANNEL_TYPE_8 {
            override fun toString(): String {

                return "fabricFcSanPc"
            }
        },
        PORT_CHANNEL_TYPE_9 {
            override fun toString(): String {

                return "fabricFcVsanPc"
            }
        },
        PORT_CHANNEL_TYPE_10 {
            override fun toString(): String {

                return "fabricFcoeSanPc"
            }
        },
        PORT_CHANNEL_TYPE_11 {
            override fun toString(): String {

                return "fabricFcoeVsanPc"
            }
        },
        PORT_CHANNEL_TYPE_12 {
            override fun toString(): String {

                return "swEthEstcPc"
            }
        },
        PORT_CHANNEL_TYPE_13 {
            override fun toString(): String {

                return "swEthLanPc"
            }
        },
        PORT_CHANNEL_TYPE_14 {
            override fun toString(): String {

                return "swFcSanPc"
            }
        },
        PORT_CHANNEL_TYPE_15 {
            // This is the last entry, so the port channel list in the map ends with "swFcoeSanPc"
            // at its fifteenth position.
            override fun toString(): String {

                return "swFcoeSanPc"
            }
        }
    }

}
