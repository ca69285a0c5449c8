/*
 * Runs two critical checks against an already-built client and gathers them into one
 * ExUnoTestConnectionResult. The first checks that the client holds a cookie keyed by the stored
 * host; only if that passes, the second checks that querying the UCS domain class returns at least
 * one config.
 */
package com.garterel.cisco.ucs

import com.garterel.cisco.ucs.client.IClient
import com.garterel.cisco.ucs.definitions.resources.UcsDomainResourceDefinition
import com.garterel.exuno.result.ExUnoTestConnectionResult
import com.garterel.exuno.result.ITestConnectionResult
import com.garterel.jason.Jason

/**
 * Specific logic for running Tests against the supplied [CiscoUcsConnectionInfo].
 *
 * The client passed to these methods is expected to be initialized and ready to call endpoints.
 */
object CiscoUcsTester {
    fun testConnection(client: IClient): ITestConnectionResult {
        val testConnectionResult = ExUnoTestConnectionResult()
        val connectionTestResult = CiscoUcsDataCollector.TEST_CONNECTION_RESULT_DEFINITION
            .toTestResult(CiscoUcsConstants.TEST_RESULT_DEFINITION_TESTS.CONNECTION.toString(), client.COOKIES.containsKey(CiscoUcsConnectionInfo.getValue("host")))
        testConnectionResult.addCriticalResult(connectionTestResult)

        // A failed connection skips the collection check, so the result then holds just one entry.
        if(connectionTestResult.passed()) {
            val domainInClass = UcsDomainResourceDefinition.getInClass(client.ENDPOINT_FOR_HOST_FROM_CONNECTION_INFO)

            val collectionTestResult = CiscoUcsDataCollector.TEST_CONNECTION_RESULT_DEFINITION
                .toTestResult(
                    CiscoUcsConstants.TEST_RESULT_DEFINITION_TESTS.COLLECTION.toString(),
                    Jason.digForArray(client.call(CiscoUcsConnectionInfo.getValue("host")!!, domainInClass),
                        "configScope|outConfigs|$domainInClass").isNotEmpty()
                )

            testConnectionResult.addCriticalResult(collectionTestResult)
        }

        return testConnectionResult
    }
}
