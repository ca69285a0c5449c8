/*
 * Describes and runs a Cisco UCS data collector. Its companion holds fixed definitions of the two
 * connection tests, the sixteen resource types and the relationships between them, and the
 * describe methods hand these back unchanged. testConnection and collect follow one sequence. They
 * store the connection info in CiscoUcsConnectionInfo, build a Client from a new Cache,
 * FuelWrapper and HostAddressHelper, and delegate to CiscoUcsTester or CiscoUcsCollector. Then, in
 * a finally block, they log out any Client that was built and clear the stored info. That stored
 * info is state shared with the tester, so setup and teardown bracket every call.
 */
package com.garterel.cisco.ucs

import com.garterel.cisco.ucs.client.Cache
import com.garterel.cisco.ucs.client.Client
import com.garterel.cisco.ucs.client.FuelWrapper
import com.garterel.cisco.ucs.client.HostAddressHelper
import com.garterel.cisco.ucs.client.IClient
import com.garterel.cisco.ucs.definitions.resources.BladeDefinition
import com.garterel.cisco.ucs.definitions.resources.ChassisDefinition
import com.garterel.cisco.ucs.definitions.resources.EthernetPortDefinition
import com.garterel.cisco.ucs.definitions.resources.FabricInterconnectDefinition
import com.garterel.cisco.ucs.definitions.resources.FanDefinition
import com.garterel.cisco.ucs.definitions.resources.FiberChannelPortDefinition
import com.garterel.cisco.ucs.definitions.resources.IResourceDefinitionHolder
import com.garterel.cisco.ucs.definitions.resources.IoModuleDefinition
import com.garterel.cisco.ucs.definitions.resources.MemoryUnitDefinition
import com.garterel.cisco.ucs.definitions.resources.PortChannelDefinition
import com.garterel.cisco.ucs.definitions.resources.PowerSupplyDefinition
import com.garterel.cisco.ucs.definitions.resources.ProcessorUnitDefinition
import com.garterel.cisco.ucs.definitions.resources.RackUnitDefinition
import com.garterel.cisco.ucs.definitions.resources.UcsCentralResourceDefinition
import com.garterel.cisco.ucs.definitions.resources.UcsDomainResourceDefinition
import com.garterel.cisco.ucs.definitions.resources.VhbaDefinition
import com.garterel.cisco.ucs.definitions.resources.VnicDefinition
import com.garterel.exuno.ISelfDescribingDataCollector
import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.definition.CollectionResultDefinition
import com.garterel.exuno.definition.ICollectionResultDefinition
import com.garterel.exuno.definition.IConnectionInfoDefinition
import com.garterel.exuno.definition.ITestConnectionResultDefinition
import com.garterel.exuno.definition.RelationshipDefinition
import com.garterel.exuno.definition.TestConnectionResultDefinition
import com.garterel.exuno.definition.TestResultDefinition
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.ITestConnectionResult

class CiscoUcsDataCollector : ISelfDescribingDataCollector {
    companion object {
        /**
         * Holds two tests keyed by the toString of TEST_RESULT_DEFINITION_TESTS entries;
         * CiscoUcsTester looks them up by those same strings in toTestResult, so the names here
         * and there must match. The COLLECTION description embeds the UCS domain type label.
         */
        val TEST_CONNECTION_RESULT_DEFINITION = TestConnectionResultDefinition()
            .with(TestResultDefinition(CiscoUcsConstants.TEST_RESULT_DEFINITION_TESTS.CONNECTION.toString(), "Connect to supplied Host and retrieve a cookie from the XML API"))
            .with(TestResultDefinition(CiscoUcsConstants.TEST_RESULT_DEFINITION_TESTS.COLLECTION.toString(), "Retrieve ${UcsDomainResourceDefinition.DEFINITION.typeLabel} resources from the XML API"))

        /**
         * Lists every resource type the collector declares; each holder's DEFINITION becomes a
         * resource definition in COLLECTION_RESULT_DEFINITION, and every type named in the
         * relationships below comes from this list.
         */
        val RESOURCE_DEFINITION_HOLDERS = listOf<IResourceDefinitionHolder>(
            BladeDefinition,
            ChassisDefinition,
            EthernetPortDefinition,
            FabricInterconnectDefinition,
            FanDefinition,
            IoModuleDefinition,
            FiberChannelPortDefinition,
            MemoryUnitDefinition,
            PortChannelDefinition,
            PowerSupplyDefinition,
            ProcessorUnitDefinition,
            RackUnitDefinition,
            UcsCentralResourceDefinition,
            UcsDomainResourceDefinition,
            VhbaDefinition,
            VnicDefinition
        )

        /**
         * Each RelationshipDefinition pairs two resource type strings, from the first type to the
         * second, matching the arrows in the section comments; the chained builder runs once when
         * the companion is loaded.
         */
        val COLLECTION_RESULT_DEFINITION = CollectionResultDefinition()
            .withResourceDefinitions(RESOURCE_DEFINITION_HOLDERS.map { it.DEFINITION })
            // UCSM -> Physical Devices
            .withRelationshipDefinition(RelationshipDefinition(UcsDomainResourceDefinition.DEFINITION.type, ChassisDefinition.DEFINITION.type))
            .withRelationshipDefinition(RelationshipDefinition(UcsDomainResourceDefinition.DEFINITION.type, FabricInterconnectDefinition.DEFINITION.type))
            .withRelationshipDefinition(RelationshipDefinition(UcsDomainResourceDefinition.DEFINITION.type, RackUnitDefinition.DEFINITION.type))
            .withRelationshipDefinition(RelationshipDefinition(PortChannelDefinition.DEFINITION.type, EthernetPortDefinition.DEFINITION.type))
            .withRelationshipDefinition(RelationshipDefinition(PortChannelDefinition.DEFINITION.type, FiberChannelPortDefinition.DEFINITION.type))
            // Physical Devices
            // -> Physical Devices
            // ---> Blade
            .withRelationshipDefinition(RelationshipDefinition(BladeDefinition.DEFINITION.type, PortChannelDefinition.DEFINITION.type))
            .withRelationshipDefinition(RelationshipDefinition(BladeDefinition.DEFINITION.type, VnicDefinition.DEFINITION.type))
            .withRelationshipDefinition(RelationshipDefinition(BladeDefinition.DEFINITION.type, VhbaDefinition.DEFINITION.type))
            .withRelationshipDefinition(RelationshipDefinition(BladeDefinition.DEFINITION.type, ProcessorUnitDefinition.DEFINITION.type))
            .withRelationshipDefinition(RelationshipDefinition(BladeDefinition.DEFINITION.type, MemoryUnitDefinition.DEFINITION.type))
            .withRelationshipDefinition(RelationshipDefinition(BladeDefinition.DEFINITION.type, EthernetPortDefinition.DEFINITION.type))
            // ---> Chassis
            .withRelationshipDefinition(RelationshipDefinition(ChassisDefinition.DEFINITION.type, BladeDefinition.DEFINITION.type))
            .withRelationshipDefinition(RelationshipDefinition(ChassisDefinition.DEFINITION.type, FanDefinition.DEFINITION.type))
            .withRelationshipDefinition(RelationshipDefinition(ChassisDefinition.DEFINITION.type, IoModuleDefinition.DEFINITION.type))
            .withRelationshipDefinition(RelationshipDefinition(ChassisDefinition.DEFINITION.type, PowerSupplyDefinition.DEFINITION.type))
            // ---> FabricInterconnect
            .withRelationshipDefinition(RelationshipDefinition(FabricInterconnectDefinition.DEFINITION.type, BladeDefinition.DEFINITION.type))
            .withRelationshipDefinition(RelationshipDefinition(FabricInterconnectDefinition.DEFINITION.type, EthernetPortDefinition.DEFINITION.type))
            .withRelationshipDefinition(RelationshipDefinition(FabricInterconnectDefinition.DEFINITION.type, FanDefinition.DEFINITION.type))
            .withRelationshipDefinition(RelationshipDefinition(FabricInterconnectDefinition.DEFINITION.type, FiberChannelPortDefinition.DEFINITION.type))
            .withRelationshipDefinition(RelationshipDefinition(FabricInterconnectDefinition.DEFINITION.type, PortChannelDefinition.DEFINITION.type))
            .withRelationshipDefinition(RelationshipDefinition(FabricInterconnectDefinition.DEFINITION.type, PowerSupplyDefinition.DEFINITION.type))
            .withRelationshipDefinition(RelationshipDefinition(FabricInterconnectDefinition.DEFINITION.type, RackUnitDefinition.DEFINITION.type))
            // ---> IO Module
            .withRelationshipDefinition(RelationshipDefinition(IoModuleDefinition.DEFINITION.type, EthernetPortDefinition.DEFINITION.type))
            .withRelationshipDefinition(RelationshipDefinition(IoModuleDefinition.DEFINITION.type, PortChannelDefinition.DEFINITION.type))
            // ---> Logical Devices
            // -----> Port Channel
            .withRelationshipDefinition(RelationshipDefinition(PortChannelDefinition.DEFINITION.type, EthernetPortDefinition.DEFINITION.type))
            .withRelationshipDefinition(RelationshipDefinition(PortChannelDefinition.DEFINITION.type, FiberChannelPortDefinition.DEFINITION.type))
            // ---> Rack
            .withRelationshipDefinition(RelationshipDefinition(RackUnitDefinition.DEFINITION.type, PowerSupplyDefinition.DEFINITION.type))
            .withRelationshipDefinition(RelationshipDefinition(RackUnitDefinition.DEFINITION.type, VhbaDefinition.DEFINITION.type))
            .withRelationshipDefinition(RelationshipDefinition(RackUnitDefinition.DEFINITION.type, VnicDefinition.DEFINITION.type))
            .withRelationshipDefinition(RelationshipDefinition(RackUnitDefinition.DEFINITION.type, FanDefinition.DEFINITION.type))
            // Central Resource to Domain Resources
            .withRelationshipDefinition(RelationshipDefinition(UcsCentralResourceDefinition.DEFINITION.type, UcsDomainResourceDefinition.DEFINITION.type))

        /**
         * Stores this request's connection info in CiscoUcsConnectionInfo, where CiscoUcsTester
         * reads the host through getValue; it has to run before anything that reads those values.
         */
        fun initializations(connectionInfo: ConnectionInfo) {
            CiscoUcsConnectionInfo.set(connectionInfo)
        }

        /**
         * Runs from the finally blocks even when setup stopped part-way: with a null client the ?.
         * skips logout, and unset still clears the stored connection info so it does not carry
         * into the next call.
         */
        fun tearDown(client: IClient?) {
            client?.logout()

            CiscoUcsConnectionInfo.unset()
        }
    }

    /**
     * Fixed identity strings reported through ISelfDescribingDataCollector; none of them depends
     * on the connection info.
     */
    override fun getCollectorType() = "cisco.ucs"

    override fun getCollectorDescription() = "VMware Data Collector for Cisco UCS Servers and Switches"

    override fun getCollectorLabel() = "Cisco UCS Data Provider"

    override fun getCollectorVersion() = "7.0.0"

    /**
     * Both describe methods return the single companion instance, so every caller gets the same
     * definition object.
     */
    override fun describeTestConnectionResult(): ITestConnectionResultDefinition = TEST_CONNECTION_RESULT_DEFINITION

    override fun describeCollectionResult(): ICollectionResultDefinition = COLLECTION_RESULT_DEFINITION

    override fun describeConnectionInfo(): IConnectionInfoDefinition = CONNECTION_INFO_DEFINITION

    /**
     * Validation is delegated to the definition from describeConnectionInfo; no Client is built
     * here and no teardown runs.
     */
    override fun validateConnectionInfo(connectionInfo: ConnectionInfo): ITestConnectionResult = describeConnectionInfo().validate(connectionInfo)

    override fun testConnection(connectionInfo: ConnectionInfo): ITestConnectionResult {
        // Declared outside try so the finally block can reach it; it stays null if initializations
        // or the Client constructor throws.
        var client: Client? = null
        return try {
            // Connection info is set before the Client is built, so the tester's reads of
            // CiscoUcsConnectionInfo see this request's values.
            initializations(connectionInfo)

            client = Client(Cache(), FuelWrapper(), HostAddressHelper())

            // The tester's result is returned only after tearDown runs; with no catch, any
            // exception reaches the caller after logout and unset.
            CiscoUcsTester.testConnection(client)
        } finally { tearDown(client) }
    }

    @Throws(ExUnoException::class)
    override fun collect(connectionInfo: ConnectionInfo): ICollectionResult {
        // Follows the same sequence as testConnection, with a new Client and Cache for each
        // collection.
        var client: Client? = null
        return try {
            initializations(connectionInfo)

            client = Client(Cache(), FuelWrapper(), HostAddressHelper())

            // The collection result is returned after tearDown, so the Client is already logged
            // out when the caller receives it.
            CiscoUcsCollector.collect(client)
        } finally { tearDown(client) }
    }
}
