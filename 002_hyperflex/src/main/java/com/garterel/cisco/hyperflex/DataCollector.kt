package com.garterel.cisco.hyperflex

import com.garterel.cisco.hyperflex.definition.HyperFlexCollectionResultDefinition
import com.garterel.exuno.ISelfDescribingDataCollector
import com.garterel.exuno.common.InvalidValueException
import com.garterel.exuno.definition.ICollectionResultDefinition
import com.garterel.exuno.definition.IConnectionInfoDefinition
import com.garterel.exuno.definition.ITestConnectionResultDefinition
import com.garterel.exuno.definition.TestConnectionResultDefinition
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoTestConnectionResult
import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.ITestConnectionResult
import com.garterel.vertxuno.Fips140

/**
 * The main entry point for the Exuno library. This class holds all of the information
 * that a collector needs to do it's job.
 */
class DataCollector : ISelfDescribingDataCollector {

    /**
     * The type of data collector.
     */
    override fun getCollectorType(): String = "cisco.hyperflex"

    /**
     * The description of data collector. Used for documentation/logging
     * to describe what the collector is for.
     */
    override fun getCollectorDescription() =
            "VMware Data Collector for ${CiscoHyperFlexConstants.PRODUCT_NAME}"

    /**
     * Similar to description but is the label of the collector.
     */
    override fun getCollectorLabel() = "${CiscoHyperFlexConstants.PRODUCT_NAME} Data Provider"

    /**
     * Returns the version of the data collector.
     */
    override fun getCollectorVersion() = "1.2.5"

    /**
     * A short description of the type of endpoint the collector collects from.
     */
    override fun getEndpointDescription() =
            "Cisco HyperFlex is a flexible, scalable, enterprise hyper-converged solution."

    /**
     * Get the definition for the test connection result.
     * Uses the default implementation provided by Exuno.
     */
    override fun describeTestConnectionResult(): ITestConnectionResultDefinition =
            TestConnectionResultDefinition()

    /**
     * Get the entities and their metrics that the collector collects.
     */
    override fun describeCollectionResult(): ICollectionResultDefinition =
            HyperFlexCollectionResultDefinition.definition

    /**
     * The definition of the connection information that is required to
     * connect to the collector's endpoint.
     */
    override fun describeConnectionInfo(): IConnectionInfoDefinition =
            CONNECTION_INFO_DEFINITION

    /**
     * Validate the connection information before connecting to the endpoint.
     */
    override fun validateConnectionInfo(connectionInfo: ConnectionInfo): ITestConnectionResult =
            ExUnoTestConnectionResult(describeConnectionInfo().validate(connectionInfo)).apply {
                addTestResult(Fips140.validateConnectionInfo(connectionInfo))
            }

    /**
     * Test a connection to the endpoint before attempting to collect.
     * Returns connection validation and error information.
     */
    override fun testConnection(connectionInfo: ConnectionInfo): ITestConnectionResult {
        return TypedConnectionInfo.parse(connectionInfo).testConnection()
    }

    /**
     * Perform a collection and return the metrics and entities.
     */
    @Throws(InvalidValueException::class)
    override fun collect(connectionInfo: ConnectionInfo): ICollectionResult {
        return TypedConnectionInfo.parse(connectionInfo).collect()
    }
}
